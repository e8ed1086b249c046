/*
 * Process-wide settings for the app, kept in static fields and reached through singleton handles
 * such as AppGlobals.instance or AppVersion.instance, which are created as soon as their class is
 * first used. The outer class works out a script path under the app's external files directory
 * once, during class initialization, and also holds an integer mode and a shared string-to-integer
 * map. The nested classes hold version and channel strings, Wx identifiers, a gift banner text and
 * two navigation lists. Every value is static, so a setter called through any handle changes what
 * all readers see for the rest of the process.
 */
package com.jaltavo.xiaotemai.util;

import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.bean.NavigationRet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no instance state; the instance field only gives callers a handle to the static values.
 */
public final class AppGlobals {
    public static final AppGlobals instance = new AppGlobals();
    /**
     * Absolute path ending in /js/android_taobao.js inside the app's external files directory,
     * fixed once the class is initialized.
     */
    private static final String jsPath;

    private static int mode;

    /**
     * One map shared by every caller; getCache hands out this same object, so entries one caller
     * puts in are seen by all.
     */
    private static final HashMap<String, Integer> cache;

    private AppGlobals() {
    }

    static {
        // Runs the first time AppGlobals is used, so App.ApiHolder must already return a usable
        // instance by then.
        File externalFilesDir = App.ApiHolder.getInstance().getExternalFilesDir(null);
        jsPath = externalFilesDir.getAbsolutePath() + "/js/android_taobao.js";
        cache = new HashMap();
    }

    public final String getJsPath() {
        return jsPath;
    }

    public final void setMode(int mode) {
        AppGlobals.mode = mode;
    }

    public final int getMode() {
        return mode;
    }

    public final HashMap<String, Integer> getCache() {
        return cache;
    }

    public static final class AppVersion {
        public static final AppVersion instance = new AppVersion();
        /**
         * Version and channel start with built-in values and can be replaced at runtime through
         * the setters.
         */
        private static String version = "v1.3.0";
        private static String channel = "default";

        private AppVersion() {
        }

        public final String getVersion() {
            return version;
        }

        public final void setVersion(String version) {
            AppVersion.version = version;
        }

        public final String getChannel() {
            return channel;
        }

        public final void setChannel(String channel) {
            AppVersion.channel = channel;
        }
    }

    /**
     * Pairs each Android permission name with the message shown after the user denies it;
     * EXTRA_STORAGE and EXTRA_STORY carry the same permission and the same message.
     */
    public static enum PermissionType {
        EXTRA_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE", "你已拒绝存储权限，请在设置或安全中心里开启"),
        RECORD("android.permission.RECORD_AUDIO", "你已拒绝录音权限，请在设置或安全中心里开启"),
        CAMERA("android.permission.CAMERA", "你已拒绝拍照权限，请在设置或安全中心里开启"),
        EXTRA_STORY("android.permission.WRITE_EXTERNAL_STORAGE", "你已拒绝存储权限，请在设置或安全中心里开启"),
        READ_PHONE_STATE("android.permission.READ_PHONE_STATE", "你已拒绝读取手机状态的权限，请在设置或安全中心里开启"),
        PROCESS_OUTGOING_CALLS("android.permission.PROCESS_OUTGOING_CALLS", "你已拒绝了电话呼出监听权限，这影响到您播放故事时接到或打出电话时的体验，请在设置或安全中心里开启");

        private final String permission;
        private final String message;

        private PermissionType(String permission, String message) {
            this.permission = permission;
            this.message = message;
        }

        public final String getPermission() {
            return this.permission;
        }

        public final String getMessage() {
            return this.message;
        }
    }

    public static final class WxConfig {
        public static final WxConfig instance = new WxConfig();
        private static final String defaultAppId = "YOUR_WX_APP_ID";
        /**
         * Starts equal to defaultAppId; setAppId replaces only this copy, so the default stays
         * unchanged.
         */
        private static String appId = "YOUR_WX_APP_ID";
        private static final String miniProgramId = "YOUR_WX_MINI_PROGRAM_ID";
        private static final String domain = "m.app.example";

        private WxConfig() {
        }

        public final String getDefaultAppId() {
            return defaultAppId;
        }

        public final void setAppId(String appId) {
            WxConfig.appId = appId;
        }

        public final String getMiniProgramId() {
            return miniProgramId;
        }

        public final String getDomain() {
            return domain;
        }
    }

    public static final class NewUserGift {
        public static final NewUserGift instance = new NewUserGift();
        private static String giftText = "新人见面礼200元，登录马上领";

        private NewUserGift() {
        }

        public final String getGiftText() {
            return giftText;
        }

        public final void setGiftText(String giftText) {
            NewUserGift.giftText = giftText;
        }
    }

    public static final class NavigationCache {
        public static final NavigationCache instance = new NavigationCache();
        /**
         * Both lists start empty; the setters swap in the caller's own list object, and the
         * getters return the live list rather than a snapshot.
         */
        private static ArrayList<NavigationRet> navigations = new ArrayList();
        private static ArrayList<NavigationRet> recentNavigations = new ArrayList();

        private NavigationCache() {
        }

        public final ArrayList<NavigationRet> getNavigations() {
            return navigations;
        }

        public final void setNavigations(ArrayList<NavigationRet> navigations) {
            NavigationCache.navigations = navigations;
        }

        public final ArrayList<NavigationRet> getRecentNavigations() {
            return recentNavigations;
        }

        public final void setRecentNavigations(ArrayList<NavigationRet> recentNavigations) {
            NavigationCache.recentNavigations = recentNavigations;
        }
    }
}
