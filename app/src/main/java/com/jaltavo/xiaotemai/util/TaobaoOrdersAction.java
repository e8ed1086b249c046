/*
 * Opens the Taobao "my orders" page once TaobaoManager.login reports that the Taobao account is
 * authorised and bound; TaobaoManager.openOrders passes an instance as the listener. The page is
 * always shown in H5 mode on the activity currently in front, with empty taoke params and the
 * shared isv_code extra.
 */
package com.jaltavo.xiaotemai.util;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.jaltavo.xiaotemai.App;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录授权成功后打开我的订单.
 */
public final class TaobaoOrdersAction implements TaobaoManager.TaobaoListener {
    /**
     * Package-private, so instances are only created inside this package, as openOrders does.
     */
    TaobaoOrdersAction() {
    }

    @Override // com.jaltavo.xiaotemai.util.TaobaoManager.TaobaoListener 
    public void onBindSuccess() {
        AlibcMyOrdersPage page = new AlibcMyOrdersPage(0, true);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        AlibcTaokeParams taokeParams = new AlibcTaokeParams();

        AlibcTrade.show(App.ApiHolder.getInstance().getCurrentActivity(), page, showParams, taokeParams, exParams, new TaobaoManager.LoggingTradeCallback());
    }

    @Override
    public void onCodeSent() {

    }
}
