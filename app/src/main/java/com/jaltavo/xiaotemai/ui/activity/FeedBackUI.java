/*
 * Shows the feedback page, reachable only for logged-in users. The Companion launcher sends anyone
 * not logged in to LoginUI instead. The activity itself just sets its layout and a red toolbar
 * with the feedback title.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.HashMap;

/**
 * 反馈页面
 */
public final class FeedBackUI extends ToolbarActivity {
    private HashMap viewCache;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Unlike the sibling screens, launch is static here. The login check runs before any
         * activity starts, so this path never opens FeedBackUI for a logged-out user.
         */
        public static void launch(Context context) {
            if (!UserPrefs.isLoggedIn()) {
                LoginUI.launcher.start(context, "", false);
                return;
            }
            ActivityNavigator.startActivity(context, FeedBackUI.class, false, null);
        }
    }

    private final void setupToolbar() {
        setToolbarColor(R.color.red_ff5944);
        setToolbarTitle("问题反馈");
    }

    /**
     * Returns the cached view for id, or looks it up and caches it; a null result is retried on
     * later calls.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feedback);
        setupToolbar();
    }
}
