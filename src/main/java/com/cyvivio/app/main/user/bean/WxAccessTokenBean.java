/*
 * Public fields mirror the WeChat authorization token response; nothing here checks expiry or
 * refreshes the token.
 */
package com.cyvivio.app.main.user.bean;

/**
 * 微信授权返回的 access_token 数据
 */
public class WxAccessTokenBean {

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
