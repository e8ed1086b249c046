/*
 * Alipay withdrawal screen. On create it fetches the "withdraw" copywriter texts, and only when
 * that succeeds does it fetch the user's encashment account. With the account it fills the name,
 * account, maximum and notice views and wires up the amount field and commit button. Commit is
 * enabled only while the typed amount lies between the account's lowest and usable money.
 * Submitting shows a confirmation dialog with the fee deducted, and confirming posts the encash
 * request, then closes the screen and opens the money detail screen. The companion gates entry on
 * login and an account check.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.CopyWriterMaps;
import com.jaltavo.xiaotemai.bean.EncashAccountRet;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.DialogFactory;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.HashMap;
import java.util.Iterator;

public final class WithDrawAlipayUI extends ToolbarActivity {
    public static final WithDrawAlipayUI.Companion companion = new WithDrawAlipayUI.Companion();
    /**
     * Set only by loadAccount on success; read through getEncashAccount, which throws while it is
     * still null.
     */
    public EncashAccountRet encashAccount;
    private String newNotice = "";
    /**
     * Template whose {money} and {poundage} placeholders are filled in loadAccount; stays empty if
     * the copywriter reply lacks "notice_money".
     */
    private String moneyNotice = "";
    /**
     * Created lazily by findViewCached and keyed by Integer view id.
     */
    private HashMap viewCache;

    /**
     * Must run before loadAccount, because loadAccount reads moneyNotice and newNotice once; on an
     * error errcode the account is never loaded.
     */
    private final void loadCopyWriters() {
        RequestExecutor.execute(App.ApiHolder.getApiService().searchByCode("withdraw"), new ResponseObserver(this, false) {
            @Override
            public void handleResponse(Response t) {
                super.handleResponse(t);
                if(t.errcode != 0) {
                    ToastUtil.INSTANCE.show(t.errmsg);
                } else {
                    Iterable copyWriters = (Iterable)((CopyWriterMaps)t.data).getCopyWriterMaps();
                    Iterator iterator = copyWriters.iterator();

                    while(iterator.hasNext()) {
                        CopyWriterMaps.CopyWriter it = (CopyWriterMaps.CopyWriter)iterator.next();
                        String key = it.getKey();
                        if(key != null) {
                            // Matches on the key's hash code, then confirms with equals, so a
                            // colliding key and any unknown key are skipped with continue.
                            switch(key.hashCode()) {
                            case -1268956231:
                                if(!key.equals("notice_new")) {
                                    continue;
                                }

                                WithDrawAlipayUI.this.setNewNotice(it.getValue());
                                break;
                            case 303143065:
                                if(!key.equals("notice_money")) {
                                    continue;
                                }

                                WithDrawAlipayUI.this.setMoneyNotice(it.getValue());
                            }
                        }
                    }

                    // Chained here so the notices are set before the account views are filled.
                    WithDrawAlipayUI.this.loadAccount();
                }

            }

            @Override
            public void onNext(Object t) {
                this.handleResponse((Response)t);
            }
        });
    }

    private final void loadAccount() {
        RequestExecutor.execute(App.ApiHolder.getApiService().getEncashAccount(), new ResponseObserver(this, true, false) {
            @Override
            public void handleResponse(Response t) {
                super.handleResponse(t);
                if(t.errcode != 0) {
                    ToastUtil.INSTANCE.show(t.errmsg);
                } else {
                    WithDrawAlipayUI.this.setEncashAccount((EncashAccountRet)t.data);
                    TextView view = (TextView)WithDrawAlipayUI.this.findViewCached(R.id.tv_name);
                    view.setText((CharSequence)WithDrawAlipayUI.this.getEncashAccount().getAliPayName());
                    view = (TextView)WithDrawAlipayUI.this.findViewCached(R.id.tv_account);
                    view.setText((CharSequence)WithDrawAlipayUI.this.getEncashAccount().getAliPayAccount());
                    view = (TextView)WithDrawAlipayUI.this.findViewCached(R.id.tv_withdraw_max);
                    view.setText((CharSequence)String.valueOf(WithDrawAlipayUI.this.getEncashAccount().getUsableMoney()));
                    view = (TextView)WithDrawAlipayUI.this.findViewCached(R.id.tv_desc);
                    // For example, lowest money 10 and poundage 2 replace the placeholders with
                    // their String.valueOf text; a template without placeholders is shown
                    // unchanged.
                    view.setText((CharSequence)WithDrawAlipayUI.this.getMoneyNotice().replace("{money}", String.valueOf(WithDrawAlipayUI.this.getEncashAccount().getLowestMoney())).replace("{poundage}", String.valueOf(WithDrawAlipayUI.this.getEncashAccount().getPoundage())));
                    view = (TextView)WithDrawAlipayUI.this.findViewCached(R.id.tv_desc2);
                    view.setText((CharSequence)WithDrawAlipayUI.this.getNewNotice());
                    ((TextView)WithDrawAlipayUI.this.findViewCached(R.id.tv_commit)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            WithDrawAlipayUI.this.submitWithdraw();
                        }
                    });
                    TextView commit = (TextView)WithDrawAlipayUI.this.findViewCached(R.id.tv_commit);
                    boolean enabled;
                    // Initial state before any input: with lowest 10 and usable 5 the button
                    // starts disabled, and with lowest 10 and usable 50 it starts enabled.
                    if(WithDrawAlipayUI.this.getEncashAccount().getLowestMoney() <= WithDrawAlipayUI.this.getEncashAccount().getUsableMoney()) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }

                    commit.setEnabled(enabled);
                    ((EditText)WithDrawAlipayUI.this.findViewCached(R.id.et_number)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Re-reads the whole field on every change rather than using s.
                            EditText input = (EditText)WithDrawAlipayUI.this.findViewCached(R.id.et_number);
                            Double amount;
                            // Empty or non-numeric text fails to parse and becomes null, which
                            // disables commit.
                            try { amount = Double.valueOf(input.getText().toString()); } catch (NumberFormatException e) { amount = null; }
                            TextView commitView;
                            boolean canCommit;
                            // Bounds are inclusive: with lowest 10 and usable 50, 10 and 50 enable
                            // commit while 9.9 and 50.1 disable it.
                            if(amount != null && !(amount.doubleValue() < WithDrawAlipayUI.this.getEncashAccount().getLowestMoney()) && !(amount.doubleValue() > WithDrawAlipayUI.this.getEncashAccount().getUsableMoney())) {
                                commitView = (TextView)WithDrawAlipayUI.this.findViewCached(R.id.tv_commit);
                                canCommit = true;
                            } else {
                                commitView = (TextView)WithDrawAlipayUI.this.findViewCached(R.id.tv_commit);
                                canCommit = false;
                            }

                            commitView.setEnabled(canCommit);
                        }
                    });
                }

            }

            @Override
            public void onNext(Object t) {
                this.handleResponse((Response)t);
            }
        });
    }

    @Override
    public View findViewCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public final void setEncashAccount(EncashAccountRet account) {
        this.encashAccount = account;
    }

    public final void setNewNotice(String notice) {
        this.newNotice = notice;
    }

    public final void setMoneyNotice(String notice) {
        this.moneyNotice = notice;
    }

    /**
     * Throws Kotlin's UninitializedPropertyAccessException, naming "data", when the account has
     * not loaded yet.
     */
    public final EncashAccountRet getEncashAccount() {
        EncashAccountRet account = this.encashAccount;
        if(this.encashAccount == null) {
            Intrinsics.throwUninitializedPropertyAccessException("data");
        }

        return account;
    }

    public final String getNewNotice() {
        return this.newNotice;
    }

    public final String getMoneyNotice() {
        return this.moneyNotice;
    }

    /**
     * Parses the field again independently of the text watcher, so a non-numeric value still gets
     * a toast here.
     */
    public final void submitWithdraw() {
        EditText input = (EditText)this.findViewCached(R.id.et_number);
        Double parsed;
        try { parsed = Double.valueOf(input.getText().toString()); } catch (NumberFormatException e) { parsed = null; }
        if(parsed == null) {
            ToastUtil.INSTANCE.show("请输入正确的提现金额");
        } else {
            Double amount = parsed;
            // Shown text uses String.valueOf(double); input "100" displays as "100.0".
            String amountText = String.valueOf(parsed.doubleValue());
            double amountValue = parsed.doubleValue();
            EncashAccountRet account = this.encashAccount;
            if(account == null) {
                Intrinsics.throwUninitializedPropertyAccessException("data");
            }

            // Amount received is the amount minus poundage, for example 100 minus 2 gives "98.0".
            String receivedText = String.valueOf(amountValue - account.getPoundage());
            account = this.encashAccount;
            if(account == null) {
                Intrinsics.throwUninitializedPropertyAccessException("data");
            }

            // The dialog shows the amount, the amount received after the fee, and the fee itself.
            final DialogFactory.CustomDialog dialog = DialogFactory.INSTANCE.createWithdrawDialog(this, amountText, receivedText, String.valueOf(account.getPoundage()));
            Button button = dialog.getPositiveButton();
            if(button == null) {
                Intrinsics.throwNpe();
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The dialog is closed before the request is sent, so a failing request only
                    // leaves the error toast.
                    dialog.cancel();
                    // Sends the amount parsed when submit was pressed, not the field's current
                    // text.
                    RequestExecutor.execute(App.ApiHolder.getApiService().encash(amount.doubleValue()), new ResponseObserver(WithDrawAlipayUI.this, true, false) {
                        @Override
                        public void handleResponse(Response t) {
                            super.handleResponse(t);
                            if(t.errcode != 0) {
                                ToastUtil.INSTANCE.show(t.errmsg);
                            } else {
                                // Finishes this screen, then opens the money detail screen with
                                // the same argument as the toolbar record button.
                                WithDrawAlipayUI.this.finish();
                                MoneyDetailUI.launcher.start((Context)WithDrawAlipayUI.this, 2);
                            }

                        }

                        @Override
                        public void onNext(Object t) {
                            this.handleResponse((Response)t);
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_withdraw_alipay);
        this.setToolbarTitle("提现到支付宝");
        this.setRightTitle("提现记录", new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MoneyDetailUI.launcher.start((Context)WithDrawAlipayUI.this, 2);
            }
        }, R.color.c48a4ff);
        // Starts the chained copywriter-then-account load.
        this.loadCopyWriters();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Sends users who are not logged in to login; otherwise fetches the account and lets
         * CheckAliPayCallback choose the binding screen, the withdraw screen or a toast.
         */
        public final void startWithdrawCheck(ToolbarActivity baseActivity) {
            if(!UserPrefs.isLoggedIn()) {
                LoginUI.launcher.start(baseActivity, "", false);
            } else {
                RequestExecutor.execute(App.ApiHolder.getApiService().getEncashAccount(), new CheckAliPayCallback(baseActivity, baseActivity, true, false));
            }

        }

        /**
         * Starts this activity directly, skipping the login and account checks of
         * startWithdrawCheck.
         */
        public final void openWithdrawRecord(ToolbarActivity baseActivity) {
            Intent intent = new Intent((Context)baseActivity, WithDrawAlipayUI.class);
            baseActivity.startActivity(intent);
        }
    }
}
