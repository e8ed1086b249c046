/*
 * Opens the Taobao shopping cart once TaobaoManager.login reports that the Taobao account is
 * authorised and bound; TaobaoManager.openCart passes an instance as the listener. The cart is
 * always shown in H5 mode on the activity currently in front, with empty taoke params and the same
 * isv_code extra that TaobaoManager uses.
 */
package com.jaltavo.xiaotemai.util;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.jaltavo.xiaotemai.App;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录授权成功后打开购物车.
 */
public final class TaobaoCartsAction implements TaobaoManager.TaobaoListener {
    /**
     * Package-private, so instances are only created inside this package, as openCart does.
     */
    TaobaoCartsAction() {
    }

    @Override // com.jaltavo.xiaotemai.util.TaobaoManager.TaobaoListener 
    public void onBindSuccess() {
        AlibcMyCartsPage page = new AlibcMyCartsPage();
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
