/*
 * Login entry page that offers WeChat login, phone login and a service page link, sliding in from
 * the bottom and back out. A WeChat authorization result arrives as a WeixinLoginReturnEvent and
 * is passed after a short delay to WechatLoginPresenter.loginByCode, and the presenter then calls
 * onPhoneChecked. A LOGIN event, posted here or by a binding page, opens HomeUI with the uri and
 * isPush extras received at launch and closes this page; LOGIN_CANCEL only closes it. The page is
 * registered on the default EventBus between onCreate and onDestroy.
 */
package com.jaltavo.xiaotemai.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.AppWebActivity;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.WechatLoginPresenter;
import com.jaltavo.xiaotemai.bean.event.CmdEvent;
import com.jaltavo.xiaotemai.bean.event.WeixinLoginReturnEvent;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.AppGlobals;
import com.jaltavo.xiaotemai.util.ShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 登录入口界面：微信登录或手机号登录。
 */
public final class LoginUI extends ToolbarActivity implements View.OnClickListener, WechatLoginPresenter.WechatLoginView {
    public static final Launcher launcher = new Launcher();
    /**
     * Created in onCreate; the delayed callback checks isPageAlive before using it.
     */
    private WechatLoginPresenter loginPresenter;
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

    @Override
    public void onPhoneChecked(boolean phoneEmpty) {
        // An empty phone sends the user to bind one; otherwise LOGIN is posted, which this page
        // also receives and handles by opening HomeUI.
        if (phoneEmpty) {
            BindPhoneUI.Companion.launch(this);
        } else {
            EventBus.getDefault().post(CmdEvent.LOGIN);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the enter animation set in onCreate, so the page slides out downward
        // whichever path finishes it.
        overridePendingTransition(R.anim.activity_stay, R.anim.push_bottom_out);
    }

    @Override
    public void onClick(View view) {
        Integer num;
        // A null view leaves num null, so none of the branches below runs.
        if (view != null) {
            num = Integer.valueOf(view.getId());
        } else {
            num = null;
        }
        if (num != null && num.intValue() == R.id.tv_next) {
            WxAuthClickListener.instance.onClick(view);
        } else if (num != null && num.intValue() == R.id.tv_login_by_phone) {
            // Passes on the uri and isPush extras from this page's own launch intent.
            LoginByPhoneUI.Companion.launch(this, getIntent().getExtras().getString("uri"), getIntent().getExtras().getBoolean("isPush", false));
        } else if (num != null && num.intValue() == R.id.tvUserProduce) {
            AppWebActivity.start(this, "https://m.shop.example/service.html");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.activity_stay);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login_by_wx);
        hideToolbar();
        ((TextView) findViewCached(R.id.tv_next)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.tv_login_by_phone)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.tvUserProduce)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.tv_login_by_phone)).setOnClickListener(this);
        this.loginPresenter = new WechatLoginPresenter(this, this);
        ((ImageView) findViewCached(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginUI.this.onBackPressed();
            }
        });
        ((TextView) findViewCached(R.id.tv_desc)).setText(AppGlobals.NewUserGift.instance.getGiftText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public final void onEvent(CmdEvent cmdEvent) {
        if (cmdEvent == CmdEvent.LOGIN) {
            Intent intent = new Intent(this, HomeUI.class);
            // The uri becomes the intent data only when it is non-empty; for example, a LoginUI
            // started from an error page with "" and false gives HomeUI no data and isPush false.
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("uri"))) {
                intent.setData(Uri.parse(getIntent().getExtras().getString("uri")));
            }
            intent.putExtra("isPush", getIntent().getExtras().getBoolean("isPush", false));
            startActivity(intent);
            finish();
        } else if (cmdEvent == CmdEvent.LOGIN_CANCEL) {
            finish();
        }
    }

    public final void onEvent(final WeixinLoginReturnEvent weixinLoginReturnEvent) {
        // Authorization results whose state does not pass the check are ignored here, the same as
        // in BindWxUI.
        if (!WxAuthClickListener.matchesState(weixinLoginReturnEvent.getResp().state)) {
            return;
        }
        // 延迟处理微信授权结果，页面仍在时才登录
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The check runs when the 500 ms delay ends, so a page that closed in the meantime
                // starts no login.
                if (LoginUI.this.isPageAlive()) {
                    LoginUI.this.loginPresenter.loginByCode(weixinLoginReturnEvent.getResp().code);
                }
            }
        }, 500L);
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The uri may be empty; onEvent then leaves HomeUI's intent data unset.
         */
        public final void start(Context context, String uri, boolean isPush) {
            Bundle bundle = new Bundle();
            bundle.putString("uri", uri);
            bundle.putBoolean("isPush", isPush);
            ActivityNavigator.startActivity(context, LoginUI.class, false, bundle);
        }
    }
}
