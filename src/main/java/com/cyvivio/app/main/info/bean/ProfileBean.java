/*
 * Holds a response with a success flag, an error message, and a table of string lists reached
 * through accessors. The public key and value fields sit beside them and are not touched by any
 * accessor.
 */
package com.cyvivio.app.main.info.bean;

import java.util.List;

public class ProfileBean {
    private boolean IsSuccess;
    private String ErrorMessage;

    private List<List<String>> Data;

    public String key;

    public String value;

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean IsSuccess) {
        this.IsSuccess = IsSuccess;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public List<List<String>> getData() {
        return Data;
    }

    public void setData(List<List<String>> Data) {
        this.Data = Data;
    }
}
