/*
 * Hashes a string's UTF-8 bytes with MD5. Formatting with %032x over a positive BigInteger keeps
 * the leading zeros that a plain toString(16) would drop.
 */
package com.jaltavo.xiaotemai.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /** 32 位小写 md5 */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
