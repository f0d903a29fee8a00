/*
 * Public-field holder for a WeChat user profile. It is Serializable so it can travel between
 * components, for example in an Intent extra.
 */
package com.cyvivio.app.main.user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 微信用户信息
 */
public class WxUserInfoBean implements Serializable{

    public String openid;
    public String nickname;
    public int sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public String unionid;
    /**
     * Serializing the bean only works if the list's runtime elements are serializable too, since
     * the type is unbounded.
     */
    public List<?> privilege;

    /**
     * Prints every field except privilege.
     */
    @Override
    public String toString() {
        return "WxUserInfoBean{" +
                "openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", language='" + language + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}
