/*
 * Static getters and setters over the key-value store behind PreferenceHelper, covering the login
 * token, profile fields, Wx, Taobao, taoke and ALi identifiers, ad and guide flags, and a few app
 * settings. Each value lives under a fixed string key, and most string getters pass the stored
 * value through StringUtil.nullToEmpty. saveUserInfo and clearUserInfo group the profile setters.
 * A login result first wipes the old profile, then writes the new one, then posts
 * REFRESH_USER_INFO on the default EventBus so listeners reload. isLoggedIn and isWxBound combine
 * several stored fields into one yes-or-no answer.
 */
package com.jaltavo.xiaotemai.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltavo.xiaotemai.bean.StartRet;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.bean.event.CmdEvent;

import de.greenrobot.event.EventBus;

public class UserPrefs {
    public static void setServiceTimeDiff(long diff) {
        // Stored as decimal text, so getServiceTimeDiff can parse it back with Long.parseLong.
        PreferenceHelper.getInstance().putString("servicetimeDiff",diff+"");
    }

    public static long getServiceTimeDiff() {
        // Defaults to 0 when nothing was stored; stored text that is not a whole number would make
        // parseLong throw.
        String diff = PreferenceHelper.getInstance().getString("servicetimeDiff", "0");
        return Long.parseLong(diff);
    }

    public static void setScreenAdInfo(StartRet.AppScreenBean bean) {
        // Serialized with Gson into JSON under the key screenAdInfo.
        PreferenceHelper.getInstance().putString("screenAdInfo",new Gson().toJson(bean));
    }

    public static StartRet.AppScreenBean getScreenAdInfo() {
        String json = StringUtil.nullToEmpty(PreferenceHelper.getInstance().getStringOrEmpty("screenAdInfo"));
        StartRet.AppScreenBean bean = new Gson().fromJson(json, StartRet.AppScreenBean.class);
        // Gson returns null for empty input, so an ad that was never saved yields an empty bean
        // rather than null.
        if(bean==null){
            bean = new StartRet.AppScreenBean();
        }
        return bean;
    }

    public static void saveUserInfo(UserInfoRet ret) {
        // Wipes the previous profile but keeps the token, so a response without a token leaves the
        // current token in place.
        clearUserInfo(false);
        if (!TextUtils.isEmpty(ret.getToken())) {
            setToken(ret.getToken());
        }

        setUserId(ret.getUserId());
        setNickname(ret.getNickName());
        setLoginPhone(ret.getPhone());
        // Sex and isNew are stored as text, so their values are converted by string concatenation.
        setSex(ret.getSex() + "");
        setAvatarUrl(ret.getHeadImg());
        setIsSetPassword(ret.getIsSetPwd());
        setIsNew(ret.getIsNew() + "");
        // Wx and ALi fields are written only when the response carries them; otherwise they stay
        // empty from clearUserInfo rather than keeping an earlier user's values.
        if (ret.getWxUserProfile() != null) {
            setWxNickName(ret.getWxUserProfile().getNickname());
            setWxOpenId(ret.getWxUserProfile().getOpenId());
            setWxUnionId(ret.getWxUserProfile().getUnionId());
        }
        if (ret.getAliPayAccount() != null) {
            setALiAccount(ret.getAliPayAccount().getAccount());
        }

        // Posted after every field is written, so subscribers that handle REFRESH_USER_INFO read
        // the new values.
        EventBus.getDefault().post(CmdEvent.REFRESH_USER_INFO);
    }

    public static void clearUserInfo(boolean isLogout) {
        // Only a logout clears the token; saveUserInfo passes false to keep it.
        if (isLogout) {
            setToken("");
        }

        setUserId("");
        setNickname("");
        setLoginPhone("");
        setSex("");
        setAvatarUrl("");
        // Resets the password flag to 0, which isPasswordSet reads as not set.
        setIsSetPassword(0);
        setWxNickName("");
        setWxOpenId("");
        setWxUnionId("");
        setIsNew("0");
        setALiAccount("");
    }

    /** 首次启动显示引导页 */
    public static boolean isShowGuide() {
        // Defaults to true, so the guide shows until setShowGuide(false) is stored.
        return PreferenceHelper.getInstance().getBoolean("showGuide", true);
    }

    public static void setShowGuide(boolean showGuide) {
        PreferenceHelper.getInstance().putBoolean("showGuide", showGuide);
    }

    /** 有效期内的启动页广告已保存 */
    public static boolean isShowAd() {
        // True when the saved ad bean has a non-empty image URL; getScreenAdInfo never returns
        // null, so no null check is needed.
        return !TextUtils.isEmpty(getScreenAdInfo().getImgUrl());
    }

    public static void setNewGuide(boolean isGuide) {
        PreferenceHelper.getInstance().putBoolean("newGuide", isGuide);
    }

    public static boolean isNewGuide() {
        // Like the other guide flags below, this defaults to true until false is stored.
        return PreferenceHelper.getInstance().getBoolean("newGuide", true);
    }

    public static void setTaobaoShopGuide1(boolean show) {
        PreferenceHelper.getInstance().putBoolean("taobaoShopGuide1", show);
    }

    public static boolean isTaobaoShopGuide1() {
        return PreferenceHelper.getInstance().getBoolean("taobaoShopGuide1", true);
    }

    public static void setTaobaoShopGuide2(boolean show) {
        PreferenceHelper.getInstance().putBoolean("taobaoShopGuide2", show);
    }

    public static boolean isTaobaoShopGuide2() {
        return PreferenceHelper.getInstance().getBoolean("taobaoShopGuide2", true);
    }

    public static void setTaobaoShopGuide3(boolean show) {
        PreferenceHelper.getInstance().putBoolean("taobaoShopGuide3", show);
    }

    public static boolean isTaobaoShopGuide3() {
        return PreferenceHelper.getInstance().getBoolean("taobaoShopGuide3", true);
    }

    public static void setDeviceId(String deviceId) {
        PreferenceHelper.getInstance().putString("deviceId", deviceId);
    }

    public static String getDeviceId() {
        return StringUtil.nullToEmpty((PreferenceHelper.getInstance().getStringOrEmpty("deviceId")));
    }

    public static void setIsNew(String isNew) {
        PreferenceHelper.getInstance().putString("isNew", isNew);
    }

    public static void setToken(String token) {
        PreferenceHelper.getInstance().putString("token", token);
    }

    public static boolean isFirstOpen() {
        // Defaults to true until setFirstOpen(false) is stored.
        return PreferenceHelper.getInstance().getBoolean("firstOpen", true);
    }

    public static void setFirstOpen(boolean isFirst) {
        PreferenceHelper.getInstance().putBoolean("firstOpen", isFirst);
    }

    public static String getToken() {
        return PreferenceHelper.getInstance().getStringOrEmpty("token");
    }

    public static void setUserId(String userId) {
        PreferenceHelper.getInstance().putString("userid", userId);
    }

    public static String getUserId() {
        return PreferenceHelper.getInstance().getStringOrEmpty("userid");
    }

    public static void setNickname(String nickname) {
        PreferenceHelper.getInstance().putString("nickname", nickname);
    }

    public static String getNickname() {
        String nickname = PreferenceHelper.getInstance().getStringOrEmpty("nickname");
        // Most string getters here pass the value through nullToEmpty, so callers get an empty
        // string rather than null.
        nickname = StringUtil.nullToEmpty(nickname);
        return nickname;
    }

    public static void setSex(String sex) {
        PreferenceHelper.getInstance().putString("sex", sex);
    }

    public static void setLoginPhone(String loginPhone) {
        PreferenceHelper.getInstance().putString("loginPhone", loginPhone);
    }

    public static String getLoginPhone() {
        String phone = PreferenceHelper.getInstance().getStringOrEmpty("loginPhone");
        phone = StringUtil.nullToEmpty(phone);
        return phone;
    }

    public static void setAvatarUrl(String avatarUrl) {
        PreferenceHelper.getInstance().putString("avatarUrl", avatarUrl);
    }

    public static String getAvatarUrl() {
        String avatarUrl = PreferenceHelper.getInstance().getStringOrEmpty("avatarUrl");
        avatarUrl = StringUtil.nullToEmpty(avatarUrl);
        return avatarUrl;
    }

    public static void setWxNickName(String wxNickName) {
        PreferenceHelper.getInstance().putString("wxNickName", wxNickName);
    }

    public static String getWxNickName() {
        String wxNickName = PreferenceHelper.getInstance().getStringOrEmpty("wxNickName");
        wxNickName = StringUtil.nullToEmpty(wxNickName);
        return wxNickName;
    }

    public static void setWxOpenId(String wxOpenId) {
        PreferenceHelper.getInstance().putString("wxOpenId", wxOpenId);
    }

    public static String getWxOpenId() {
        return StringUtil.nullToEmpty((PreferenceHelper.getInstance().getStringOrEmpty("wxOpenId")));
    }

    public static void setWxUnionId(String unionId) {
        PreferenceHelper.getInstance().putString("wxUnionId", unionId);
    }

    public static String getWxUnionId() {
        return StringUtil.nullToEmpty((PreferenceHelper.getInstance().getStringOrEmpty("wxUnionId")));
    }
    public static void setIsSetPassword(int isSetPassword) {
        PreferenceHelper.getInstance().putInt("isSetPassword", isSetPassword);
    }

    public static boolean isPasswordSet() {
        // Stored as an int flag, and only the value 1 counts as set.
        return PreferenceHelper.getInstance().getInt("isSetPassword") == 1;
    }



    public static boolean isLoggedIn() {
        // Requires all four values: a non-empty token, a Wx open id, a login phone, and the
        // password flag equal to 1. A user who has a token but no stored Wx open id therefore
        // reads as not logged in.
        return !getToken().isEmpty()  && !getWxOpenId().isEmpty() && !getLoginPhone().isEmpty() && isPasswordSet();
    }

    public static boolean isWxBound(){
        // Counts as bound only when the Wx nickname, open id and union id are all non-empty.
        if (TextUtils.isEmpty(getWxNickName()) || TextUtils.isEmpty(
                getWxOpenId()) || TextUtils.isEmpty(getWxUnionId())) {
            return false;
        } else {
            return true;
        }
    }

    public static void setTaobaoNickName(String taobaoNickName) {
        PreferenceHelper.getInstance().putString("taobaoNickName", taobaoNickName);
    }
    public static String getTaobaoNickName() {
        String taobaoNickName = PreferenceHelper.getInstance().getStringOrEmpty("taobaoNickName");
        taobaoNickName = StringUtil.nullToEmpty(taobaoNickName);
        return taobaoNickName;
    }

    public static void setTaobaoAvatar(String taobaoAvatar) {
        PreferenceHelper.getInstance().putString("taobaoAvatar", taobaoAvatar);
    }
    public static void setTaobaoOpenId(String taobaoOpenId) {
        PreferenceHelper.getInstance().putString("taobaoOpenId", taobaoOpenId);
    }
    public static void setTaobaoOpenSId(String taobaoOpenSId) {
        PreferenceHelper.getInstance().putString("taobaoOpenSId", taobaoOpenSId);
    }
    public static void setJpushToken(String token) {
        PreferenceHelper.getInstance().putString("jpushToken", token);
    }
    public static String getJpushToken() {
        String token = PreferenceHelper.getInstance().getStringOrEmpty("jpushToken");
        token = StringUtil.nullToEmpty(token);
        return token;
    }

    public static void setTaokeAppKey(String taokeAppKey) {
        // The taoke app key, pid and adzone id are each stored under their own key and read back
        // as empty strings when unset.
        PreferenceHelper.getInstance().putString("taokeAppKey", taokeAppKey);
    }
    public static String getTaokeAppKey() {
        String key = PreferenceHelper.getInstance().getStringOrEmpty("taokeAppKey");
        key = StringUtil.nullToEmpty(key);
        return key;
    }
    public static void setTaokePid(String taokePid) {
        PreferenceHelper.getInstance().putString("taokePid", taokePid);
    }
    public static String getTaokePid() {
        String pid = PreferenceHelper.getInstance().getStringOrEmpty("taokePid");
        pid = StringUtil.nullToEmpty(pid);
        return pid;
    }
    public static void setTaokeAdzoneId(String taokeAdzoneId) {
        PreferenceHelper.getInstance().putString("taokeAdzoneId", taokeAdzoneId);
    }
    public static String getTaokeAdzoneId() {
        String id = PreferenceHelper.getInstance().getStringOrEmpty("taokeAdzoneId");
        id = StringUtil.nullToEmpty(id);
        return id;
    }
    public static void setALiAccount(String aLiAccount) {
        PreferenceHelper.getInstance().putString("aLiAccount", aLiAccount);
    }
    public static String getALiAccount() {
        String account = PreferenceHelper.getInstance().getStringOrEmpty("aLiAccount");
        account = StringUtil.nullToEmpty(account);
        return account;
    }

    public static void setNewVersion(String newVersion) {
        PreferenceHelper.getInstance().putString("newVersion", newVersion);
    }

    public static String getNewVersion() {
        String newVersion = PreferenceHelper.getInstance().getStringOrEmpty("newVersion");
        newVersion = StringUtil.nullToEmpty(newVersion);
        return newVersion;
    }

    public static void setApkKefuPath(String kefuPath) {
        PreferenceHelper.getInstance().putString("apk_kefu_path", kefuPath);
    }

    public static String getApkKefuPath() {
        String kefuPath = PreferenceHelper.getInstance().getStringOrEmpty("apk_kefu_path");
        kefuPath = StringUtil.nullToEmpty(kefuPath);
        return kefuPath;
    }

    public static void setSearchMode(String searchMode) {
        PreferenceHelper.getInstance().putString("searchMode", searchMode);
    }

    public static String getJumpMode() {
        // Reads the value that setSearchMode writes under the key searchMode, defaulting to 0 when
        // nothing was stored.
        String jumpMode = PreferenceHelper.getInstance().getString("searchMode", "0");
        jumpMode = StringUtil.nullToEmpty(jumpMode);
        return jumpMode;
    }

}
