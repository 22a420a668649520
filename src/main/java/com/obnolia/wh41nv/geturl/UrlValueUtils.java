/*
 * Holds the API base address for the whole process; VerificationCode and BaseNetWork use whatever
 * value was set last.
 */
package com.obnolia.wh41nv.geturl;

public class UrlValueUtils {

    //接口地址，未获取时为""
    private static String apiUrl = "";

    public static String getApiUrl() {
        return apiUrl;
    }

    public static void setApiUrl(String apiUrl) {
        UrlValueUtils.apiUrl = apiUrl;
    }
}
