/*
 * Holds the list of permitted functions, each known only by its product code.
 */
package com.cyvivio.app.main.user.bean;

import java.util.List;

/**
 * 权限配置: the functions (products) that the user's account may use.
 */
public class SubscribeConfigBean {

  /**
   * Null until setFun is called or the bean is filled from JSON.
   */
  private List<FunBean> fun;

  public List<FunBean> getFun() {
    return fun;
  }

  public void setFun(List<FunBean> fun) {
    this.fun = fun;
  }

  /**
   * 一项功能权限, named by its product code.
   */
  public static class FunBean {

    private String productCode;

    public String getProductCode() {
      return productCode;
    }
  }
}
