/*
 * Binds a WeChat account by running WeChat authorization and sending the returned code to
 * VerifyCodePresenter. The tv_next button starts authorization through WxAuthClickListener, and
 * the result arrives as a WeixinLoginReturnEvent. Its code goes to verifyCode, and the presenter
 * reports back through onBindSuccess or onVerifyError. Success posts LOGIN, which also closes the
 * other login pages registered on the bus.
 */
package com.jaltavo.xiaotemai.ui.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.VerifyCodePresenter;
import com.jaltavo.xiaotemai.bean.event.CmdEvent;
import com.jaltavo.xiaotemai.bean.event.WeixinLoginReturnEvent;
import com.jaltavo.xiaotemai.util.ActivityNavigator;

import android.view.View;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 微信绑定界面。
 */
public final class BindWxUI extends ToolbarActivity implements VerifyCodePresenter.VerifyCodeView {
    public static final Launcher launcher = new Launcher();
    /**
     * Created in onCreate with this page as both the context and the view callback; it is used
     * only by the WeixinLoginReturnEvent handler.
     */
    private VerifyCodePresenter presenter;
    private HashMap viewCache;

    @Override
    public View findViewCached(int id) {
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

    @Override
    public void onBindSuccess() {
        // LOGIN goes to every registered login page, so LoginUI opens the home page and this
        // page's own onEvent also runs before finish.
        EventBus.getDefault().post(CmdEvent.LOGIN);
        finish();
    }

    @Override
    public void onVerifyError(int errcode, String errmsg) {
        // 该错误码转到绑定失败提示页，其余直接提示
        if (errcode == 60005) {
            // The error message is passed as the phone argument, so BindWxErrUI shows it as its
            // description; any other code only shows a toast and keeps this page open.
            BindWxErrUI.launcher.start(this, errmsg);
        } else {
            ToastUtil.INSTANCE.show(errmsg);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bind_wx);
        setToolbarTitle("微信绑定");
        hideDividerLine();
        ((TextView) findViewCached(R.id.tv_next)).setOnClickListener(WxAuthClickListener.instance);
        this.presenter = new VerifyCodePresenter(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public final void onEvent(CmdEvent cmdEvent) {
        if (cmdEvent == CmdEvent.LOGIN || cmdEvent == CmdEvent.LOGIN_CANCEL) {
            finish();
        }
    }

    public final void onEvent(WeixinLoginReturnEvent weixinLoginReturnEvent) {
        // Responses whose state does not pass WxAuthClickListener.matchesState are dropped without
        // calling the presenter.
        if (!WxAuthClickListener.matchesState(weixinLoginReturnEvent.getResp().state)) {
            return;
        }
        this.presenter.verifyCode(weixinLoginReturnEvent.getResp().code, "0");
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final void start(Context context, String phone) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            ActivityNavigator.startActivity(context, BindWxUI.class, false, bundle);
        }
    }
}
