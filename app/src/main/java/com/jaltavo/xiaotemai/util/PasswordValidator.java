/*
 * Stateless input checks that return false for null instead of throwing, while filterPhone returns
 * an empty string for null.
 */
package com.jaltavo.xiaotemai.util;

/**
 * 输入校验：登录密码（6-16 位字母或数字）、昵称、手机号
 */
public class PasswordValidator {

    /** 登录密码：6-16 位，只含字母和数字 */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    /** 设置密码与修改昵称共用的格式校验：非空，不含空白，不超过 16 个字符 */
    public static boolean isValid(String text) {
        // Whitespace anywhere fails, as in "ab c", and any text longer than 16 characters fails on
        // length.
        return text != null && text.length() > 0 && text.length() <= 16 && !text.matches(".*\\s.*");
    }

    /** 只保留数字，最多 11 位 */
    public static String filterPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        // "138-1234-5678 9" is stripped to the 12 digits "138123456789" and cut to "13812345678".
        return digits.length() > 11 ? digits.substring(0, 11) : digits;
    }

    /** 大陆手机号：1 开头的 11 位数字 */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1[0-9]{10}");
    }
}
