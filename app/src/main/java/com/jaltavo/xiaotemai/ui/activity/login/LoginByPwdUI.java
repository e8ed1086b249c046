package com.jaltavo.xiaotemai.ui.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.LoginPresenter;
import com.jaltavo.xiaotemai.bean.event.CmdEvent;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.UserPrefs;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 密码登录界面。
 */
public final class LoginByPwdUI extends ToolbarActivity implements View.OnClickListener, LoginPresenter.LoginView {
    /**
     * The only instance, since the constructor is private. It always sets the "phone" extra that
     * every handler below reads.
     */
    public static final Launcher launcher = new Launcher();
    private LoginPresenter presenter;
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

    /**
     * If WeChat is already bound, broadcast LOGIN and close. Otherwise open binding with the same
     * phone. This screen then stays open until LOGIN or LOGIN_CANCEL arrives.
     */
    @Override
    public void onBindSuccess() {
        if (UserPrefs.isWxBound()) {
            EventBus.getDefault().post(CmdEvent.LOGIN);
            finish();
            return;
        }
        // getExtras() is assumed non-null. That holds when the screen is started through
        // Launcher.start.
        BindWxUI.launcher.start(this, getIntent().getExtras().getString("phone"));
    }

    @Override
    public void onLoginError(int errcode, String errmsg) {
        // 该错误码转到微信绑定页，其余直接提示
        if (errcode == 60013) {
            BindWxUI.launcher.start(this, getIntent().getExtras().getString("phone"));
            return;
        }
        ToastUtil.INSTANCE.show(errmsg);
    }

    @Override
    public void onClick(View view) {
        // A null view leaves num null, so none of the branches below run.
        Integer num;
        if (view != null) {
            num = Integer.valueOf(view.getId());
        } else {
            num = null;
        }
        if (num != null && num.intValue() == R.id.tv_login_by_code) {
            // The two entries into MobileVerifyPhoneUI differ only in the boolean: false here,
            // true for the forgotten-password link.
            MobileVerifyPhoneUI.Companion.launch(this, getIntent().getExtras().getString("phone"), false);
        } else if (num != null && num.intValue() == R.id.tv_forget_pwd) {
            MobileVerifyPhoneUI.Companion.launch(this, getIntent().getExtras().getString("phone"), true);
        } else if (num != null && num.intValue() == R.id.tv_next) {
            // The password is trimmed, so leading and trailing spaces are never sent.
            this.presenter.login(getIntent().getExtras().getString("phone"), ((EditText) findViewCached(R.id.qbbValidatorEt)).getText().toString().trim());
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login_by_pwd);
        setToolbarTitle("密码登录");
        hideDividerLine();
        ((TextView) findViewCached(R.id.tv_login_by_code)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.tv_forget_pwd)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.tv_next)).setOnClickListener(this);
        this.presenter = new LoginPresenter(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes on a finished or cancelled login, whichever screen posted it.
     */
    public final void onEvent(CmdEvent cmdEvent) {
        if (cmdEvent == CmdEvent.LOGIN || cmdEvent == CmdEvent.LOGIN_CANCEL) {
            finish();
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final void start(Context context, String phone) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            ActivityNavigator.startActivity(context, LoginByPwdUI.class, false, bundle);
        }
    }
}
