package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;
import com.jaltavo.xiaotemai.ui.activity.BargainDetailUI;
import com.jaltavo.xiaotemai.ui.activity.BargainUI;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.JumpPinDuoDuoUI;
import com.jaltavo.xiaotemai.ui.activity.RedBagUI;
import com.jaltavo.xiaotemai.ui.activity.StoreOrderUI;
import com.jaltavo.xiaotemai.util.PreferenceHelper;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;

/** Bargains (砍价拿红包) and red bags, from the routes the app's links use, logged in as the seed user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BargainTest {
    /**
     * A new runner for each test; null goes where AppStart passes the folder for screenshots.
     */
    @Rule
    public final AppRunner runner = new AppRunner(null);

    /**
     * Opens a route as a link would and returns the screen once it has had time to load; runUntil
     * waits up to 3 s for an activity of the wanted class, and the assert then fails naming the
     * route and whatever activity runUntil returned.
     */
    private Activity open(String route, Class<? extends Activity> screen) {
        // Logs in only when nobody is, so a test that saved a different user first
        // (aUserWithoutBargainsSeesEmptyLists) keeps that user.
        if (!UserPrefs.isLoggedIn()) {
            UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
        }
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class).setData(Uri.parse("xiaotemai://app/" + route)));
        Activity shown = runner.runUntil(screen::isInstance, 3000);
        assertTrue(route + " → " + shown, screen.isInstance(shown));
        // Another 1.5 s of run time so the screen's requests have answered before callers read its
        // texts.
        runner.run(1500);
        return shown;
    }

    /**
     * Joining with "|" lets one contains() check a sequence of neighbouring texts; a price such as
     * 79.00 appears as "79|.00" because it is split over two views.
     */
    private static String shown(Activity activity) {
        return String.join("|", AppRunner.texts(activity));
    }

    /**
     * The fragment's RecyclerView is reached through the PullToRefreshLayout that wraps it.
     */
    private static RecyclerView list(Fragment fragment) {
        return ((PullToRefreshLayout) fragment.getView().findViewById(R.id.ptrLayout)).getRecyclerView();
    }

    /** The view in the last dialog shown that has it. */
    private static View inDialog(int id) {
        // Walks from the newest dialog back and skips dismissed ones, so when dialogs stack the
        // top one holding the view wins; the AssertionError fails the test when none does.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    private static String dialogText(int id) {
        return ((TextView) inDialog(id)).getText().toString();
    }

    /** Clicks the view in the dialog, then lets the app answer. */
    private void click(int id) {
        // One second of run time lets the click's request reach the server and its answer update
        // the screen or open a dialog.
        inDialog(id).performClick();
        runner.run(1000);
    }

    /** What the app starts next (the item in Taobao, the PinDuoDuo jump, storing orders), taken without starting it. */
    private static Intent started() {
        // Waits up to 10 s for the app to ask for an activity, then takes that intent off
        // Robolectric's queue; each call consumes one started intent, so a second call needs a
        // second start.
        AppRunner.awaitStarted(10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the PinDuoDuo jump the app asked for with this goods and runs it until it loads the goods' page (the short URL, without WeChat). */
    private void loadsPinDuoDuoPage(String goodsNum) {
        // The intent must name JumpPinDuoDuoUI and carry the goods number as numIid before the
        // test starts it itself.
        Intent shop = started();
        assertEquals(JumpPinDuoDuoUI.class.getName(), shop.getComponent().getClassName());
        assertEquals(goodsNum, shop.getStringExtra("numIid"));
        WebView page = runner.start(shop).findViewById(R.id.wvWeb);
        // Waits up to 3 s for the web view's first load.
        runner.runUntil(activity -> shadowOf(page).getLastLoadedUrl() != null, 3000);
        assertEquals("https://p.pinduoduo.com/g" + goodsNum, shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Finds a bargain in the server's state by id with a linear scan and returns the live JSON
     * object, so addProperty on it changes what the server answers next; null when no bargain has
     * that id.
     */
    private static JsonObject bargain(String id) {
        for (JsonElement bargain : TestApp.server.state().getAsJsonArray("bargains")) {
            if (bargain.getAsJsonObject().get("id").getAsString().equals(id)) {
                return bargain.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void bargainGoodsWithTheRulesPageByPage() {
        // Twenty copies of the first goods, ids more0 to more19, make the list long enough to need
        // a second page.
        JsonArray goods = TestApp.server.state().getAsJsonArray("bargainGoods");
        for (int i = 0; i < 20; i++) {
            JsonObject more = goods.get(0).getAsJsonObject().deepCopy();
            more.addProperty("id", "more" + i);
            goods.add(more);
        }
        BargainUI home = (BargainUI) open("bargain", BargainUI.class);
        assertTrue(shown(home), shown(home).contains("砍价商品|我的砍价|规则|* 纯棉四件套|79|.00|已砍1.3万|10元券"));
        home.findViewById(R.id.ll_rule).performClick();
        assertEquals("砍价规则", dialogText(R.id.title));
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView goodsList = list(home.getSupportFragmentManager().getFragments().get(0));
        // After the first load the adapter holds 21 items; scrolling far past the end asks for the
        // next page, after which it holds 28.
        assertEquals(21, goodsList.getAdapter().getItemCount());
        goodsList.scrollBy(0, 100000);
        runner.run(1500);
        assertEquals(28, goodsList.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the list
        // goes back to the top before position 1 is tapped.
        goodsList.scrollToPosition(0);
        runner.run(500);
        goodsList.findViewHolderForAdapterPosition(1).itemView.performClick();
        BargainDetailUI detail = (BargainDetailUI) runner.runUntil(BargainDetailUI.class, 3000);
        // The tapped row's goods id reaches the detail as the goodsNum extra.
        assertEquals("b1", detail.getIntent().getStringExtra("goodsNum"));
    }

    @Test
    public void myBargainsByStateExchangedUsedAndUpdatedFromTheDetail() {
        // Pager item 1 is the 我的砍价 list.
        BargainUI home = (BargainUI) open("bargain", BargainUI.class);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        runner.run(500);
        String page = shown(home);
        assertTrue(page, page.contains("* 洗衣凝珠|券后价￥|24|.90|已砍0.00|兑换|继续砍价|* 纯棉四件套|券后价￥|79|.00|已砍6.50|兑换|继续砍价"
                + "|* 不锈钢保温杯|券后价￥|54|.00|已砍0.00|兑换|* 抽纸24包|现金红包￥8.00|到手价￥|28|.90|￥36.9|使用红包"
                + "|* 蓝牙耳机|现金红包￥15.00|已返现|* 儿童保温水壶|券后价￥|59|.00|商品已过期"));
        RecyclerView mine = list(home.getSupportFragmentManager().getFragments().get(1));
        // The exchange, confirmed in its dialog, turns 纯棉四件套 (cut by 6.50) into a 6.50 cash red
        // bag, so its 到手价 becomes 79.00 − 6.50 = 72.50.
        mine.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_exchange).performClick();
        click(R.id.btnConfirm);
        assertEquals("兑换成功", dialogText(R.id.confirm_title));
        assertTrue(shown(home).contains("* 纯棉四件套|现金红包￥6.50|到手价￥|72|.50|￥79|使用红包"));
        // 使用红包 → 如何存入订单, or 去使用 (below) opens the goods' shop
        mine.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_coupon_price).performClick();
        // The dialog's cancel-side button leads to storing an order, checked on the started intent
        // only.
        inDialog(R.id.btnCancelConfirm).performClick();
        assertEquals(StoreOrderUI.class.getName(), started().getComponent().getClassName());
        // 继续砍价 → the detail; its cut shows in the list
        assertTrue(runner.click("继续砍价"));
        // The detail opened by 继续砍价 is cut once; the list behind it then shows the new cut total.
        runner.runUntil(BargainDetailUI.class, 3000);
        runner.run(1500);
        assertTrue(runner.click("砍一刀"));
        runner.run(1500);
        // The amount is read from bargain a1 in the server state rather than written out, since
        // the server makes the cut.
        assertTrue(shown(home).contains("* 洗衣凝珠|券后价￥|24|.90|已砍" + bargain("a1").get("currCutPrice").getAsString() + "|兑换|继续砍价"));
        mine.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_coupon_price).performClick();
        // The same row's dialog, confirmed this time, asks for the PinDuoDuo jump with goods 5603.
        inDialog(R.id.btnConfirm).performClick();
        loadsPinDuoDuoPage("5603");
    }

    @Test
    public void detailShowsTheBargainAndASharedCutCutsIt() {
        // Goods b1's detail shows bargain a2, which has 3 of at most 5 cuts.
        Activity detail = open("bargainDetail?id=b1", BargainDetailUI.class);
        String page = shown(detail);
        assertTrue(page, page.contains("* 纯棉四件套|小特|商品剩余库存：120|已砍3刀|最高5刀|券后价￥|79|.00|分享给好友，再砍一刀|23|59|"));
        assertTrue(page, page.contains("已砍6.50|小特|自己砍了一刀|砍掉3.2元|小卖|帮砍了一刀|砍掉2.1元|点击展开|* 夏季薄款空调被|49|.90|10元券"));
        // 点击展开 reveals the remaining helpers and the button turns into 点击收起.
        assertTrue(runner.click("点击展开"));
        runner.run(100);
        assertTrue(shown(detail).contains("砍掉2.1元|小惠|帮砍了一刀|砍掉1.2元|点击收起"));
        // shared in WeChat, the share's cut is made
        runner.weChat(() -> assertTrue(runner.click("分享给好友，再砍一刀")), new SendMessageToWX.Resp());
        assertTrue(ShadowToast.showedToast("分享成功"));
        assertEquals(4, bargain("a2").get("currCutNum").getAsInt());
        assertTrue(shown(detail).contains("已砍4刀|最高5刀"));
        // The cut's own dialog opens with the amount taken.
        assertTrue(dialogText(R.id.tv_content).startsWith("砍掉"));
    }

    @Test
    public void redBagsByStateAndTheUnusedOneUsed() {
        // type=0 in the route opens the red-bag list; its texts include bags in all three states.
        RedBagUI bags = (RedBagUI) open("redBag?type=0", RedBagUI.class);
        String page = shown(bags);
        assertTrue(page, page.contains("未使用|已使用|已过期|¥|8.0|砍价红包|立即使用|有效期：2020.05.09 - 2099.12.31|购买抽纸24包并存入订单后返现|没有更多了"
                + "|¥|15.0|砍价红包|已使用|有效期：2020.04.24 - 2099.12.31|购买蓝牙耳机并存入订单后返现|没有更多了"
                + "|¥|5.0|砍价红包|已过期|有效期：2020.04.04 - 2020.04.11|购买儿童保温水壶并存入订单后返现"));
        // 立即使用 opens a dialog each time: its cancel-side button leads to storing an order, its
        // confirm button to the PinDuoDuo jump for goods 5603.
        assertTrue(runner.click("立即使用"));
        inDialog(R.id.btnCancelConfirm).performClick();
        assertEquals(StoreOrderUI.class.getName(), started().getComponent().getClassName());
        assertTrue(runner.click("立即使用"));
        inDialog(R.id.btnConfirm).performClick();
        loadsPinDuoDuoPage("5603");
    }

    @Test
    public void countdownEndExpiresTheBargainAndChangeOpensTheGoods() {
        // Bargain a1's start moves to 24 h minus 20 s ago (86,400,000 − 20,000 ms), so the
        // countdown has about 20 s left and already shows 00 hours and minutes.
        bargain("a1").addProperty("startTime", System.currentTimeMillis() - 24 * 3600000L + 20000);
        Activity detail = open("bargainDetail?id=b7", BargainDetailUI.class);
        assertTrue(shown(detail), shown(detail).contains("砍一刀|00|00|"));
        bargain("a1").addProperty("startTime", System.currentTimeMillis() - 24 * 3600000L); // the server's clock passes the end too
        // Up to 30 s for the countdown to reach zero and the button to become 换一个商品.
        runner.runUntil(activity -> shown(activity).contains("换一个商品"), 30000);
        assertTrue(shown(detail), shown(detail).contains("换一个商品|00|00|00"));
        assertTrue(runner.click("换一个商品"));
        BargainUI home = (BargainUI) runner.runUntil(BargainUI.class, 3000);
        // The goods list opens on its first pager item.
        assertEquals(0, home.currentItem());
    }

    @Test
    public void shareWithoutTheGoodsShareAsksForARefresh() {
        // In goods b7's detail the share fails with the 分享异常 toast, both from the cut dialog's
        // button and from the page's share button.
        Activity detail = open("bargainDetail?id=b7", BargainDetailUI.class);
        assertTrue(runner.click("砍一刀"));
        runner.run(1500);
        click(R.id.tv_next); // the cut's dialog: 分享给好友继续砍
        assertEquals("分享异常，请刷新页面后重试", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the second assertion see only the page button's toast.
        ShadowToast.reset();
        assertTrue(runner.click("分享给好友，再砍一刀"));
        assertEquals("分享异常，请刷新页面后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonFollowsTheBargainFromCutToExchangeToUse() {
        // A Taobao session set on AlibcLogin, so the app has a Taobao account when the red bag is
        // used; the last line clears it.
        Session taobao = new Session();
        taobao.nick = "淘宝小特";
        taobao.openId = "tb-open-1";
        AlibcLogin.getInstance().setAccount(taobao);
        PreferenceHelper.getInstance().putString("jumpMode", "1"); // the item page itself, not the server's link to it
        // Goods b6 has no bargain yet and allows a single cut.
        Activity detail = open("bargainDetail?id=b6", BargainDetailUI.class);
        // the first visit starts the bargain and offers its first cut; the one cut allowed takes all
        assertEquals("砍价开始", dialogText(R.id.title));
        assertTrue(shown(detail).contains("已砍0刀|最高1刀|券后价￥|79|.00|砍一刀|23|59"));
        // tv_next in the 砍价开始 dialog makes the cut; with one cut allowed the bargain is complete
        // and the button becomes 兑换红包.
        click(R.id.tv_next);
        assertTrue(shown(detail), shown(detail).contains("已砍1刀|最高1刀|券后价￥|79|.00|兑换红包|23|59"));
        assertTrue(runner.click("兑换红包"));
        click(R.id.btnConfirm);
        assertEquals("兑换成功", dialogText(R.id.confirm_title));
        // A 6.00 red bag off 79.00 gives the 73.00 到手价.
        assertTrue(shown(detail), shown(detail).contains("现金红包¥6.00|￥79|到手价￥|73|.00|使用红包|00|00|00"));
        assertTrue(runner.click("使用红包"));
        inDialog(R.id.btnConfirm).performClick();
        // With jumpMode 1 the started intent carries goods 5606's item page as its data.
        assertEquals("https://h5.m.taobao.com/awp/core/detail.htm?id=5606", started().getDataString());
        AlibcLogin.getInstance().setAccount(null);
    }

    @Test
    public void aUserWithoutBargainsSeesEmptyLists() {
        // The second server user gets a token and a set password so it can be saved as logged in;
        // open() then keeps it instead of the seed user.
        JsonObject user = TestApp.server.state().getAsJsonArray("users").get(1).getAsJsonObject();
        user.addProperty("token", "seed-token-2");
        user.addProperty("isSetPwd", 1);
        UserPrefs.saveUserInfo(new Gson().fromJson(user, UserInfoRet.class));
        Activity bags = open("redBag?type=0", RedBagUI.class);
        assertTrue(shown(bags), shown(bags).contains("您还没有红包哦~"));
        BargainUI home = (BargainUI) open("bargain", BargainUI.class);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        runner.run(500);
        assertTrue(shown(home), shown(home).contains("暂无砍价商品~"));
    }
}
