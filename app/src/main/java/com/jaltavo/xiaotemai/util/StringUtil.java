package com.jaltavo.xiaotemai.util;

public class StringUtil {


    public static String nullToEmpty(String str){
        return str==null?"":str;
    }

    public static int parseIntOrZero(String str){
        int ret;
        try {
            ret= Integer.parseInt(str);
        }catch (Exception e){
            ret =0;
        }
        return ret;
    }

}
