/*
 * Holds remote app settings as plain strings: a payment switch, whether login needs a verification
 * code, an H5 server address, a tutorial link and a K-line quote link. The getters and setters
 * only store and return values, so callers must interpret them.
 */
package com.cyvivio.app.main.user.bean;

public class AppConfigBean {

    //支付开关
    private String PAY_SWITCH;

    //是否需要验证码登录
    private String CODE_LOGIN;

    //H5服务器地址
    private String H5_SERVER;

    //软件教学链接
    private String SOFT_TEACH_LINK;

    //K线报价链接
    private String K_QUOTA_LINK;

    /**
     * Switch values stay as raw strings; no parsing to boolean happens here.
     */
    public String getPAY_SWITCH() {
        return PAY_SWITCH;
    }

    public void setPAY_SWITCH(String PAY_SWITCH) {
        this.PAY_SWITCH = PAY_SWITCH;
    }

    public String getCODE_LOGIN() {
        return CODE_LOGIN;
    }

    public void setCODE_LOGIN(String CODE_LOGIN) {
        this.CODE_LOGIN = CODE_LOGIN;
    }

    public String getH5_SERVER() {
        return H5_SERVER;
    }

    public void setH5_SERVER(String h5_SERVER) {
        H5_SERVER = h5_SERVER;
    }

    public String getSOFT_TEACH_LINK() {
        return SOFT_TEACH_LINK;
    }

    public void setSOFT_TEACH_LINK(String SOFT_TEACH_LINK) {
        this.SOFT_TEACH_LINK = SOFT_TEACH_LINK;
    }

    public String getK_QUOTA_LINK() {
        return K_QUOTA_LINK;
    }

    public void setK_QUOTA_LINK(String k_QUOTA_LINK) {
        K_QUOTA_LINK = k_QUOTA_LINK;
    }
}
