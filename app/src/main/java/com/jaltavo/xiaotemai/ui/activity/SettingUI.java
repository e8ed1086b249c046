/*
 * Settings screen for a logged-in user that shows the avatar, nickname, cache size, version and
 * Taobao authorization state, with every row handled by one onClick. Companion.openSettings opens
 * it only when UserPrefs reports a login and otherwise opens LoginUI. onCreate registers with
 * EventBus and then runs initViews, which wires the rows, fills the texts and creates the
 * ClearCachePresenter that onClick later needs for avatar upload and cache clearing. TaobaoManager
 * reports back through the TaobaoListener callbacks, which redraw the authorization row, and
 * REFRESH_USER_INFO events redraw the nickname and avatar.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.PhotoPickerActivity;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.ClearCachePresenter;
import com.jaltavo.xiaotemai.bean.event.CmdEvent;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.AppGlobals;
import com.jaltavo.xiaotemai.util.AppVersion;
import com.jaltavo.xiaotemai.util.DialogFactory;
import com.jaltavo.xiaotemai.util.Logger;
import com.jaltavo.xiaotemai.util.TaobaoManager;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.HashMap;

public final class SettingUI extends ToolbarActivity implements View.OnClickListener, TaobaoManager.TaobaoListener {
    public static final Companion Companion = new Companion();
    /**
     * Map from view id to view, created on first use; each id is resolved with findViewById once
     * and then served from here.
     */
    private HashMap viewCache;
    /**
     * Created in initViews; onClick uses it for the head and clear-cache rows, so initViews must
     * have run first.
     */
    private ClearCachePresenter presenter;

    public static final class Companion {
        private Companion() {
        }

        public final void openSettings(Context context) {
            // When no user is logged in, the login screen opens instead and this screen is not
            // started.
            if (UserPrefs.isLoggedIn()) {
                ActivityNavigator.startActivity(context, SettingUI.class, false, null);
            } else {
                LoginUI.launcher.start(context, "", false);
            }
        }
    }

    private final void initViews() {
        setLightStatusBar(true);
        setToolbarColor(R.color.red_ff5944);
        setToolbarTitle("设置");
        ((LinearLayout) _$_findCachedViewById(R.id.clear_cache)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_head)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_nick)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_account)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_taobao)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_version)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_logout)).setOnClickListener(this);
        refreshTaobaoState();
        ((SimpleDraweeView) _$_findCachedViewById(R.id.sdv_head)).setImageURI(UserPrefs.getAvatarUrl());
        TextView nickView = (TextView) _$_findCachedViewById(R.id.tv_nick);
        nickView.setText(UserPrefs.getNickname());
        TextView logoutView = (TextView) _$_findCachedViewById(R.id.tv_logout);
        logoutView.setText(UserPrefs.getNickname());
        TextView versionView = (TextView) _$_findCachedViewById(R.id.tv_version);
        versionView.setText(AppGlobals.AppVersion.instance.getVersion());
        // The presenter reports through this view: it shows a loading dialog around its work, then
        // sends the size text. showMessage posts its update with runOnUiThread, so the text view
        // is only touched on the UI thread, whatever thread the presenter calls from.
        this.presenter = new ClearCachePresenter(new ClearCachePresenter.ClearCacheView() {
            @Override
            public void showLoading() {
                SettingUI.this.showDialog("清理中...");
            }

            @Override
            public void showMessage(final String size) {
                Logger.info("hhh---,size = " + size);
                SettingUI.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        TextView cacheView = (TextView) SettingUI.this._$_findCachedViewById(R.id.tv_cache);
                        cacheView.setText(size);
                    }
                });
            }

            @Override
            public void dismissLoading() {
                SettingUI.this.dismissDialog();
            }
        });
        // Starts computing the cache size, which arrives later through showMessage and is written
        // into tv_cache.
        this.presenter.startCacheCalc();
    }

    /**
     * taobaoView is reused: it first points at tv_taobao for the action label, then at
     * tv_taobao_nick. The final setText fills tv_taobao_nick with the stored Taobao nickname when
     * logged in, or with an empty string when not.
     */
    private final void refreshTaobaoState() {
        TextView taobaoView;
        String taobaoText;
        if (AlibcLogin.getInstance().isLogin()) {
            taobaoView = (TextView) _$_findCachedViewById(R.id.tv_taobao);
            taobaoView.setText("解除淘宝授权");
            taobaoView = (TextView) _$_findCachedViewById(R.id.tv_taobao_nick);
            taobaoText = UserPrefs.getTaobaoNickName();
        } else {
            taobaoView = (TextView) _$_findCachedViewById(R.id.tv_taobao);
            taobaoView.setText("授权淘宝帐号");
            taobaoView = (TextView) _$_findCachedViewById(R.id.tv_taobao_nick);
            taobaoText = "";
        }
        taobaoView.setText(taobaoText);
    }

    /**
     * Toggles authorization: it logs out when AlibcLogin reports a session and starts login
     * otherwise, and both calls pass this activity as the listener whose callbacks redraw the row.
     */
    private final void authorizeTaobao() {
        if (AlibcLogin.getInstance().isLogin()) {
            new TaobaoManager(this).logout(this);
        } else {
            new TaobaoManager(this).login(this, true, false);
        }
    }

    private final void checkUpdate() {
        new AppVersion(this, this).checkFirstLunchUpdate(false, true, null);
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Both callbacks only redraw the Taobao row from AlibcLogin's current state, so the row shows
     * the right state whichever operation finished.
     */
    @Override
    public void onBindSuccess() {
        refreshTaobaoState();
    }

    @Override
    public void onCodeSent() {
        refreshTaobaoState();
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, and every branch below checks for that, so such a call does
        // nothing; an id that matches no row also falls through.
        Integer viewId = v != null ? Integer.valueOf(v.getId()) : null;
        if (viewId != null && viewId.intValue() == R.id.ll_nick) {
            EditNickUI.Launcher.start(this);
        } else if (viewId != null && viewId.intValue() == R.id.ll_head) {
            selectImage(new PhotoPickerActivity.OnImageSelectedListener() {
                @Override
                public final void onImageSelected(String imgPath) {
                    SettingUI.this.presenter.uploadAvatar(SettingUI.this, imgPath);
                }
            });
        } else if (viewId != null && viewId.intValue() == R.id.ll_account) {
            AccountManagerUI.Launcher.start(this);
        } else if (viewId != null && viewId.intValue() == R.id.ll_taobao) {
            authorizeTaobao();
        } else if (viewId != null && viewId.intValue() == R.id.clear_cache) {
            this.presenter.clearCache();
        } else if (viewId != null && viewId.intValue() == R.id.ll_version) {
            checkUpdate();
        } else if (viewId != null && viewId.intValue() == R.id.ll_logout) {
            // Logout asks for confirmation first; the button listeners are attached after show,
            // and each one is skipped if the dialog returns no button.
            final DialogFactory.CustomDialog dialog = DialogFactory.INSTANCE.createConfirmDialog(this, "确定退出登录？", "", "确定", "取消");
            dialog.show();
            Button positiveButton = dialog.getPositiveButton();
            if (positiveButton != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismiss();
                        // Confirming clears stored user info, moves the home screen to its first
                        // tab if HomeUI exists, broadcasts LOGOUT and then REFRESH_USER_INFO, and
                        // finishes this screen.
                        UserPrefs.clearUserInfo(true);
                        HomeUI homeUI = App.ApiHolder.getInstance().getHomeUI();
                        if (homeUI != null) {
                            homeUI.selectTab(0);
                        }
                        EventBus.getDefault().post(CmdEvent.LOGOUT);
                        EventBus.getDefault().post(CmdEvent.REFRESH_USER_INFO);
                        SettingUI.this.finish();
                    }
                });
            }
            Button negativeButton = dialog.getNegativeButton();
            if (negativeButton != null) {
                // Cancel only closes the dialog.
                negativeButton.setOnClickListener(new DismissClickListener(dialog));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before initViews and unregistering in onDestroy keeps onEvent active for the
        // whole life of the activity, so the REFRESH_USER_INFO posted by logout also reaches this
        // screen.
        EventBus.getDefault().register(this);
        setContentView((int) R.layout.layout_activity_setting);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles only REFRESH_USER_INFO, refilling from UserPrefs the same nickname, logout label and
     * avatar fields that initViews fills; every other CmdEvent, LOGOUT included, is ignored here.
     */
    public final void onEvent(CmdEvent event) {
        if (event == CmdEvent.REFRESH_USER_INFO) {
            TextView nickView = (TextView) _$_findCachedViewById(R.id.tv_nick);
            nickView.setText(UserPrefs.getNickname());
            TextView logoutView = (TextView) _$_findCachedViewById(R.id.tv_logout);
            logoutView.setText(UserPrefs.getNickname());
            ((SimpleDraweeView) _$_findCachedViewById(R.id.sdv_head)).setImageURI(UserPrefs.getAvatarUrl());
        }
    }
}
