/*
 * A single public static field, shared across the whole process and null until something sets it.
 */
package com.jaltavo.xiaotemai.util;

/** 启动时下发的最低版本号，弹窗时用来判断是否强制更新 */
public class PopupAdState {
    public static String lowVerCode;
}
