// Stand-in for Alibaba's Taobao sign-in session (com.ali.auth, not served): the signed-in Taobao account.
package com.ali.auth.third.core.model;

public class Session {
    public String nick;
    public String avatarUrl;
    public String openId;
    public String openSid;
}
