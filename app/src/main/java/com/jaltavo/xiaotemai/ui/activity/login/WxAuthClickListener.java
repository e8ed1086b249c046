/*
 * Starts the WeChat authorization on a click, or shows a toast asking the user to install WeChat.
 * Each request carries a fresh random state kept in a shared static field, which matchesState
 * later compares with the returned state.
 */
package com.jaltavo.xiaotemai.ui.activity.login;

import android.view.View;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.util.ShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.math.BigInteger;
import java.security.SecureRandom;

final class WxAuthClickListener implements View.OnClickListener {
    public static final WxAuthClickListener instance = new WxAuthClickListener();
    private static final SecureRandom random = new SecureRandom();
    private static volatile String pendingState;

    WxAuthClickListener() {
    }

    @Override
    public final void onClick(View view) {
        if (ShareHelper.Companion.isWxAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // 130 random bits written in base 32 give an unpredictable state of at most 26
            // characters.
            String state = new BigInteger(130, random).toString(32);
            // Set before sendReq; each click overwrites it, so only the latest request's state
            // matches.
            pendingState = state;
            req.state = state;
            ShareHelper.Companion.getWxApi().sendReq(req);
            return;
        }
        ToastUtil.INSTANCE.show("请安装微信app以后再使用此功能");
    }

    /**
     * Returns false before any request was sent, or when state is null.
     */
    static boolean matchesState(String state) {
        String expected = pendingState;
        return expected != null && expected.equals(state);
    }
}
