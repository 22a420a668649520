/*
 * Tracks the current user by phone alone. getUser looks that phone up in the default Realm on
 * every call and returns null when no row matches.
 */
package com.obnolia.wh41nv.utils;

import com.obnolia.wh41nv.model.UserModel;

import io.realm.Realm;

public class UserUtil {

    //当前登录用户的手机号
    private static String phone;

    public static void setUser(String phone) {
        UserUtil.phone = phone;
    }

    public static UserModel getUser() {
        return Realm.getDefaultInstance().where(UserModel.class).equalTo("phone", phone).findFirst();
    }
}
