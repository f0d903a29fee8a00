/*
 * Holds a status code and a message that nothing here changes after construction; code() and
 * getCode(), and message() and getMessage(), return the same fields.
 */
package com.cyvivio.common.remote.entity;

/**
 * Status of a request: the code and message of the reply envelope ({"code":0,"message":""}),
 * or a local status code that a view model posts to its screen. Code 0 is success, and so is 100,
 * the view models' RES_GET_CODE_SUCCESS (a code was sent), which the screens check by isSuccess.
 */
public class HttpStatus {

  private int code;
  private String message;

  public HttpStatus(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public boolean isSuccess() {
    // Any other code, negative ones included, counts as failure.
    return code == 0 || code == 100;
  }

  public int code() {
    return code;
  }

  public String message() {
    return message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
