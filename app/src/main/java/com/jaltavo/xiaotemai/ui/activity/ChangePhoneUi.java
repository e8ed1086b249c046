package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.LoginPresenter2;
import com.jaltavo.xiaotemai.customview.QbbValidatorEtPassWord;
import com.jaltavo.xiaotemai.customview.QbbValidatorPhoneEt;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.qbaobei.common.util.ToastUtil;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChangePhoneUi extends ToolbarActivity implements View.OnClickListener, LoginPresenter2.LoginView {
    public static final Launcher launcher = new Launcher();
    private LoginPresenter2 presenter;
    private HashMap $_findViewCache;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            Intrinsics.checkParameterIsNotNull(s, "s");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Intrinsics.checkParameterIsNotNull(s, "s");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Intrinsics.checkParameterIsNotNull(s, "s");
            QbbValidatorPhoneEt qbbValidatorPhoneEt = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
            Intrinsics.checkExpressionValueIsNotNull(qbbValidatorPhoneEt, "loginQbbVEt");
            EditText qbbValidatorEt = qbbValidatorPhoneEt.getQbbValidatorEt();
            Intrinsics.checkExpressionValueIsNotNull(qbbValidatorEt, "loginQbbVEt.qbbValidatorEt");
            String phone = qbbValidatorEt.getText().toString();
            QbbValidatorEtPassWord qbbValidatorEtPassWord = (QbbValidatorEtPassWord) _$_findCachedViewById(R.id.loginQbbPwd);
            Intrinsics.checkExpressionValueIsNotNull(qbbValidatorEtPassWord, "loginQbbPwd");
            EditText qbbValidatorEt2 = qbbValidatorEtPassWord.getQbbValidatorEt();
            Intrinsics.checkExpressionValueIsNotNull(qbbValidatorEt2, "loginQbbPwd.qbbValidatorEt");
            String password = qbbValidatorEt2.getText().toString();
            TextView textView = (TextView) _$_findCachedViewById(R.id.tv_next);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_next");
            // "Next" is enabled for an 11-digit number starting with 1 and a non-empty password
            textView.setEnabled(phone.length() == 11 && StringsKt.startsWith(phone, "1", false) && password.length() > 0);
        }
    };

    public static final class Launcher {
        private Launcher() {
        }

        // phone falls back to "" when bit 2 of mask is set
        public static void launch$default(Launcher launcher, Context context, String phone, int mask, Object marker) {
            launcher.launch(context, (mask & 2) != 0 ? "" : phone);
        }

        public final void launch(Context context, String phone) {
            Intrinsics.checkParameterIsNotNull(context, "context");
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
        TextView textView = (TextView) _$_findCachedViewById(R.id.tv_code);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_code");
        TextPaint paint = textView.getPaint();
        Intrinsics.checkExpressionValueIsNotNull(paint, "tv_code.paint");
        paint.setFlags(8);
        TextView textView2 = (TextView) _$_findCachedViewById(R.id.tv_code);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "tv_code");
        TextPaint paint2 = textView2.getPaint();
        Intrinsics.checkExpressionValueIsNotNull(paint2, "tv_code.paint");
        paint2.setAntiAlias(true);
        ((TextView) _$_findCachedViewById(R.id.tv_code)).setOnClickListener(this);
        ((TextView) _$_findCachedViewById(R.id.tv_next)).setOnClickListener(this);
        this.presenter = new LoginPresenter2(this, (ToolbarActivity) this);
        QbbValidatorPhoneEt qbbValidatorPhoneEt = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
        Intrinsics.checkExpressionValueIsNotNull(qbbValidatorPhoneEt, "loginQbbVEt");
        qbbValidatorPhoneEt.getQbbValidatorEt().setText((CharSequence) UserPrefs.getLoginPhone());
        QbbValidatorPhoneEt qbbValidatorPhoneEt2 = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
        Intrinsics.checkExpressionValueIsNotNull(qbbValidatorPhoneEt2, "loginQbbVEt");
        EditText qbbValidatorEt = qbbValidatorPhoneEt2.getQbbValidatorEt();
        Intrinsics.checkExpressionValueIsNotNull(qbbValidatorEt, "loginQbbVEt.qbbValidatorEt");
        qbbValidatorEt.setEnabled(false);
        ((QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt)).hideDelIv();
        QbbValidatorEtPassWord qbbValidatorEtPassWord = (QbbValidatorEtPassWord) _$_findCachedViewById(R.id.loginQbbPwd);
        Intrinsics.checkExpressionValueIsNotNull(qbbValidatorEtPassWord, "loginQbbPwd");
        qbbValidatorEtPassWord.getQbbValidatorEt().addTextChangedListener(this.textWatcher);
        QbbValidatorEtPassWord qbbValidatorEtPassWord2 = (QbbValidatorEtPassWord) _$_findCachedViewById(R.id.loginQbbPwd);
        Intrinsics.checkExpressionValueIsNotNull(qbbValidatorEtPassWord2, "loginQbbPwd");
        qbbValidatorEtPassWord2.getQbbValidatorEt().requestFocus();
    }

    @Override
    public void onClick(View v) {
        Integer valueOf = null;
        if (v != null) {
            valueOf = Integer.valueOf(v.getId());
        }
        if (valueOf != null && valueOf.intValue() == R.id.tv_code) {
            ChangePhoneByCodeUi.Launcher launcher2 = ChangePhoneByCodeUi.launcher;
            Context context = this;
            QbbValidatorPhoneEt qbbValidatorPhoneEt = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
            Intrinsics.checkExpressionValueIsNotNull(qbbValidatorPhoneEt, "loginQbbVEt");
            EditText qbbValidatorEt = qbbValidatorPhoneEt.getQbbValidatorEt();
            Intrinsics.checkExpressionValueIsNotNull(qbbValidatorEt, "loginQbbVEt.qbbValidatorEt");
            launcher2.launch(context, qbbValidatorEt.getText().toString());
            finish();
        } else if (valueOf != null && valueOf.intValue() == R.id.tv_next) {
            QbbValidatorEtPassWord qbbValidatorEtPassWord = (QbbValidatorEtPassWord) _$_findCachedViewById(R.id.loginQbbPwd);
            Intrinsics.checkExpressionValueIsNotNull(qbbValidatorEtPassWord, "loginQbbPwd");
            EditText qbbValidatorEt2 = qbbValidatorEtPassWord.getQbbValidatorEt();
            Intrinsics.checkExpressionValueIsNotNull(qbbValidatorEt2, "loginQbbPwd.qbbValidatorEt");
            String password = qbbValidatorEt2.getText().toString();
            QbbValidatorPhoneEt qbbValidatorPhoneEt2 = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
            Intrinsics.checkExpressionValueIsNotNull(qbbValidatorPhoneEt2, "loginQbbVEt");
            EditText qbbValidatorEt3 = qbbValidatorPhoneEt2.getQbbValidatorEt();
            Intrinsics.checkExpressionValueIsNotNull(qbbValidatorEt3, "loginQbbVEt.qbbValidatorEt");
            String phone = qbbValidatorEt3.getText().toString();
            if (phone.length() == 0 || password.length() == 0) {
                ToastUtil.INSTANCE.show("手机号或密码不能为空");
                return;
            }
            LoginPresenter2 loginPresenter2 = this.presenter;
            if (loginPresenter2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("presenter");
            }
            loginPresenter2.loginByPassword(phone, password);
        }
    }

    @Override
    public void onLoginFailed(int loginFailedType, String errorMsg) {
        Intrinsics.checkParameterIsNotNull(errorMsg, "errorMsg");
        ToastUtil.INSTANCE.show(errorMsg);
    }

    @Override
    public void onCodeSent() {
        finish();
        ChangeNewPhoneUi.launcher.launch(this);
    }

    @Override
    public void onBindSuccess() {
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this.$_findViewCache == null) {
            this.$_findViewCache = new HashMap();
        }
        View view = (View) this.$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
