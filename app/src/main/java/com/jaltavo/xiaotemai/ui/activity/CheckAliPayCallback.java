/*
 * Handles the reply to the withdraw-account check started from WithDrawAlipayUI.Companion. A zero
 * errcode opens the Alipay withdraw screen, code 57502 opens the binding screen, and any other
 * code is shown as a toast. A transport error shows a fixed network message.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Intent;


import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.BaseNetView;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;

public final class CheckAliPayCallback extends ResponseObserver {
    /**
     * Activity used to start the next screen; it is also passed to the base class as the view.
     */
    final ToolbarActivity activity;

    @Override
    public void handleResponse(Response t) {
        super.handleResponse(t);
        if(t.errcode != 0) {
            // 57502: no Alipay account bound yet, so open the binding screen
            if(t.errcode == 57502) {
                this.activity.startActivity(new Intent(this.activity, BindAliPayUI.class));
            } else {
                ToastUtil.INSTANCE.show(t.errmsg);
            }
        } else {
            this.activity.startActivity(new Intent(this.activity, WithDrawAlipayUI.class));
        }

    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        ToastUtil.INSTANCE.show("找不到网络了\n“别紧张，试试看刷新页面”");
    }

    CheckAliPayCallback(ToolbarActivity activity, BaseNetView view, boolean check, boolean error) {
        super(view, check, error);
        this.activity = activity;
    }

    @Override
    public void onNext(Object t) {
        // Casts each emitted item to Response, so an item of another type throws
        // ClassCastException.
        this.handleResponse((Response)t);
    }
}
