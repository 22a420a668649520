/*
 * Realm row type for a user. Only name and phone can be read back; the other fields are write-only
 * here. UserUtil and the tests query the field named "phone" by string, so renaming it breaks
 * those lookups without any compile error.
 */
package com.obnolia.wh41nv.model;

public class UserModel {

    private Long id;

    private String name;

    private int age;

    private int gender;

    private String headUrl;

    private boolean owner;

    private String phone;

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
