/*
 * Checks the current account by password as a step in changing its phone number. onCreate loads
 * the number from UserPrefs.getLoginPhone() and locks it, rather than reading the "phone" extra
 * that Launcher.launch writes, so only the password field carries the text watcher. Next calls
 * loginByPassword, and tv_code switches to ChangePhoneByCodeUi with the shown number before
 * closing this screen. onCodeSent opens ChangeNewPhoneUi, onLoginFailed shows the message, and
 * onBindSuccess does nothing. Views come from a lazily built id-to-view cache.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.ChangePhonePresenter;
import com.jaltavo.xiaotemai.customview.QbbValidatorEtPassWord;
import com.jaltavo.xiaotemai.customview.QbbValidatorPhoneEt;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.qbaobei.common.util.ToastUtil;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ChangePhoneUi extends ToolbarActivity implements View.OnClickListener, ChangePhonePresenter.ChangePhoneView {
    public static final Launcher launcher = new Launcher();
    private ChangePhonePresenter presenter;
    private HashMap viewCache;
    /**
     * Only the password field triggers this watcher. The phone text is still read each time, since
     * it decides whether Next can be enabled at all.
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
            QbbValidatorEtPassWord passwordView = (QbbValidatorEtPassWord) _$_findCachedViewById(R.id.loginQbbPwd);
            EditText passwordEt = passwordView.getQbbValidatorEt();
            String password = passwordEt.getText().toString();
            // For example, a stored number of eleven characters starting with 1 plus password "a"
            // enables Next. An empty stored number keeps Next disabled whatever password is typed.
            TextView tvNext = (TextView) _$_findCachedViewById(R.id.tv_next);
            // "Next" is enabled for an 11-digit number starting with 1 and a non-empty password
            tvNext.setEnabled(phone.length() == 11 && phone.startsWith("1") && password.length() > 0);
        }
    };

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The "phone" value put here is not read by this activity's onCreate, which takes the
         * number from UserPrefs instead.
         */
        public final void launch(Context context, String phone) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            ActivityNavigator.startActivity(context, ChangePhoneUi.class, false, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("手机号验证");
        setToolbarColor(R.color.red_ff5944);
        setContentView(R.layout.activity_change_phone);
        TextView tvCode = (TextView) _$_findCachedViewById(R.id.tv_code);
        TextPaint paint = tvCode.getPaint();
        // setFlags overwrites all paint flags with underline alone, so anti-aliasing has to be set
        // again afterwards.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);
        ((TextView) _$_findCachedViewById(R.id.tv_code)).setOnClickListener(this);
        ((TextView) _$_findCachedViewById(R.id.tv_next)).setOnClickListener(this);
        this.presenter = new ChangePhonePresenter(this, this);
        QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
        // The number shown, and later sent to loginByPassword or passed to ChangePhoneByCodeUi, is
        // whatever UserPrefs holds when the screen is created.
        phoneView.getQbbValidatorEt().setText(UserPrefs.getLoginPhone());
        EditText phoneEt = phoneView.getQbbValidatorEt();
        phoneEt.setEnabled(false);
        ((QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt)).hideDelIv();
        QbbValidatorEtPassWord passwordView = (QbbValidatorEtPassWord) _$_findCachedViewById(R.id.loginQbbPwd);
        passwordView.getQbbValidatorEt().addTextChangedListener(this.textWatcher);
        // Focus goes to the password field, because the phone field is disabled just above.
        passwordView.getQbbValidatorEt().requestFocus();
    }

    @Override
    public void onClick(View v) {
        Integer viewId = null;
        if (v != null) {
            viewId = Integer.valueOf(v.getId());
        }
        if (viewId != null && viewId.intValue() == R.id.tv_code) {
            QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
            EditText phoneEt = phoneView.getQbbValidatorEt();
            // Passes the displayed number as the "phone" extra; ChangePhoneByCodeUi reads it in
            // onCreate and shows it read-only.
            ChangePhoneByCodeUi.launcher.launch(this, phoneEt.getText().toString());
            finish();
        } else if (viewId != null && viewId.intValue() == R.id.tv_next) {
            QbbValidatorEtPassWord passwordView = (QbbValidatorEtPassWord) _$_findCachedViewById(R.id.loginQbbPwd);
            EditText passwordEt = passwordView.getQbbValidatorEt();
            String password = passwordEt.getText().toString();
            QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
            EditText phoneEt = phoneView.getQbbValidatorEt();
            String phone = phoneEt.getText().toString();
            // Only emptiness is checked, so any non-empty password reaches loginByPassword
            // regardless of Next's enabled state.
            if (phone.length() == 0 || password.length() == 0) {
                ToastUtil.INSTANCE.show("手机号或密码不能为空");
                return;
            }
            ChangePhonePresenter changePhonePresenter = this.presenter;
            // presenter is assigned in onCreate; a missing value throws Kotlin's
            // UninitializedPropertyAccessException rather than a NullPointerException.
            if (changePhonePresenter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("presenter");
            }
            changePhonePresenter.loginByPassword(phone, password);
        }
    }

    @Override
    public void onLoginFailed(int loginFailedType, String errorMsg) {
        ToastUtil.INSTANCE.show(errorMsg);
    }

    @Override
    public void onCodeSent() {
        // Closes this screen and opens the new-number screen, so Back from ChangeNewPhoneUi skips
        // this verification step.
        finish();
        ChangeNewPhoneUi.launcher.launch(this);
    }

    @Override
    public void onBindSuccess() {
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
