/*
 * Wraps a typed payload with an error message, an error code, a success flag, a cache flag and a
 * server timestamp.
 */
package com.jaltavo.xiaotemai.bean;

/**
 * http响应数据.
 */
public class Response<T> {
    /**
     * 返回相应的数据内容
     */
    public T data;

    /**
     * 描述
     */
    public String errmsg;

    /**
     * 返回错误码
     */
    public int errcode;

    /**
     * success is a boxed Boolean left null until assigned, so unboxing it without a null check
     * throws NullPointerException, while isCache starts at false.
     */
    public Boolean success;

    /**
     * 是否来源自缓存
     */
    public Boolean isCache = false;

    /**
     * 服务器时间戳
     */
    public long serverTime;
}
