/*
 * Masks and checks 11-character phone numbers that start with 1.
 */
package com.galratro.core.utils;

public class ValidatorUtil {

    /**
     * 13812341234 -> 138****1234
     */
    public static String ellipsesTel(String tel) {
        if (tel == null || tel.length() < 11) {
            return tel;
        }
        // Characters 4 to 7 are replaced by four stars, and a longer string keeps everything from
        // index 7 on.
        return tel.substring(0, 3) + "****" + tel.substring(7);
    }

    public static boolean validatePhoneNum(String tel) {
        return tel != null && tel.matches("^1\\d{10}$");
    }
}
