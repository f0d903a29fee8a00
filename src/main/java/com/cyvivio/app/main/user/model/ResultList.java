/*
 * List version of Result, with the same rule for the code.
 */
package com.cyvivio.app.main.user.model;

import java.util.List;

/**
 * Reply envelope with a list of the auth API: {"code":0,"message":"","data":[...]}; code 0 is success.
 */
public class ResultList<T> {

  private int code;
  private String message;
  private List<T> data;

  public ResultList() {
  }

  /**
   * A fresh ResultList reads as a success with data still null, so getData can return null even
   * when isSuccess is true.
   */
  public boolean isSuccess() {
    return code == 0;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public List<T> getData() {
    return data;
  }

  public void setData(List<T> data) {
    this.data = data;
  }
}
