/*
 * Generic reply envelope holding a code, a message and a data value of type T.
 */
package com.cyvivio.app.main.user.model;

/**
 * Reply envelope of the auth API: {"code":0,"message":"","data":...}; code 0 is success.
 */
public class Result<T> {

  private int code;
  private String message;
  public T data;

  public Result() {
  }

  public Result(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public Result(int code, String message, T data) {
    this(code, message);
    this.data = data;
  }

  /**
   * Only code 0 succeeds, and the no-argument constructor leaves code at 0, so new Result<>()
   * reports success.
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
}
