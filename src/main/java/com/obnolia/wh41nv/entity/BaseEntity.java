/*
 * Generic response body with a code, a message and a data payload of type T. Gson fills the
 * private fields, and there are no accessors.
 */
package com.obnolia.wh41nv.entity;

public class BaseEntity<T> {

    private int code;

    private String message;

    private T data;
}
