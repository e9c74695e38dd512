package com.galratro.core.utils;

import java.util.regex.Pattern;

public class ValidatorUtil {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * @return whether phone is an 11-digit mainland mobile number
     */
    public static boolean validatePhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * @return whether password has 6 or more characters
     */
    public static boolean validatePassword(String password) {
        return password != null && password.length() >= 6;
    }

    /**
     * Masks the middle of a phone number: 13812345678 gives 138****5678.
     */
    public static String ellipsesTel(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
