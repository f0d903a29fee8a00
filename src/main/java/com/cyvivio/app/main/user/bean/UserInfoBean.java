/*
 * Holds the logged-in user's profile and session as plain getters and setters, with no checks or
 * logic. It is Serializable so it can go into an Intent or a Bundle; all fields are ints or
 * Strings. Login replies fill it from JSON, and LoginModel then sets the session code from the
 * reply's top level.
 */
package com.cyvivio.app.main.user.bean;

import java.io.Serializable;

/**
 * 用户信息 (the customerInfo of the login and user-info replies)
 */
public class UserInfoBean implements Serializable {

  /** 用户id */
  private int id;
  /** 客户id */
  private int customerId;
  /** 互动问答id */
  private int ucId;
  /** 登录名 */
  private String loginName;
  /** 账号 */
  private String account;
  /** 手机号 */
  private String mobile;
  /** 昵称 */
  private String nickName;
  /** 头像地址 */
  private String pic;
  /** 个人简介 */
  private String introduce;
  /** 会话 */
  private String sessionCode;
  /** 密码（本地保存，非服务器字段） */
  private String pwd;
  /** 登录方式：0 密码，1 验证码，2 游客，4 一键登录，5 微信 */
  private int loginMode;
  /** 用户级别 */
  private int level;
  /** 权限包名称 */
  private String packageName;
  /** 到期日 */
  private String endDate;
  /** 机构 */
  private String orgCode;
  /** 平台 */
  private String platformCode;
  /** 注册提示 */
  private String registTip;
  /** 是否已签署风险协议，0 未签署 */
  private int signAgreement;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getCustomerId() {
    return customerId;
  }

  public void setCustomerId(int customerId) {
    this.customerId = customerId;
  }

  public int getUcId() {
    return ucId;
  }

  public void setUcId(int ucId) {
    this.ucId = ucId;
  }

  public String getLoginName() {
    return loginName;
  }

  public void setLoginName(String loginName) {
    this.loginName = loginName;
  }

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  /**
   * nickName and pic hold what was last loaded; a change sent through ModifyUserInfoModel shows
   * here only once the bean is refreshed or set again.
   */
  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getPic() {
    return pic;
  }

  public void setPic(String pic) {
    this.pic = pic;
  }

  public String getIntroduce() {
    return introduce;
  }

  public void setIntroduce(String introduce) {
    this.introduce = introduce;
  }

  public String getSessionCode() {
    return sessionCode;
  }

  /**
   * LoginModel calls this with the top-level sessionCode when the reply nests the user under
   * customerInfo.
   */
  public void setSessionCode(String sessionCode) {
    this.sessionCode = sessionCode;
  }

  public String getPwd() {
    return pwd;
  }

  public void setPwd(String pwd) {
    this.pwd = pwd;
  }

  public int getLoginMode() {
    return loginMode;
  }

  /**
   * An unset bean reads 0, which the field's own scale counts as password login.
   */
  public void setLoginMode(int loginMode) {
    this.loginMode = loginMode;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  /**
   * Holds the permission package name from the server, not the app's Android package.
   */
  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  /**
   * The end date stays a String here; no format is checked or parsed.
   */
  public String getEndDate() {
    return endDate;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public String getOrgCode() {
    return orgCode;
  }

  public void setOrgCode(String orgCode) {
    this.orgCode = orgCode;
  }

  public String getPlatformCode() {
    return platformCode;
  }

  public void setPlatformCode(String platformCode) {
    this.platformCode = platformCode;
  }

  public String getRegistTip() {
    return registTip;
  }

  public void setRegistTip(String registTip) {
    this.registTip = registTip;
  }

  /**
   * Likewise the default 0 reads as not signed, so a reply without this field counts as unsigned.
   */
  public int getSignAgreement() {
    return signAgreement;
  }

  public void setSignAgreement(int signAgreement) {
    this.signAgreement = signAgreement;
  }
}
