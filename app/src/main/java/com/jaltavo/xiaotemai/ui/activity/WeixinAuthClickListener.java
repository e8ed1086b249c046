/*
 * Starts a WeChat authorization request with user-info scope on click, or shows a toast asking the
 * user to install WeChat when it is missing.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.view.View;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.util.ShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

final class WeixinAuthClickListener implements View.OnClickListener {
    /**
     * Shared instance with no state, so one listener can serve any number of views.
     */
    public static final WeixinAuthClickListener instance = new WeixinAuthClickListener();

    @Override
    public final void onClick(View view) {
        if (ShareHelper.Companion.isWxAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            ShareHelper.Companion.getWxApi().sendReq(req);
            // Returning here keeps the install toast from showing after a request is sent.
            return;
        }
        ToastUtil.INSTANCE.show("请安装微信app以后再使用此功能");
    }
}
