/*
 * Wraps an inflated text field and a clear icon in one group: after inflation it finds both
 * children and wires the icon's click to empty the field. A text watcher shows the icon only while
 * the field holds at least one character. Callers reach the field through the getter or fill it
 * with initPhone.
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

import com.jaltavo.xiaotemai.R;

public class QbbValidatorEtPassWord extends LinearLayout implements View.OnClickListener {

    private EditText qbbValidatorEt;
    private ImageView qbbValidatorDelIv;

    public QbbValidatorEtPassWord(Context context) {
        super(context);
    }

    public QbbValidatorEtPassWord(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QbbValidatorEtPassWord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must be declared inside this layout with these ids; until inflation ends
        // the fields are null, and every other method here depends on this having run.
        qbbValidatorEt = findViewById(R.id.qbbValidatorEt);
        qbbValidatorDelIv = findViewById(R.id.qbbValidatorDelIv);

        qbbValidatorDelIv.setOnClickListener(this);
        qbbValidatorEt.addTextChangedListener(textWatcher);

        // Text that the XML already put in the field never passed through the watcher, so the icon
        // starts hidden whatever the field holds.
        hideDelIv();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qbbValidatorDelIv:
                // Clearing fires the watcher, which hides the icon again.
                qbbValidatorEt.getText().clear();
                break;
        }
    }

    public EditText getQbbValidatorEt() {
        return qbbValidatorEt;
    }

    public void hideDelIv() {
        // INVISIBLE keeps the icon's space, so the row keeps its layout as the icon toggles.
        qbbValidatorDelIv.setVisibility(INVISIBLE);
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
