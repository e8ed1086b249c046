/*
 * Phone-number input with a clear icon: after inflation it wires the icon to empty the field. A
 * text watcher rewrites the text through PasswordValidator.filterPhone and shows a toast once 11
 * or more characters fail PasswordValidator.isPhoneNumber. The same watcher toggles the icon by
 * whether the field is empty. It matches the password variant except for that filtering and check,
 * and in hiding the icon with GONE.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.util.PasswordValidator;

public class QbbValidatorPhoneEt extends LinearLayout implements View.OnClickListener {

    private EditText qbbValidatorEt;
    private ImageView qbbValidatorDelIv;

    public QbbValidatorPhoneEt(Context context) {
        super(context);
    }

    public QbbValidatorPhoneEt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QbbValidatorPhoneEt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must sit inside this layout with these ids; the fields stay null until
        // this runs.
        qbbValidatorEt = findViewById(R.id.qbbValidatorEt);
        qbbValidatorDelIv = findViewById(R.id.qbbValidatorDelIv);

        qbbValidatorDelIv.setOnClickListener(this);
        qbbValidatorEt.addTextChangedListener(textWatcher);
        hideDelIv();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qbbValidatorDelIv:
                qbbValidatorEt.getText().clear();
                break;
        }
    }

    public EditText getQbbValidatorEt() {
        return qbbValidatorEt;
    }

    public void hideDelIv() {
        // GONE drops the icon's space, so the field can widen while the icon is hidden.
        qbbValidatorDelIv.setVisibility(GONE);
    }

    public void initPhone(String string) {
        qbbValidatorEt.setText(string);
    }

    public void showDelIv() {
        qbbValidatorDelIv.setVisibility(VISIBLE);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String trim = qbbValidatorEt.getText().toString();
            String filterPhone = PasswordValidator.filterPhone(trim);
            // setText here re-enters onTextChanged with the filtered text, and this equality test
            // ends that recursion once filterPhone returns its input unchanged. The outer call
            // then carries on below with the rewritten text.
            if (!trim.equals(filterPhone)) {
                qbbValidatorEt.setText(filterPhone);
            }

            // Shorter input is never checked, so no toast appears while the number is still being
            // typed.
            if (getQbbValidatorEt().getText().toString().length() >= 11) {
                if (!PasswordValidator.isPhoneNumber(String.valueOf(qbbValidatorEt.getText()).trim())) {
                    ToastUtil.INSTANCE.show("手机号不正确！");
                }
            }
            if (qbbValidatorEt.getText().toString().length() >= 1) {
                showDelIv();
            } else {
                //清空按钮隐藏
                hideDelIv();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
