/*
 * Opens the support session path stored in UserPrefs: it logs the path and, if the path is
 * non-empty, records an analytics event and passes the path to WebSchemeRedirect.
 */
package com.jaltavo.xiaotemai.util;

import android.app.Activity;

import com.jaltavo.xiaotemai.StatEvent;
import com.jaltavo.xiaotemai.WebSchemeRedirect;
import com.umeng.analytics.MobclickAgent;

/**
 * 咨询客服辅助类.
 */
public final class KefuHelper {

    private KefuHelper() {
    }

    /**
     * 打开客服会话窗口.
     *
     * @param context 当前Activity
     */
    public static void openKefu(Activity context) {
        String kefuPath = UserPrefs.getApkKefuPath();
        Logger.error("咨询客服:" + kefuPath);

        // An empty path records no event and opens nothing.
        if (kefuPath.length() > 0) {
            MobclickAgent.onEvent(context, kefuPath.startsWith("xiaotemai://") ? StatEvent.kefu_click.getEventId() : StatEvent.help_click.getEventId());


            WebSchemeRedirect.Companion.handleSchemeString(context, kefuPath, true);
        }
    }

}
