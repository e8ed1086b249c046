/*
 * Shows the account and security screen with three rows for the login phone, the password and the
 * WeChat nickname, and each row opens its own edit screen when tapped. On every resume the rows
 * are drawn from UserPrefs first. The profile is then fetched from the server, saved back to
 * UserPrefs and drawn again, so the rows pick up changes made on the screens this one opened.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.UserPrefs;

/**
 * 帐号与安全：更换手机号、修改登录密码、更换微信号
 */
public final class AccountManagerUI extends ToolbarActivity implements View.OnClickListener {

    /**
     * Other screens open this screen through here; ActivityNavigator adds a new task only when the
     * context is not an Activity.
     */
    public static final class Launcher {
        public static void start(Context context) {
            ActivityNavigator.startActivity(context, AccountManagerUI.class, false, null);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle("帐号与安全");
        setToolbarColor(R.color.red_ff5944);
        setContentView(R.layout.activity_account_manager);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        findViewById(R.id.ll_pwd).setOnClickListener(this);
        findViewById(R.id.ll_wx).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawing the cached values at once keeps the rows from being blank while the profile
        // request runs.
        showAccount();
        RequestExecutor.execute(App.ApiHolder.getApiService().getUserProfile(), new ResponseObserver<UserInfoRet>(this, false, false) {
            @Override
            public void handleResponse(Response<UserInfoRet> response) {
                super.handleResponse(response);
                // Only errcode 0 counts as success; with any other code the cached values drawn
                // above stay on screen.
                if (response.errcode == 0) {
                    UserPrefs.saveUserInfo(response.data);
                    showAccount();
                }
            }
        });
    }

    /**
     * The password row reads 修改 when a password exists and 设置 when none does.
     */
    private void showAccount() {
        ((TextView) findViewById(R.id.tv_phone)).setText(UserPrefs.getLoginPhone());
        ((TextView) findViewById(R.id.tv_pwd)).setText(UserPrefs.isPasswordSet() ? "修改" : "设置");
        ((TextView) findViewById(R.id.tv_wx)).setText(UserPrefs.getWxNickName());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_phone) {
            ChangePhoneUi.launcher.launch(this, UserPrefs.getLoginPhone());
        } else if (view.getId() == R.id.ll_pwd) {
            ChangePwdUi.Companion.launch(this);
        } else if (view.getId() == R.id.ll_wx) {
            ChangeWxUi.Companion.launch(this);
        }
    }
}
