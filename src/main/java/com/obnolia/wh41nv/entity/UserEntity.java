/*
 * Payload type for getUserData replies; Gson fills its single sex field.
 */
package com.obnolia.wh41nv.entity;

public class UserEntity {

    private String sex;
}
