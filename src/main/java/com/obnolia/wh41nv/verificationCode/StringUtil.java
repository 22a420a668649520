/*
 * The regex must match the whole string, so twelve digits or any letter fail, and null throws.
 */
package com.obnolia.wh41nv.verificationCode;

public class StringUtil {

    /**
     * 大陆手机号码：1开头，第二位3-9，共11位
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles.matches("1[3-9]\\d{9}");
    }
}
