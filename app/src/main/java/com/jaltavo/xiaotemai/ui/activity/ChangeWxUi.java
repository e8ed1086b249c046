/*
 * Replaces the WeChat account bound to the user. It shows the current nickname and wires tv_next
 * to the shared WeixinAuthClickListener. It then receives the result as a WeixinLoginReturnEvent
 * over EventBus. The returned code goes to VerifyCodePresenter.verifyCode, whose callbacks either
 * open an error screen, show a toast, or broadcast a user-info refresh and close. Registering in
 * onCreate and unregistering in onDestroy bound the time during which events reach this screen.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.VerifyCodePresenter;
import com.jaltavo.xiaotemai.bean.event.CmdEvent;
import com.jaltavo.xiaotemai.bean.event.WeixinLoginReturnEvent;
import com.jaltavo.xiaotemai.ui.activity.login.BindWxErrUI;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.HashMap;

/**
 * 更换微信账号
 */
public final class ChangeWxUi extends ToolbarActivity implements VerifyCodePresenter.VerifyCodeView {
    private HashMap viewCache;
    public static final Companion Companion = new Companion();
    private VerifyCodePresenter presenter;

    public static final class Companion {
        private Companion() {
        }

        public final void launch(Context context) {
            ActivityNavigator.startActivity(context, ChangeWxUi.class, false, null);
        }
    }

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
        // Paired with unregister in onDestroy so a destroyed screen stops receiving events.
        EventBus.getDefault().register(this);
        setToolbarTitle("更换微信号");
        setToolbarColor(R.color.red_ff5944);
        setContentView(R.layout.activity_change_wx);
        TextView tvWxName = (TextView) _$_findCachedViewById(R.id.tv_wx_name);
        // The nickname is read once at creation; it is not refreshed while the screen stays open.
        tvWxName.setText("当前绑定微信号为：" + UserPrefs.getWxNickName());
        ((TextView) _$_findCachedViewById(R.id.tv_next)).setOnClickListener(WeixinAuthClickListener.instance);
        this.presenter = new VerifyCodePresenter(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers events to this public onEvent method by parameter type, so it must stay
     * public and keep this signature.
     */
    public final void onEvent(WeixinLoginReturnEvent event) {
        // only the screen on top handles the WeChat auth result
        if (App.ApiHolder.getInstance().getCurrentActivity() instanceof ChangeWxUi) {
            String code = event.getResp().code;
            // The code from the WeChat response is verified with flag "1"; results come back
            // through onVerifyError or onBindSuccess.
            this.presenter.verifyCode(code, "1");
        }
    }

    @Override
    public void onVerifyError(int errorCode, String errorMsg) {
        // Error code 60005 opens BindWxErrUI with the server message; every other code only shows
        // the message as a toast.
        if (errorCode == 60005) {
            BindWxErrUI.launcher.start(this, errorMsg);
        } else {
            ToastUtil.INSTANCE.show(errorMsg);
        }
    }

    @Override
    public void onBindSuccess() {
        // Broadcasts a refresh command so other subscribers reload user info, then closes this
        // screen.
        EventBus.getDefault().post(CmdEvent.REFRESH_USER_INFO);
        finish();
    }
}
