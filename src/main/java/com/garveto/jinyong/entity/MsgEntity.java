/*
 * Read-only, and unlike FailureRequest it has no code field.
 */
package com.garveto.jinyong.entity;

/**
 * A message body from the backend: {"msg": "..."}.
 */
public class MsgEntity {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
