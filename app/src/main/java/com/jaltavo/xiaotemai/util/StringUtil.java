/*
 * Null-tolerant string helpers: null becomes empty text, and any unparsable number text, null
 * included, becomes zero.
 */
package com.jaltavo.xiaotemai.util;

public class StringUtil {


    public static String nullToEmpty(String text){
        return text==null?"":text;
    }

    public static int parseIntOrZero(String text){
        int ret;
        try {
            ret= Integer.parseInt(text);
        }catch (Exception e){
            ret =0;
        }
        return ret;
    }

}
