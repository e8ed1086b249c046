/*
 * Lets the user set a new login password by proving control of the stored login phone with a
 * verification code, rather than by giving the old password. A code is requested for UserPrefs'
 * login phone as soon as the screen is created, and the TimeButton can request another one.
 * PasswordPresenter reports back through onCodeSent and onBindSuccess. One shared TextWatcher
 * enables tv_next only while all three fields hold text. The underlined tv_code link swaps this
 * screen for ChangePwdUi, the old-password variant.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.PasswordPresenter;
import com.jaltavo.xiaotemai.customview.TimeButton;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.PasswordValidator;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.HashMap;

/**
 * 设置登录密码通过验证码
 */
public final class ChangePwdByCodeUi extends ToolbarActivity implements View.OnClickListener, PasswordPresenter.PasswordView {
    /**
     * Lazily created map from boxed view id to looked-up view, used only by _$_findCachedViewById.
     */
    private HashMap viewCache;
    public static final Companion Companion = new Companion();
    private PasswordPresenter presenter;
    /**
     * One watcher is registered on all three fields, so typing in any of them re-evaluates the
     * whole form, not just the field that changed.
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
            EditText etOld = (EditText) ChangePwdByCodeUi.this._$_findCachedViewById(R.id.et_old);
            String oldInput = etOld.getText().toString();
            EditText etNewPwd1 = (EditText) ChangePwdByCodeUi.this._$_findCachedViewById(R.id.et_new_pwd1);
            String newPwd1 = etNewPwd1.getText().toString();
            EditText etNewPwd2 = (EditText) ChangePwdByCodeUi.this._$_findCachedViewById(R.id.et_new_pwd2);
            String newPwd2 = etNewPwd2.getText().toString();
            TextView tvNext = (TextView) ChangePwdByCodeUi.this._$_findCachedViewById(R.id.tv_next);
            // Only emptiness is checked here; whether the two entries match and are well formed is
            // left to the tv_next click. Example: code "123456", new "abc", confirm "" keeps
            // tv_next disabled until the confirm field gets one character.
            tvNext.setEnabled(oldInput.length() > 0 && newPwd1.length() > 0 && newPwd2.length() > 0);
        }
    };

    public static final class Companion {
        private Companion() {
        }

        /**
         * Instance method on the single Companion, so callers write
         * ChangePwdByCodeUi.Companion.launch(context); the caller is not finished and no extras
         * are passed.
         */
        public final void launch(Context context) {
            ActivityNavigator.startActivity(context, ChangePwdByCodeUi.class, false, null);
        }
    }

    /**
     * Returns the cached view when there is one, otherwise calls findViewById and stores the
     * result. A stored null is not treated as a hit, so a lookup made before setContentView is
     * retried on the next call instead of sticking.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle("设置登录密码");
        setToolbarColor(R.color.red_ff5944);
        // Every lookup below depends on this layout being set first.
        setContentView(R.layout.activity_change_pwd_by_code);
        ((EditText) _$_findCachedViewById(R.id.et_old)).addTextChangedListener(this.textWatcher);
        ((EditText) _$_findCachedViewById(R.id.et_new_pwd1)).addTextChangedListener(this.textWatcher);
        ((EditText) _$_findCachedViewById(R.id.et_new_pwd2)).addTextChangedListener(this.textWatcher);
        ((TextView) _$_findCachedViewById(R.id.tv_code)).setOnClickListener(this);
        ((TextView) _$_findCachedViewById(R.id.tv_next)).setOnClickListener(this);
        // The activity serves as both the Context and the PasswordView that receives callbacks; it
        // must exist before sendCode below.
        this.presenter = new PasswordPresenter(this, this);
        // underline the link text
        TextView tvCode = (TextView) _$_findCachedViewById(R.id.tv_code);
        TextPaint paint = tvCode.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);
        // A code is requested right away, without a tap; the presenter's onCodeSent callback then
        // starts the button's timer and shows the hint.
        this.presenter.sendCode(UserPrefs.getLoginPhone());
        ((TimeButton) _$_findCachedViewById(R.id.loginTimeBtn)).setTextBefore("获取验证码").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TextView tvHint = (TextView) ChangePwdByCodeUi.this._$_findCachedViewById(R.id.tv_hint);
                // Hides the old "sent to" hint so it only comes back once onCodeSent fires for
                // this new request.
                tvHint.setVisibility(View.INVISIBLE);
                ChangePwdByCodeUi.this.presenter.sendCode(UserPrefs.getLoginPhone());
            }
        });
    }

    @Override
    public void onClick(View view) {
        Integer viewId = null;
        if (view != null) {
            viewId = Integer.valueOf(view.getId());
        }
        if (viewId != null && viewId.intValue() == R.id.tv_code) {
            // Opens the old-password screen and closes this one, so the two screens replace each
            // other instead of stacking.
            ChangePwdUi.Companion.launch(this);
            finish();
        } else if (viewId != null) {
            if (viewId.intValue() == R.id.tv_next) {
                EditText etOld = (EditText) _$_findCachedViewById(R.id.et_old);
                // In this layout et_old holds the verification code, not an old password.
                String code = etOld.getText().toString();
                EditText etNewPwd1 = (EditText) _$_findCachedViewById(R.id.et_new_pwd1);
                String newPwd1 = etNewPwd1.getText().toString();
                EditText etNewPwd2 = (EditText) _$_findCachedViewById(R.id.et_new_pwd2);
                String newPwd2 = etNewPwd2.getText().toString();
                // Mismatch is checked before format, so two different but valid entries get the
                // mismatch toast. Only newPwd1 is validated, because at that point it equals
                // newPwd2.
                if (!TextUtils.equals(newPwd1, newPwd2)) {
                    ToastUtil.INSTANCE.show("两次输入的新密码不一致");
                } else if (PasswordValidator.isValidPassword(newPwd1)) {
                    // Fills the code slot and leaves the old-password slot empty, with flag "2".
                    // This mirrors ChangePwdUi's call, which sends the old password and "1".
                    this.presenter.changePassword(UserPrefs.getLoginPhone(), code, "", newPwd1, "2");
                } else {
                    ToastUtil.INSTANCE.show("新密码格式不正确，请重试");
                }
            }
        }
    }

    /**
     * Presenter callback after a send request. It starts the TimeButton timer, shows which phone
     * the code went to, and sets the button background to white.
     */
    @Override
    public void onCodeSent() {
        ((TimeButton) _$_findCachedViewById(R.id.loginTimeBtn)).startTime();
        TextView tvHint = (TextView) _$_findCachedViewById(R.id.tv_hint);
        tvHint.setText("已发送验证码至" + UserPrefs.getLoginPhone());
        tvHint.setVisibility(View.VISIBLE);
        ((TimeButton) _$_findCachedViewById(R.id.loginTimeBtn)).setBackgroundResource(R.color.white);
    }

    @Override
    public void onBindSuccess() {
        ToastUtil.INSTANCE.show("设置成功");
        // Closing after the toast returns to the previous screen; nothing is passed back.
        finish();
    }
}
