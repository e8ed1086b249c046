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
import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 微信绑定界面。
 */
@Metadata
public final class BindWxUI extends ToolbarActivity implements VerifyCodePresenter.VerifyCodeView {
    public static final Launcher launcher = new Launcher(null);
    private VerifyCodePresenter presenter;
    private HashMap viewCache;

    @Override
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onBindSuccess() {
        EventBus.getDefault().post(CmdEvent.LOGIN);
        finish();
    }

    @Override
    public void onBindError(int i, String str) {
        Intrinsics.checkNotNullParameter(str, "errorMsg");
        // 该错误码转到绑定失败提示页，其余直接提示
        if (i == 60005) {
            BindWxErrUI.launcher.start(this, str);
        } else {
            ToastUtil.Toaster.show(str);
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
        Intrinsics.checkNotNullParameter(cmdEvent, "event");
        if (cmdEvent == CmdEvent.LOGIN || cmdEvent == CmdEvent.LOGIN_CANCEL) {
            finish();
        }
    }

    public final void onEvent(WeixinLoginReturnEvent weixinLoginReturnEvent) {
        Intrinsics.checkNotNullParameter(weixinLoginReturnEvent, "event");
        VerifyCodePresenter verifyCodePresenter = this.presenter;
        if (verifyCodePresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        if (!WxAuthClickListener.matchesState(weixinLoginReturnEvent.getResp().state)) {
            return;
        }
        String str = weixinLoginReturnEvent.getResp().code;
        Intrinsics.checkNotNullExpressionValue(str, "event.resp.code");
        verifyCodePresenter.verifyCode(str, "0");
    }

    @Metadata
    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void start(Context context, String phone) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(phone, "phone");
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            ActivityNavigator.startActivity(context, BindWxUI.class, false, bundle);
        }
    }
}
