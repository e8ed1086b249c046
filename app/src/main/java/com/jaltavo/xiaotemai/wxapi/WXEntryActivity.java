/*
 * Receives callbacks from the WeChat SDK by handing each intent to the shared IWXAPI, which calls
 * back onReq or onResp. Each of those callbacks finishes the activity. Results go out on the
 * default EventBus for whichever screen started the login or share.
 */
package com.jaltavo.xiaotemai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltavo.xiaotemai.bean.event.WeixinLoginReturnEvent;
import com.jaltavo.xiaotemai.bean.event.WeixinReturnEvent;
import com.jaltavo.xiaotemai.util.ShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * 微信回调页：授权结果转成 WeixinLoginReturnEvent，分享等其他结果转成 WeixinReturnEvent(errCode)，发出后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result closes the activity at once instead of waiting for a callback.
        if (!ShareHelper.Companion.getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current when the activity is reused for a later callback.
        setIntent(intent);
        if (!ShareHelper.Companion.getWxApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            EventBus.getDefault().post(new WeixinLoginReturnEvent((SendAuth.Resp) resp));
        } else {
            EventBus.getDefault().post(new WeixinReturnEvent(resp.errCode));
        }
        finish();
    }
}
