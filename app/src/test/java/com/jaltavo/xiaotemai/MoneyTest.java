package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.ui.activity.BindAliPayUI;
import com.jaltavo.xiaotemai.ui.activity.FriendStoreMoneyUI;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.MoneyDetailUI;
import com.jaltavo.xiaotemai.ui.activity.StoreOrderUI;
import com.jaltavo.xiaotemai.ui.activity.WithDrawAlipayUI;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.UserPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 生钱 tab and the money screens behind it; the stand-in server has no money paths, so they show its error. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);

    private HomeUI earnTab(boolean loggedIn) {
        if (loggedIn) {
            UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
        }
        HomeUI home = (HomeUI) runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class));
        assertTrue(runner.click("生钱"));
        runner.run(2000);
        assertTrue(home.findViewById(R.id.tab_earn).isSelected());
        return home;
    }

    private Activity open(HomeUI home, int id, Class<? extends Activity> screen) {
        home.findViewById(id).performClick();
        Activity before = runner.run(0);
        Activity shown = runner.runUntil(activity -> activity != before && screen.isInstance(activity), 3000);
        assertTrue(screen.getSimpleName(), screen.isInstance(shown));
        runner.run(1000);
        return shown;
    }

    @Test
    public void earnTabShowsTheErrorAndOpensStoreOrderAndWithdraw() {
        HomeUI home = earnTab(true);
        assertTrue(AppRunner.texts(home).contains("接口不存在"));
        Activity store = open(home, R.id.tv_store_order, StoreOrderUI.class);
        assertTrue(AppRunner.texts(store).containsAll(java.util.Arrays.asList("存入订单", "全部", "待存入", "已存入", "失效")));
        ((ViewPager) store.findViewById(R.id.pager)).setCurrentItem(1);
        runner.run(1000);
        assertTrue(AppRunner.texts(store).contains("订单金额：59.9元"));
        // 提现: without an Alipay account (57502) the binding screen, with one the withdrawal
        home.findViewById(R.id.tv_alipay).performClick();
        assertTrue(runner.runUntil(BindAliPayUI.class, 3000) instanceof BindAliPayUI);
        JsonObject alipay = new JsonObject();
        alipay.addProperty("name", "小特");
        alipay.addProperty("account", "xiaote@example.com");
        TestApp.server.state().getAsJsonArray("users").get(0).getAsJsonObject().add("aliPayAccount", alipay);
        home.findViewById(R.id.tv_alipay).performClick();
        assertTrue(runner.runUntil(WithDrawAlipayUI.class, 3000) instanceof WithDrawAlipayUI);
    }

    @Test
    public void earnTabOpensMoneyDetailsAndFriends() {
        HomeUI home = earnTab(true);
        Activity details = open(home, R.id.tv_cumulationMoney, MoneyDetailUI.class);
        assertTrue(AppRunner.texts(details).containsAll(java.util.Arrays.asList("明细", "生钱明细", "存入金明细", "余额提现")));
        assertEquals(0, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
        details = open(home, R.id.tv_saveMoney, MoneyDetailUI.class);
        assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
        Activity platinum = open(home, R.id.tv_platinumMoney, FriendStoreMoneyUI.class);
        assertEquals("platinum", platinum.getIntent().getStringExtra("type"));
        Activity gold = open(home, R.id.tv_goldenMoney, FriendStoreMoneyUI.class);
        assertEquals("gold", gold.getIntent().getStringExtra("type"));
    }

    @Test
    public void loggedOutEarnTabOffersLogin() {
        HomeUI home = earnTab(false);
        assertTrue(AppRunner.texts(home).contains("接口不存在"));
        open(home, R.id.tv_login, LoginUI.class);
    }
}
