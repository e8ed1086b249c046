/*
 * Checks HomeUI's 生钱 tab and the screens it opens (money details, friends' money, the invite rank
 * and the daily share) for the seed user, plus the logged-out tab and a new user's gift. earnTab,
 * open and shows are static and take the runner as a parameter; the instance helpers wrap them
 * with this class's runner. Shares go through runner.weChat wrapped by sharing(), which waits for
 * the intent sent to WeChat and keeps it in sent for asserts on its extras. Some tests change the
 * server state (members, everyDayShare, the user's isNew) to reach empty or ended cases.
 */
package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.customview.CircleProgress;
import com.jaltavo.xiaotemai.customview.LoadingLayout;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;
import com.jaltavo.xiaotemai.ui.activity.BindAliPayUI;
import com.jaltavo.xiaotemai.ui.activity.DailyCollarUI;
import com.jaltavo.xiaotemai.ui.activity.EmployeeUI;
import com.jaltavo.xiaotemai.ui.activity.FeedBackUI;
import com.jaltavo.xiaotemai.ui.activity.FriendStoreMoneyUI;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.MoneyDetailUI;
import com.jaltavo.xiaotemai.ui.activity.StoreOrderUI;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 生钱 tab and the money screens behind it, against the seed user's money, records and friends. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * A new runner for each test; null goes where AppStart passes the folder for screenshots.
     */
    @Rule
    public final AppRunner runner = new AppRunner(null);

    /** The request a share sent WeChat. */
    private Intent sent;

    /**
     * The seed user's JSON from SettingsTest; newUserGetsTheGiftOnce sets isNew on it before
     * logging in and later reads giftReceived from it.
     */
    static JsonObject seedUser() {
        return SettingsTest.seedUser();
    }

    /**
     * Saves the seed user only when loggedIn is true, then starts HomeUI, taps 生钱 and gives the
     * tab 2 s to load before checking it is selected.
     */
    static HomeUI earnTab(AppRunner runner, boolean loggedIn) {
        if (loggedIn) {
            UserPrefs.saveUserInfo(new Gson().fromJson(seedUser(), UserInfoRet.class));
        }
        HomeUI home = (HomeUI) runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class));
        assertTrue(runner.click("生钱"));
        runner.run(2000);
        assertTrue(home.findViewById(R.id.tab_earn).isSelected());
        return home;
    }

    static Activity open(AppRunner runner, Activity from, int id, Class<? extends Activity> screen) {
        from.findViewById(id).performClick();
        // The front activity just after the click, before any time runs; the wait needs a
        // different activity of the wanted class.
        Activity before = runner.run(0);
        Activity shown = runner.runUntil(activity -> activity != before && screen.isInstance(activity), 3000);
        assertTrue(screen.getSimpleName(), screen.isInstance(shown));
        // One more second for the new screen's requests.
        runner.run(1000);
        return shown;
    }

    private Activity open(HomeUI home, int id, Class<? extends Activity> screen) {
        return open(runner, home, id, screen);
    }

    /** The earn tab's active banner at index i, tapped. */
    private Activity banner(HomeUI home, int i, Class<? extends Activity> screen) {
        ((RecyclerView) home.findViewById(R.id.rv_banner)).getChildAt(i).findViewById(R.id.sdv_main).performClick();
        // Up to 3 s for a banner's screen to come to the front.
        Activity shown = runner.runUntil(screen, 3000);
        assertTrue(screen.getSimpleName(), screen.isInstance(shown));
        runner.run(1000);
        return shown;
    }

    /** The tap that shares: the app fetches the share's picture, then sends WeChat its request, kept in sent. */
    private Runnable sharing(Runnable tap) {
        // This is the tap runner.weChat runs; awaitStarted waits up to 30 s because the picture is
        // fetched before the request goes out.
        return () -> {
            tap.run();
            sent = AppRunner.awaitStarted(30000);
        };
    }

    /** Asserts the screen shows each text, once the server's answers have come, which a loaded machine may take a few seconds to give. */
    static void shows(AppRunner runner, Activity activity, String... expected) {
        List<String> wanted = Arrays.asList(expected);
        // Waits up to 5 s for every expected text, then asserts with the whole text list as
        // message so a failure shows what was on screen.
        runner.runUntil(front -> AppRunner.texts(activity).containsAll(wanted), 5000);
        List<String> texts = AppRunner.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(wanted));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void earnTabShowsMyMoneyAndOpensItsScreens() {
        HomeUI home = earnTab(runner, true);
        // Up to 10 s for the balance, which shows the money has loaded.
        runner.runUntil(activity -> AppRunner.texts(activity).contains("可提现余额:128.5元"), 10000);
        shows(runner, home, "0.52", "145.5", "2.2", "3.5", "12.0", "可提现余额:128.5元", "热门活动", "新手必看");
        // The circle shows 6.5, compared within 0.001.
        assertEquals(6.5f, ((CircleProgress) home.findViewById(R.id.circle)).getValue(), 0.001f);
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rv_banner)).getAdapter().getItemCount());
        // 重新加载 asks for the money again, in the tab's own loading frame
        LoadingLayout loading = home.findViewById(R.id.loading_frame);
        // The reload button turns the tab's loading frame on at once; it hides again when the
        // money comes back.
        loading.getReloadButton().performClick();
        assertTrue(loading.isLoading());
        runner.runUntil(activity -> !loading.isShown(), 5000);
        assertFalse(loading.isShown());
        // the welcome, once
        Dialog welcome = ShadowDialog.getLatestDialog();
        // The welcome dialog's 我知道了 clears the new-guide flag.
        assertEquals("我知道了", text(welcome, R.id.btnConfirm));
        welcome.findViewById(R.id.btnConfirm).performClick();
        assertFalse(UserPrefs.isNewGuide());

        Activity store = open(home, R.id.tv_store_order, StoreOrderUI.class);
        assertTrue(AppRunner.texts(store).contains("存入订单"));
        // Today's and total money open the details on pager item 0, saved money on item 1.
        assertEquals(0, ((ViewPager) open(home, R.id.tv_today_money, MoneyDetailUI.class).findViewById(R.id.pager)).getCurrentItem());
        assertEquals(0, ((ViewPager) open(home, R.id.tv_cumulationMoney, MoneyDetailUI.class).findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, ((ViewPager) open(home, R.id.tv_saveMoney, MoneyDetailUI.class).findViewById(R.id.pager)).getCurrentItem());
        // Platinum and gold money open the same screen with the type extra platinum or gold.
        assertEquals("platinum", open(home, R.id.tv_platinumMoney, FriendStoreMoneyUI.class).getIntent().getStringExtra("type"));
        assertEquals("gold", open(home, R.id.tv_goldenMoney, FriendStoreMoneyUI.class).getIntent().getStringExtra("type"));
        open(home, R.id.sdv_contact, FeedBackUI.class);
        banner(home, 0, EmployeeUI.class);
        banner(home, 1, DailyCollarUI.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loggedOutEarnTabOffersLoginAndTheGift() {
        // Logged out, the head area is hidden and 立即登录 shows.
        HomeUI home = earnTab(runner, false);
        shows(runner, home, "立即登录");
        assertFalse(home.findViewById(R.id.ll_head).isShown());
        // the gift is had by logging in
        runner.runUntil(activity -> ShadowDialog.getLatestDialog() != null, 60000);
        Dialog gift = ShadowDialog.getLatestDialog();
        // Tapping redeem closes the gift and asks for login.
        gift.findViewById(R.id.iv_redeem_code).performClick();
        assertFalse(gift.isShowing());
        assertTrue(runner.runUntil(LoginUI.class, 3000) instanceof LoginUI);
        open(home, R.id.tv_login, LoginUI.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newUserGetsTheGiftOnce() {
        // isNew = 1 makes the seed user new, so the tab shows the welcome first and then the gift.
        seedUser().addProperty("isNew", 1);
        HomeUI home = earnTab(runner, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // Waits for the gift dialog, the one holding iv_redeem_code.
        runner.runUntil(activity -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_redeem_code) != null, 60000);
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        // Showing the gift marks it received on the server.
        assertTrue(seedUser().get("giftReceived").getAsBoolean());
        gift.findViewById(R.id.iv_cancel).performClick();
        runner.run(1000);
        assertTrue(home.findViewById(R.id.tab_earn).isSelected());
        // once had, the gift is not offered again
        ShadowDialog.reset();
        earnTab(runner, true);
        runner.run(20000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moneyDetailsShowEachTabsRecords() {
        HomeUI home = earnTab(runner, true);
        Activity details = open(home, R.id.tv_today_money, MoneyDetailUI.class);
        // Tab 0 lists money made, tab 1 the deposits and friends' rewards, tab 2 the withdrawals.
        shows(runner, details, "明细", "生钱明细", "存入金明细", "余额提现",
                "2.2", "存入金每天为你生钱", "好友收益", "1.20");
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
        runner.run(500);
        shows(runner, details, "145.50", "130.00", "3.50", "12.00", "存入金越多，每天生钱越多", "铂金好友小雨存入奖励", "+3.50元");
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(2);
        runner.run(500);
        shows(runner, details, "128.5", "提现失败", "-15.00");
        // a failed withdrawal's details, and customer service from there
        runner.click("失败详情");
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("支付宝帐号与姓名不符", text(failed, R.id.confirm_msg));
        failed.findViewById(R.id.btnConfirm).performClick();
        assertTrue(runner.runUntil(FeedBackUI.class, 3000) instanceof FeedBackUI);
        // 提现 without an Alipay account asks for one
        open(runner, details, R.id.tv_withdraw, BindAliPayUI.class);
    }

    @Test
    public void goldFriendsShowTheirMoneyAndAreInvited() {
        HomeUI home = earnTab(runner, true);
        Activity gold = open(home, R.id.tv_goldenMoney, FriendStoreMoneyUI.class);
        // The totals and names come from the seed user's two gold friends in the server state.
        shows(runner, gold, "黄金好友", "黄金好友帮你存了12.0元，再邀请可得24.0元", "12.0",
                "奖励明细", "黄金好友 2", "黄金好友阿青存入奖励", "+12.00", "阿青", "12.00", "阿明", "规则");
        gold.findViewById(R.id.iv_rules).performClick();
        assertEquals("黄金好友规则", text(ShadowDialog.getLatestDialog(), R.id.title));
        // The rules dialog must show a close image.
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.close)).getDrawable());
        runner.weChat(sharing(() -> gold.findViewById(R.id.tv_invite).performClick()), new SendMessageToWX.Resp());
        // The shared mini-program path carries the seed user's id 10001 as inviter.
        assertEquals("pages/index?inviter=10001", sent.getStringExtra("_wxminiprogram_path"));
        assertEquals("一起来小特卖存钱", sent.getStringExtra("_wxobject_title"));
    }

    @Test
    public void inviteRankPagesFriendsAndShares() {
        HomeUI home = earnTab(runner, true);
        EmployeeUI rank = (EmployeeUI) banner(home, 0, EmployeeUI.class);
        shows(runner, rank, "拉好友帮我打工", "成功邀请2位好友，帮我存入15.5元", "2024.01.01 - 至今", "大壮", "2000.00");
        // the loading layer is not left over the list
        assertFalse(rank.findViewById(R.id.loading_frame).isShown());
        // the last page: the 11th and 12th richest, and no more
        PullToRefreshLayout list = rank.findViewById(R.id.ptrLayout);
        // Each scroll to the end loads one more page, and the second reaches the last, so
        // pageIndex stops at 2.
        list.getRecyclerView().scrollBy(0, 100000);
        runner.run(1000);
        list.getRecyclerView().scrollBy(0, 100000);
        runner.run(1000);
        assertFalse(list.getHaveMore());
        assertEquals(2, list.getPageIndex());
        shows(runner, rank, "12", "阿珍", "没有更多了");
        // Back to the top before switching ranks.
        list.getRecyclerView().scrollToPosition(0);
        runner.run(100);

        // The friends' rank lists only the seed user's invited friends, so 大壮 is absent.
        rank.findViewById(R.id.ll_employee_friend).performClick();
        runner.run(1000);
        shows(runner, rank, "阿青", "860.00", "阿明");
        assertFalse(AppRunner.texts(rank).contains("大壮"));
        // without friends the friends' rank answers 55001: an empty rank
        for (JsonElement member : TestApp.server.state().getAsJsonArray("members")) {
            // Emptying every member's inviterId leaves the seed user with no friends.
            member.getAsJsonObject().addProperty("inviterId", "");
        }
        // Switching to the all rank and back makes the friends' rank load again.
        rank.findViewById(R.id.ll_employee_all).performClick();
        runner.run(1000);
        rank.findViewById(R.id.ll_employee_friend).performClick();
        runner.run(1000);
        shows(runner, rank, "暂无数据");
        assertFalse(AppRunner.texts(rank).contains("阿青"));

        runner.weChat(sharing(() -> rank.findViewById(R.id.tv_share).performClick()), new SendMessageToWX.Resp());
        runner.run(1000);
        assertEquals("帮我打工，一起存钱", sent.getStringExtra("_wxobject_title"));
        assertTrue(ShadowToast.showedToast("分享成功"));
        // After the share succeeds the server counts one share today for user 10001.
        assertEquals(1, TestApp.server.state().getAsJsonObject("everyDayShare").getAsJsonObject("shares").get("10001").getAsInt());
    }

    @Test
    public void dailyShareIsRewardedUntilTheActivityEnds() {
        HomeUI home = earnTab(runner, true);
        DailyCollarUI daily = (DailyCollarUI) banner(home, 1, DailyCollarUI.class);
        shows(runner, daily, "每天分享领现金", "分享毅力榜单，最长分享30天", "阿青", "90次分享");
        assertFalse(daily.findViewById(R.id.loading_frame).isShown());
        // ll_full_marks_container switches to yesterday's full-marks list.
        daily.findViewById(R.id.ll_full_marks_container).performClick();
        runner.run(1000);
        shows(runner, daily, "昨日满分榜单，共1位", "大壮", "3次分享");

        runner.weChat(sharing(() -> daily.findViewById(R.id.tv_share).performClick()), new SendMessageToWX.Resp());
        runner.run(1000);
        assertEquals("pages/daily?inviter=10001", sent.getStringExtra("_wxminiprogram_path"));
        Dialog result = ShadowDialog.getLatestDialog();
        // The day's first share earns 0.30.
        assertEquals("获得0.30元", text(result, R.id.title));
        assertEquals("今天第1次分享，获得0.30元", text(result, R.id.content));
        // the activity over: the ended dialog
        TestApp.server.state().getAsJsonObject("everyDayShare").addProperty("endTime", "2020-01-01 00:00:00");
        runner.weChat(sharing(() -> result.findViewById(R.id.btnConfirm).performClick()), new SendMessageToWX.Resp());
        runner.run(1000);
        assertEquals("今天的活动已结束", text(ShadowDialog.getLatestDialog(), R.id.title));
    }
}
