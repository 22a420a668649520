/*
 * Minimal reply model with a status code and a message, both exposed through getters only.
 */
package com.obnolia.wh41nv.verificationCode;

public class BaseModel {

    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
