/*
 * Shows a notice after a WeChat binding fails. The description comes from the phone extra, or from
 * a fixed text when that extra is empty. Its two buttons either close every open login page
 * through LOGIN_CANCEL and open a fresh LoginUI, or close only this page. Between onCreate and
 * onDestroy it is registered on the default EventBus and finishes on LOGIN or LOGIN_CANCEL.
 * BindWxUI starts it with the server error message as the phone value.
 */
package com.jaltavo.xiaotemai.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.bean.event.CmdEvent;
import com.jaltavo.xiaotemai.util.ActivityNavigator;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 绑定微信失败界面。
 */
public final class BindWxErrUI extends ToolbarActivity {
    public static final Launcher launcher = new Launcher();
    private HashMap viewCache;

    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A missing id is stored with a null view, and because get then returns null, it is looked
        // up again on the next call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bind_wx_hint);
        setToolbarTitle("绑定提示");
        hideDividerLine();
        ((TextView) findViewCached(R.id.tv_next1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BindWxErrUI.this.finish();
                // Posting before the new LoginUI is launched means only the login pages already
                // open receive the cancel and close.
                EventBus.getDefault().post(CmdEvent.LOGIN_CANCEL);
                LoginUI.launcher.start(BindWxErrUI.this, "", false);
            }
        });
        ((TextView) findViewCached(R.id.tv_next2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BindWxErrUI.this.finish();
            }
        });
        Intent intent = getIntent();
        // TextUtils.isEmpty treats both null and "" as empty; the return keeps the fixed text from
        // overwriting the phone value.
        if (!TextUtils.isEmpty(intent.getExtras().getString("phone"))) {
            TextView descView = (TextView) findViewCached(R.id.tv_desc);
            Intent intent2 = getIntent();
            descView.setText(intent2.getExtras().getString("phone"));
            return;
        }
        TextView descView = (TextView) findViewCached(R.id.tv_desc);
        descView.setText("已绑定其他手机帐号");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every CmdEvent posted on the default bus while registered; other values leave the
     * page open.
     */
    public final void onEvent(CmdEvent cmdEvent) {
        if (cmdEvent == CmdEvent.LOGIN || cmdEvent == CmdEvent.LOGIN_CANCEL) {
            finish();
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Only the phone extra is set; a null or empty phone makes the page fall back to its fixed
         * description.
         */
        public final void start(Context context, String phone) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            ActivityNavigator.startActivity(context, BindWxErrUI.class, false, bundle);
        }
    }
}
