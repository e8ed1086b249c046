/*
 * Checks the current phone number with an SMS code as a step in changing it. Launcher.launch
 * passes the number in the "phone" extra; onCreate shows it read-only, and the TimeButton asks
 * ChangePhonePresenter to send a code to it. Next calls loginByCode with the number and the typed
 * code, while tv_code reopens the flow as ChangePhoneUi and closes this screen. onBindSuccess
 * starts the TimeButton countdown, onCodeSent closes this screen and opens ChangeNewPhoneUi, and
 * onLoginFailed shows the message. Views are fetched through a lazily built id-to-view cache.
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
import com.jaltavo.xiaotemai.customview.QbbValidatorPhoneEt;
import com.jaltavo.xiaotemai.customview.TimeButton;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.qbaobei.common.util.ToastUtil;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ChangePhoneByCodeUi extends ToolbarActivity implements View.OnClickListener, ChangePhonePresenter.ChangePhoneView {
    public static final Launcher launcher = new Launcher();
    private ChangePhonePresenter presenter;
    private HashMap viewCache;
    /**
     * Attached only to the code field; the phone field is prefilled and disabled, so its value
     * stays fixed.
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
            // Because the number is fixed, in practice only the code changes the result. A
            // passed-in number that fails the length or leading-1 test keeps Next disabled
            // whatever code is typed.
            TextView tvNext = (TextView) _$_findCachedViewById(R.id.tv_next);
            // "Next" is enabled for an 11-digit number starting with 1 and a non-empty code
            tvNext.setEnabled(phone.length() == 11 && phone.startsWith("1") && code.length() > 0);
        }
    };

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The number is stored under "phone", the same key that onCreate and onClick read back.
         */
        public final void launch(Context context, String phone) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            ActivityNavigator.startActivity(context, ChangePhoneByCodeUi.class, false, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("手机号验证");
        setToolbarColor(R.color.red_ff5944);
        setContentView(R.layout.activity_change_phone_by_code);
        TextView tvCode = (TextView) _$_findCachedViewById(R.id.tv_code);
        TextPaint paint = tvCode.getPaint();
        // setFlags replaces every existing paint flag with underline alone, which is why
        // anti-aliasing is switched back on next.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);
        ((TextView) _$_findCachedViewById(R.id.tv_code)).setOnClickListener(this);
        ((TextView) _$_findCachedViewById(R.id.tv_next)).setOnClickListener(this);
        ((EditText) _$_findCachedViewById(R.id.edit_auth)).addTextChangedListener(this.textWatcher);
        ((EditText) _$_findCachedViewById(R.id.edit_auth)).requestFocus();
        // Created after the click listeners are set but before the TimeButton listener that uses
        // it. This activity is passed twice because it implements ChangePhoneView.
        this.presenter = new ChangePhonePresenter(this, this);
        QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
        EditText phoneEt = phoneView.getQbbValidatorEt();
        // Reads the extra written by Launcher.launch. getExtras() returns null for an intent
        // started without extras, and that would throw here.
        phoneEt.setText(getIntent().getExtras().getString("phone"));
        // The field is disabled so that the number being checked cannot be edited; only the code
        // field is typed into.
        phoneEt.setEnabled(false);
        ((QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt)).hideDelIv();
        ((TimeButton) _$_findCachedViewById(R.id.loginTimeBtn)).setTextBefore("获取验证码").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) ChangePhoneByCodeUi.this._$_findCachedViewById(R.id.loginQbbVEt);
                EditText phoneEt = phoneView.getQbbValidatorEt();
                presenter.sendCode(phoneEt.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        Integer viewId = v != null ? Integer.valueOf(v.getId()) : null;
        // Every click other than tv_code enters this block. Only tv_next does work in it, and a
        // null view or any other id just returns.
        if (viewId == null || viewId.intValue() != R.id.tv_code) {
            if (viewId != null && viewId.intValue() == R.id.tv_next) {
                EditText editAuth = (EditText) _$_findCachedViewById(R.id.edit_auth);
                String code = editAuth.getText().toString();
                QbbValidatorPhoneEt phoneView = (QbbValidatorPhoneEt) _$_findCachedViewById(R.id.loginQbbVEt);
                EditText phoneEt = phoneView.getQbbValidatorEt();
                String phone = phoneEt.getText().toString();
                // Only emptiness is tested. A non-empty code goes to loginByCode even if the
                // watcher kept Next disabled.
                if (phone.length() == 0 || code.length() == 0) {
                    ToastUtil.INSTANCE.show("手机号或验证码不能为空");
                    return;
                }
                ChangePhonePresenter changePhonePresenter = this.presenter;
                // presenter is set in onCreate; if it were still null, this throws Kotlin's
                // UninitializedPropertyAccessException.
                if (changePhonePresenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                }
                changePhonePresenter.loginByCode(phone, code);
            }
            return;
        }
        // Falls back to "" when the extra is missing, so ChangePhoneUi always receives a non-null
        // phone.
        String phoneExtra = getIntent().getExtras().getString("phone");
        String phone = "";
        if (phoneExtra != null) {
            phone = phoneExtra;
        }
        ChangePhoneUi.launcher.launch(this, phone);
        // Finishing after the switch means Back does not return to this screen; the two
        // verification screens replace each other.
        finish();
    }

    @Override
    public void onLoginFailed(int loginFailedType, String errorMsg) {
        ToastUtil.INSTANCE.show(errorMsg);
    }

    /**
     * Starts the TimeButton countdown and whitens its background, the same steps ChangeNewPhoneUi
     * performs in onCodeSent.
     */
    @Override
    public void onBindSuccess() {
        ((TimeButton) _$_findCachedViewById(R.id.loginTimeBtn)).startTime();
        ((TimeButton) _$_findCachedViewById(R.id.loginTimeBtn)).setBackgroundResource(R.color.white);
    }

    @Override
    public void onCodeSent() {
        // Calling finish before launch still works, because the activity remains a valid Context
        // until it is destroyed.
        finish();
        ChangeNewPhoneUi.launcher.launch(this);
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
