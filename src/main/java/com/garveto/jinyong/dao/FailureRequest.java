/*
 * Besides the message it carries an int code, which stays 0 unless set.
 */
package com.garveto.jinyong.dao;

/**
 * An error body from the backend: {"msg": "..."}.
 */
public class FailureRequest {

    private String msg;
    private int code;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
