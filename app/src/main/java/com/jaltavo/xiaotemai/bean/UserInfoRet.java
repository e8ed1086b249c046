/*
 * Holds the user record the app receives for a signed-in account: session token, ids, nickname,
 * phone and avatar, int-coded sex and flags, and a nested WeChat profile and Alipay account. Each
 * field is read and written only through plain getters and setters, with no checks or conversions,
 * so every reference field, the nested objects included, stays null until something sets it.
 */
package com.jaltavo.xiaotemai.bean;

public class UserInfoRet {
    private String token;
    private String userId;
    private String nickName;
    private String phone;
    private int sex;
    private String headImg;
    /**
     * isSetPwd and isNew are ints rather than booleans, so callers test them against numeric
     * codes.
     */
    private int isSetPwd;
    private int isNew;
    /**
     * The nested objects are held by reference, and getWxUserProfile and getAliPayAccount return
     * null unless one was set, so check for null before reading their fields.
     */
    private WxUserProfileBean wxUserProfile;
    private AliPayAccountBean aliPayAccount;

    public AliPayAccountBean getAliPayAccount() {
        return aliPayAccount;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getIsSetPwd() {
        return isSetPwd;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public int getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public WxUserProfileBean getWxUserProfile() {
        return wxUserProfile;
    }

    public void setAliPayAccount(AliPayAccountBean aliPayAccount) {
        this.aliPayAccount = aliPayAccount;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setIsSetPwd(int isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWxUserProfile(WxUserProfileBean wxUserProfile) {
        this.wxUserProfile = wxUserProfile;
    }

    /**
     * WeChat identity of the user: a nickname plus openId and unionId strings, kept apart from the
     * top-level nickName.
     */
    public static class WxUserProfileBean {
        private String nickname;
        private String openId;
        private String unionId;

        public String getNickname() {
            return nickname;
        }

        public String getOpenId() {
            return openId;
        }

        public String getUnionId() {
            return unionId;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }
    }

    /**
     * Wraps a single account string.
     */
    public static class AliPayAccountBean {
        private String account;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }
}
