/*
 * Returns its argument unchanged, so null in gives null out.
 */
package com.obnolia.wh41nv.network;

public class NetWorkStringUtil {

    //请求参数：json原样提交
    public static String requestString(String json) {
        return json;
    }
}
