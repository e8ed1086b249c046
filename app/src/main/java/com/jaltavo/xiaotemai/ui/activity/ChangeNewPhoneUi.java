/*
 * Collects a new phone number and an SMS code, then submits them to bind that number. The
 * TimeButton asks the presenter to send a code to whatever number is typed, and onCodeSent starts
 * the button's countdown. Next is enabled by the shared text watcher, and tapping it calls
 * bindPhone. onBindSuccess closes the screen, while onBindError either shows the message or, for
 * error code 60002, opens BindPhoneErrUI with the typed number. Every view is fetched through a
 * lazily built id-to-view cache, so lookups only work after setContentView.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.BindPhonePresenter;
import com.jaltavo.xiaotemai.customview.QbbValidatorPhoneEt;
import com.jaltavo.xiaotemai.customview.TimeButton;
import com.jaltavo.xiaotemai.ui.activity.login.BindPhoneErrUI;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.qbaobei.common.util.ToastUtil;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ChangeNewPhoneUi extends ToolbarActivity implements View.OnClickListener, BindPhonePresenter.BindPhoneView {
    /**
     * Single shared launcher; its constructor is private, so callers go through this field.
     */
    public static final Launcher launcher = new Launcher();
    private BindPhonePresenter presenter;
    /**
     * Raw map filled by _$_findCachedViewById, keyed by Integer view id and holding View values;
     * it stays null until the first lookup.
     */
    private HashMap viewCache;
    /**
     * One watcher is attached to both the phone and the code fields, so editing either field
     * recomputes Next's enabled state from both current values.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
            EditText phoneEt = phoneView.getQbbValidatorEt();
            String phone = phoneEt.getText().toString();
            EditText editAuth = (EditText) _$_findCachedViewById(R.id.edit_auth);
            String code = editAuth.getText().toString();
            // For example, a 1 followed by ten more characters plus code "1234" enables Next. Ten
            // characters, a leading character other than 1, or an empty code disables it. Only the
            // length and the first character are tested here.
            TextView tvNext = (TextView) _$_findCachedViewById(R.id.tv_next);
            // "Next" is enabled for an 11-digit number starting with 1 and a non-empty code
            tvNext.setEnabled(phone.length() == 11 && phone.startsWith("1") && code.length() > 0);
        }
    };

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Opens this screen with a null extras bundle, so nothing about the user is passed in.
         */
        public final void launch(Context context) {
            ActivityNavigator.startActivity(context, ChangeNewPhoneUi.class, false, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("更换手机号");
        setToolbarColor(R.color.red_ff5944);
        // The layout must be set before any lookup below, since the cache calls findViewById on a
        // miss.
        setContentView(R.layout.activity_change_new_phone);
        ((TextView) _$_findCachedViewById(R.id.tv_next)).setOnClickListener(this);
        QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
        phoneView.getQbbValidatorEt().addTextChangedListener(this.textWatcher);
        ((EditText) _$_findCachedViewById(R.id.edit_auth)).addTextChangedListener(this.textWatcher);
        // The presenter must exist before the TimeButton or Next can be tapped. This activity is
        // passed twice; it implements BindPhoneView, whose callbacks are defined below.
        this.presenter = new BindPhonePresenter(this, this);
        ((TimeButton) _$_findCachedViewById(R.id.loginTimeBtn)).setTextBefore("获取验证码").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The number is read at tap time and sent without the length check the watcher
                // applies, so a code can be requested for any text in the field.
                QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) ChangeNewPhoneUi.this._$_findCachedViewById(R.id.loginQbbVEt);
                EditText phoneEt = phoneView.getQbbValidatorEt();
                presenter.sendCode(phoneEt.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which matches no branch, so the tap is ignored.
        Integer viewId = v != null ? Integer.valueOf(v.getId()) : null;
        if (viewId != null && viewId.intValue() == R.id.tv_next) {
            EditText editAuth = (EditText) _$_findCachedViewById(R.id.edit_auth);
            String code = editAuth.getText().toString();
            QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
            EditText phoneEt = phoneView.getQbbValidatorEt();
            String phone = phoneEt.getText().toString();
            // Only emptiness is checked here. Any non-empty pair reaches bindPhone, even if the
            // watcher would have kept Next disabled.
            if (phone.length() != 0 && code.length() != 0) {
                BindPhonePresenter bindPhonePresenter = this.presenter;
                // presenter is assigned in onCreate; if onClick ever ran first, this throws
                // Kotlin's UninitializedPropertyAccessException instead of a NullPointerException.
                if (bindPhonePresenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                }
                bindPhonePresenter.bindPhone(phone, code);
                return;
            }
            ToastUtil.INSTANCE.show("手机号或验证码不能为空");
        }
    }

    @Override
    public void onBindSuccess() {
        finish();
        ToastUtil.INSTANCE.show("更换成功");
    }

    @Override
    public void onBindError(int errorCode, String errorMsg) {
        // Any code other than 60002 only shows the message. 60002 hands the typed number and the
        // message to BindPhoneErrUI, and this screen stays open.
        if (errorCode != 60002) {
            ToastUtil.INSTANCE.show(errorMsg);
            return;
        }
        QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
        EditText phoneEt = phoneView.getQbbValidatorEt();
        BindPhoneErrUI.launcher.start(this, phoneEt.getText().toString(), errorMsg);
    }

    @Override
    public void onCodeSent() {
        ((TimeButton) _$_findCachedViewById(R.id.loginTimeBtn)).startTime();
        ((TimeButton) _$_findCachedViewById(R.id.loginTimeBtn)).setBackgroundResource(R.color.white);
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
}
