/*
 * Screen that checks a phone number with an SMS code. It reads the number from the launching
 * intent and asks the presenter to send a code as soon as it opens. The commit button passes the
 * number and trimmed code to the presenter's bindPhone. The presenter reports back through the
 * BindPhoneView callbacks: onBindSuccess starts the countdown and shows the hint, and onCodeSent
 * opens SetPwdUI. It is registered on the default EventBus from onCreate until onDestroy, so a
 * LOGIN or LOGIN_CANCEL event closes it.
 */
package com.jaltavo.xiaotemai.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.WxVerifyPhonePresenter;
import com.jaltavo.xiaotemai.bean.event.CmdEvent;
import com.jaltavo.xiaotemai.customview.TimeButton;
import com.jaltavo.xiaotemai.util.ActivityNavigator;

import java.util.HashMap;

public final class WxVerifyPhoneUI extends ToolbarActivity implements WxVerifyPhonePresenter.BindPhoneView {
    /**
     * The Launcher constructor is private, so this shared instance is the only way to build the
     * start intent.
     */
    public static final Launcher Companion = new Launcher();
    private WxVerifyPhonePresenter presenter;
    /**
     * Stays empty until onCreate copies the "phone" extra; every presenter call and the hint text
     * reuse this value.
     */
    private String phone = "";
    /**
     * Created lazily on first lookup; it maps boxed view ids to views.
     */
    private HashMap viewCache;

    // Looks up views by id once and keeps them for later calls
    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A null result from findViewById is stored too, but get still returns null, so a missing
        // id is looked up again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onBindSuccess() {
        ((TimeButton)this.findViewCached(R.id.loginTimeBtn)).startTime();
        // The hint is made visible only here; the resend click hides it again.
        TextView hintView = (TextView)this.findViewCached(R.id.tv_hint);
        hintView.setText((CharSequence)("已发送验证码至" + this.phone));
        hintView.setVisibility(View.VISIBLE);
        ((TimeButton)this.findViewCached(R.id.loginTimeBtn)).setBackgroundResource(R.color.white);
    }

    @Override
    public void onCodeSent() {
        SetPwdUI.Launcher launcher = SetPwdUI.Launcher;
        Context context = (Context)this;
        String phone = this.phone;
        EditText authEdit = (EditText)this.findViewCached(R.id.edit_auth);
        Editable authText = authEdit.getText();
        // The phone and the trimmed code entered on this screen are handed on to the password
        // screen.
        launcher.start(context, phone, authText.toString().trim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the layout is set lets onEvent receive a close command while the
        // screen is alive; onDestroy unregisters to match.
        de.greenrobot.event.EventBus.getDefault().register(this);
        this.setContentView(R.layout.activity_verify_phone);
        this.setToolbarTitle("手机号验证");
        this.hideDividerLine();
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // On Android getExtras returns null when the intent has no extras, so this screen must be
        // started through Launcher.start, which always puts "phone".
        String phoneExtra = extras.getString("phone");
        this.phone = phoneExtra;
        this.presenter = new WxVerifyPhonePresenter(this, this);
        ((TextView)this.findViewCached(R.id.tv_commit)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EditText authEdit = (EditText)WxVerifyPhoneUI.this.findViewCached(R.id.edit_auth);
                Editable authText = authEdit.getText();
                WxVerifyPhoneUI.this.presenter.bindPhone(WxVerifyPhoneUI.this.phone, authText.toString().trim());
            }
        }));
        ((TimeButton)this.findViewCached(R.id.loginTimeBtn)).setTextBefore("获取验证码").setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TextView hintView = (TextView)WxVerifyPhoneUI.this.findViewCached(R.id.tv_hint);
                // Hiding the hint before resending means it shows again only after the presenter
                // calls onBindSuccess.
                hintView.setVisibility(View.INVISIBLE);
                WxVerifyPhoneUI.this.presenter.sendCode(WxVerifyPhoneUI.this.phone);
            }
        }));
        // The first code is requested automatically, with no tap on the timer button.
        this.presenter.sendCode(this.phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public final void onEvent(CmdEvent event) {
        // Any other CmdEvent value is ignored and leaves the screen open.
        switch (event) {
            case LOGIN:
            case LOGIN_CANCEL:
                this.finish();
                return;
            default:
                return;
        }
    }

    public static final class Launcher {
        public final void start(Context context, String phone) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            ActivityNavigator.startActivity(context, WxVerifyPhoneUI.class, false, bundle);
        }

        private Launcher() {
        }
    }
}
