package com.jaltavo.xiaotemai.util;

/**
 * 无混淆标记.
 */
public interface NoProguard {

}
