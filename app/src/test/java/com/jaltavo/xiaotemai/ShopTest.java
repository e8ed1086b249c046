package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.jaltavo.xiaotemai.bean.GoodsRet;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;
import com.jaltavo.xiaotemai.ui.activity.GoodsDetailUI;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.JumpPinDuoDuoUI;
import com.jaltavo.xiaotemai.ui.activity.MsgCenterUI;
import com.jaltavo.xiaotemai.ui.activity.PddChannelListUI;
import com.jaltavo.xiaotemai.ui.activity.PingDuoDuoListUI;
import com.jaltavo.xiaotemai.ui.activity.SearchPinDuoDuoUI;
import com.jaltavo.xiaotemai.ui.activity.SearchUI;
import com.jaltavo.xiaotemai.ui.activity.SearchWebUI;
import com.jaltavo.xiaotemai.ui.activity.TbCheapListUI;
import com.jaltavo.xiaotemai.ui.category.ChoiceCategoryFragment;
import com.jaltavo.xiaotemai.ui.category.GoodsCategoryFragment;
import com.jaltavo.xiaotemai.ui.category.CheapCategoryFragment;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 省钱 tab and the shopping screens behind it, logged in as the seed user, with a Taobao account to sign in with. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);

    @Before
    public void logIn() {
        // The seed user is saved before any screen starts, so every screen a test opens finds a
        // logged-in user.
        UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
        // AlibcLogin is a singleton, so a test that needs no Taobao sign-in must call
        // taobao(false) itself.
        taobao(true);
    }

    @After
    public void signOutOfTaobao() {
        // The account and session are cleared after each test so the singleton carries neither
        // into the next one.
        taobao(false);
    }

    /** Whether the Baichuan stand-in has a Taobao account to sign in with; none also ends the session. */
    static void taobao(boolean account) {
        Session session = new Session();
        session.nick = "淘宝小特";
        // A null account leaves Taobao nothing to sign in with.
        AlibcLogin.getInstance().setAccount(account ? session : null);
        if (!account) {
            // setAccount alone leaves an open session in place, so the private field is cleared by
            // reflection. Its name must match the field in AlibcLogin.
            ReflectionHelpers.setField(AlibcLogin.getInstance(), "session", null);
        }
    }

    /** The app opened with a xiaotemai:// link: the home screen hands it to the router. */
    private Activity open(String route, Class<? extends Activity> screen) {
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class).setData(Uri.parse("xiaotemai://app/" + route)));
        Activity shown = runner.runUntil(screen, 3000);
        // The route is the failure message, so a wrong screen names the link that led to it.
        assertTrue(route, screen.isInstance(shown));
        // The screen gets 500 ms of app time for its first answers before the caller looks at it.
        runner.run(500);
        return shown;
    }

    /** Runs app time until the app starts a screen of another app (Taobao, the browser, WeChat), without starting it; its intent. */
    static Intent runUntilOutside() throws InterruptedException {
        Intent next = AppRunner.awaitStarted(5000);
        // Only a start with no component, or one whose component is in another package, counts as
        // leaving the app. A screen of the app's own fails here.
        assertTrue(String.valueOf(next), next != null && (next.getComponent() == null
                || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())));
        return next;
    }

    /** The page the app hands to Taobao or the browser. */
    static String viewed() throws InterruptedException {
        assertEquals(Intent.ACTION_VIEW, runUntilOutside().getAction());
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call reads the
        // next start and not the same one again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    /** Whether a shown text ends with this (goods titles start with their platform's icon). */
    static boolean shows(Activity activity, String text) {
        // endsWith also matches any longer text with the same ending, so the texts looked for must
        // end no other shown text.
        return AppRunner.texts(activity).stream().anyMatch(shown -> shown.endsWith(text));
    }

    /** Taps the shown row or item that holds this text. */
    static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The first view in tree order whose text contains this wins, so the text must be unique
        // among the shown views.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.isEmpty() ? null : found.get(0);
        // The text view in a row usually has no listener of its own, so the click goes to the
        // nearest ancestor that has one.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // performClick is true only when a listener ran, so a row with nothing to click fails with
        // its text.
        assertTrue(text, view != null && view.performClick());
    }

    /** The goods list of the screen's first category page of this type. */
    private static PullToRefreshLayout list(Activity screen, Class<? extends Fragment> page) {
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            // A page whose view is not made yet is passed over. The first page in the fragment
            // manager's order is the one used.
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.ptrLayout);
            }
        }
        // Null while no such page has a view; titles() takes that as no goods, so waiting
        // predicates don't throw.
        return null;
    }

    private static List<String> titles(PullToRefreshLayout list) {
        // A list without an adapter counts as empty instead of failing mid-wait.
        List<?> items = list == null || list.getAdapter() == null ? new ArrayList<>() : list.getAdapter().getData();
        // Banners, grids and pictures are dropped, so only goods rows are counted.
        return items.stream().filter(item -> item instanceof GoodsRet.RecordsBean)
                .map(item -> ((GoodsRet.RecordsBean) item).getTitle()).collect(Collectors.toList());
    }

    /** The 省钱 tab, once its first category (精选) shows goods. */
    private HomeUI saveMoneyTab() {
        HomeUI home = (HomeUI) runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class));
        assertTrue(runner.click("省钱"));
        // The tab counts as shown only once the 精选 page holds goods; without this the tests would
        // read an empty list.
        runner.runUntil(activity -> !titles(list(home, ChoiceCategoryFragment.class)).isEmpty(), 5000);
        return home;
    }

    @Test
    public void saveMoneyTabAndItsMessageCenter() {
        HomeUI home = saveMoneyTab();
        List<String> tabsAndGrid = Arrays.asList("精选", "女装", "9.9包邮", "拼多多");
        // Waited for, because the tabs and the grid can arrive after the first goods.
        runner.runUntil(activity -> AppRunner.texts(home).containsAll(tabsAndGrid), 5000);
        assertTrue(home.findViewById(R.id.tab_save).isSelected());
        assertTrue(home.findViewById(R.id.et_search).isShown());
        // the search hint from the hot words, the category tabs, and the first category's page
        assertEquals("宝贝名称/关键词（如：连衣裙）", ((TextView) home.findViewById(R.id.et_search)).getHint().toString());
        assertTrue(AppRunner.texts(home).containsAll(tabsAndGrid));
        home.findViewById(R.id.rl_msg).performClick();
        Activity msg = runner.runUntil(MsgCenterUI.class, 3000);
        assertTrue(msg instanceof MsgCenterUI);
        runner.run(1000);
        assertTrue(AppRunner.texts(msg).contains("消息中心"));
        assertTrue(AppRunner.texts(msg).contains("您有一个新人红包待使用"));
    }

    @Test
    public void choiceShowsBannerGridsPicturesAndGoodsPageByPage() throws InterruptedException {
        HomeUI home = saveMoneyTab();
        PullToRefreshLayout choice = list(home, ChoiceCategoryFragment.class);
        // the banner, the icon grid, the two pictures of "choiceSaveMoney", the rectangle grid, the goods' title picture, then a page of goods
        List<Integer> types = ((List<?>) choice.getAdapter().getData()).stream()
                .map(item -> ((MultiItemEntity) item).getItemType()).collect(Collectors.toList());
        assertEquals(Arrays.asList(1, 2, 3, 3, 5, 3), types.subList(0, 6));
        // 20 is one full page of goods.
        assertEquals(20, titles(choice).size());
        // a banner and a grid item go through the router
        ViewGroup banner = home.findViewById(R.id.banner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(runner.runUntil(TbCheapListUI.class, 3000) instanceof TbCheapListUI);
        tap(home, "拼多多");
        assertTrue(runner.runUntil(PingDuoDuoListUI.class, 3000) instanceof PingDuoDuoListUI);
        // a goods row: its price after the coupon, the coupon, the price before, sales and 存 amount; Taobao goods open their detail;
        // the rectangle grid above shows each picture's word
        RecyclerView rows = choice.getRecyclerView();
        // Positions 0 to 5 hold the six header items, so position 6 is the first goods row.
        rows.scrollToPosition(6);
        runner.run(300);
        // The price after the coupon shows in two parts: ￥89.00 less the 20元 coupon gives "69" and
        // ".00".
        MoneyTest.shows(runner, home, "69", ".00", "20元", "￥89.00", "已售1.2万件", "存入金+3.45", "今日爆款", "品牌清仓");
        tap(home, "夏季碎花连衣裙");
        assertTrue(runner.runUntil(GoodsDetailUI.class, 3000) instanceof GoodsDetailUI);
        // the next page at the end of the list, the last one: 22 goods of both platforms in all
        for (int i = 0; i < 5; i++) {
            // Each scroll overshoots to the end and asks for the next page. Five rounds of 500 ms
            // let every page arrive.
            rows.scrollBy(0, 100000);
            runner.run(500);
        }
        // 20 goods on page 1 and 2 on page 2 make the 22.
        assertEquals(22, titles(choice).size());
        assertEquals(2, choice.getPageIndex());
        assertTrue(shows(home, "没有更多了"));
        // PinDuoDuo goods open in PinDuoDuo
        tap(home, "加厚垃圾袋100只");
        assertTrue(runner.runUntil(JumpPinDuoDuoUI.class, 3000) instanceof JumpPinDuoDuoUI);
    }

    @Test
    public void otherCategoriesFollowTheSortBar() {
        HomeUI home = saveMoneyTab();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // Waits until the category's four goods have come.
        runner.runUntil(activity -> titles(list(home, GoodsCategoryFragment.class)).size() == 4, 3000);
        PullToRefreshLayout women = list(home, GoodsCategoryFragment.class);
        assertEquals(Arrays.asList("夏季碎花连衣裙", "雪纺长款连衣裙", "纯棉印花T恤女", "高腰阔腿牛仔裤"), titles(women));
        // 价格 asks for the lowest price first, again for the highest
        View price = ((View) women.getParent()).findViewById(R.id.ll_type_price);
        price.performClick();
        // The old order stays shown until the answer comes, so the wait is on the first title
        // changing.
        runner.runUntil(activity -> titles(women).get(0).equals("纯棉印花T恤女"), 3000);
        assertEquals(Arrays.asList("纯棉印花T恤女", "夏季碎花连衣裙", "高腰阔腿牛仔裤", "雪纺长款连衣裙"), titles(women));
        price.performClick();
        runner.runUntil(activity -> titles(women).get(0).equals("雪纺长款连衣裙"), 3000);
        assertEquals(Arrays.asList("雪纺长款连衣裙", "高腰阔腿牛仔裤", "夏季碎花连衣裙", "纯棉印花T恤女"), titles(women));
    }

    @Test
    public void cheapShopSearchesTaobao() throws InterruptedException {
        Activity shop = open("nineNineTbShop", TbCheapListUI.class);
        // the 9.9 shop's category shows its own goods
        assertTrue(shows(runner.runUntil(activity -> shows(activity, "纯棉短袖T恤"), 3000), "纯棉短袖T恤"));
        shop.findViewById(R.id.ll_search_layout).performClick();
        Activity search = runner.runUntil(SearchUI.class, 3000);
        assertTrue(search instanceof SearchUI);
        ((EditText) search.findViewById(R.id.edittext)).setText("连衣裙");
        assertTrue(runner.click("搜索"));
        Activity web = runner.runUntil(SearchWebUI.class, 3000);
        assertTrue(web instanceof SearchWebUI);
        // The keyword is percent-encoded as UTF-8 and followed by the user's pid.
        assertEquals("https://ai.m.taobao.com/search.html?q=%E8%BF%9E%E8%A1%A3%E8%A3%99&pid=" + UserPrefs.getTaokePid(),
                web.getIntent().getStringExtra("url"));
        // its goods open on Taobao: the server has no coupon link for it, so the item's own page
        tap(shop, "纯棉短袖T恤");
        assertEquals("https://h5.m.taobao.com/awp/core/detail.htm?id=5551", viewed());
    }

    @Test
    public void pinDuoDuoHomeChannelAndSearchWithoutWeChat() throws InterruptedException {
        Activity home = open("pinduoduo", PingDuoDuoListUI.class);
        // Waits until the first category's three goods have come.
        runner.runUntil(activity -> titles(list(home, GoodsCategoryFragment.class)).size() == 3, 5000);
        // the hint from the hot words, its grid, its categories, the first category's goods
        assertEquals("宝贝名称/关键词（如：连衣裙）", ((TextView) home.findViewById(R.id.et_search)).getHint().toString());
        MoneyTest.shows(runner, home, "拼多多", "1.9包邮", "今日爆款", "品牌清仓", "热销", "食品");
        assertEquals(Arrays.asList("一字拖鞋情侣款", "收纳箱三件套", "加厚垃圾袋100只"), titles(list(home, GoodsCategoryFragment.class)));
        tap(home, "今日爆款");
        // The channel screen is found by its goods rather than by its class, so the wait also
        // covers its list loading.
        Activity channel = runner.runUntil(activity -> titles(list(activity, CheapCategoryFragment.class)).size() == 3, 5000);
        assertTrue(channel instanceof PddChannelListUI);
        assertEquals(Arrays.asList("一字拖鞋情侣款", "四川丑橘5斤装", "收纳箱三件套"), titles(list(channel, CheapCategoryFragment.class)));
        channel.findViewById(R.id.ll_search_layout).performClick();
        Activity search = runner.runUntil(SearchPinDuoDuoUI.class, 3000);
        assertTrue(search instanceof SearchPinDuoDuoUI);
        EditText box = search.findViewById(R.id.edittext);
        box.setText("收纳");
        assertTrue(runner.click("搜索"));
        runner.runUntil(activity -> titles(search.findViewById(R.id.ptrLayout)).equals(Arrays.asList("收纳箱三件套")), 3000);
        // the keyboard's search key searches too
        box.setText("拖鞋");
        // This goes through the editor action listener, not the 搜索 button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runner.runUntil(activity -> titles(search.findViewById(R.id.ptrLayout)).equals(Arrays.asList("一字拖鞋情侣款")), 3000);
        assertEquals(Arrays.asList("一字拖鞋情侣款"), titles(search.findViewById(R.id.ptrLayout)));
        // The newest search comes first in the history.
        assertEquals("拖鞋", ((TextView) ((ViewGroup) search.findViewById(R.id.flow_history)).getChildAt(0)).getText().toString());
        // without WeChat the goods' mobile page opens in the WebView
        tap(search, "一字拖鞋情侣款");
        Activity jump = runner.runUntil(JumpPinDuoDuoUI.class, 3000);
        assertTrue(jump instanceof JumpPinDuoDuoUI);
        runner.run(1000);
        assertEquals("https://p.pinduoduo.com/g900001", shadowOf((WebView) jump.findViewById(R.id.wvWeb)).getLastLoadedUrl());
    }

    @Test
    public void pinDuoDuoGoodsOpenTheMiniProgramWithWeChat() {
        // WeChat must be installed before the screen opens, as the jump page is chosen when the
        // goods are tapped.
        AppRunner.installWeChat();
        Activity channel = open("channelPddShop?type=2", PddChannelListUI.class);
        runner.runUntil(activity -> shows(channel, "手撕面包整箱"), 3000);
        tap(channel, "手撕面包整箱");
        Activity jump = runner.runUntil(JumpPinDuoDuoUI.class, 3000);
        assertTrue(jump instanceof JumpPinDuoDuoUI);
        runner.run(1000);
        WebView page = jump.findViewById(R.id.wvWeb);
        assertEquals("https://mobile.yangkeduo.com/app.html?launch_wx=1&goods_id=900004", shadowOf(page).getLastLoadedUrl());
        // A dialog stays up while the page hands over.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the page hands over to WeChat
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/business/?t=pdd"));
        assertEquals("weixin://dl/business/?t=pdd", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void goodsDetailBuysTellsHowToSaveAndSharesThroughWeChat() throws Exception {
        Activity detail = open("goodesDetail?id=1001", GoodsDetailUI.class);
        // the header, its two pictures, its coupon
        MoneyTest.shows(runner, detail, "商品详情", "立即购买", "存钱说明", "1.5");
        // The header and its two pictures.
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rv_detail)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_coupon_container).getVisibility());
        // Goods with a coupon buy through tv_goods_buy, so the plain buy button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_buy).getVisibility());
        assertEquals("20.0", ((TextView) detail.findViewById(R.id.tv_coupon_price)).getText().toString());
        assertEquals("2020.06.01 - 2099.12.31", ((TextView) detail.findViewById(R.id.tv_coupon_duration)).getText().toString());
        // 存: how saving works
        detail.findViewById(R.id.tv_goods_save).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("通过小特卖购买，确认收货后商品的存入金存进你的账户", ((TextView) notice.findViewById(R.id.content)).getText().toString());
        notice.dismiss();
        // buy: the coupon's high-commission link, through the jump page
        detail.findViewById(R.id.tv_goods_buy).performClick();
        // The backurl is percent-encoded as UTF-8, so the expected link must be built the same
        // way.
        assertEquals("https://jump.example/taobao?backurl=" + URLEncoder.encode("https://uland.taobao.com/coupon/edetail?itemId=600001&pid=mm_0_0_0", "UTF-8"), viewed());
        // 赚: the mini-program share; WeChat's answer counts the share
        detail.findViewById(R.id.tv_goods_earn).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("分享给好友，每次赚0.5元", ((TextView) share.findViewById(R.id.title)).getText().toString());
        assertEquals("前3次分享每次得0.5元存入金", ((TextView) share.findViewById(R.id.tv_content)).getText().toString());
        // A Resp left as made carries errCode 0, the SDK's success code, so the share counts.
        runner.weChat(() -> share.findViewById(R.id.iv_share).performClick(), new SendMessageToWX.Resp());
        runner.runUntil(activity -> ShadowToast.showedToast("分享成功，存入金+0.5元"), 3000);
        assertTrue(ShadowToast.showedToast("分享成功，存入金+0.5元"));
        // The server keeps share counts by goods key; one share is recorded.
        assertEquals(1, TestApp.server.state().getAsJsonObject("goodsShares").get("10001").getAsInt());
    }

    @Test
    public void taobaoOpensItemsCartAndOrders() throws InterruptedException {
        Activity detail = open("goodesDetail?id=1002", GoodsDetailUI.class);
        // without a coupon: the buy button (once the goods have come); Taobao must sign in first
        runner.runUntil(activity -> activity.findViewById(R.id.rl_coupon_container).getVisibility() == View.GONE, 3000);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_coupon_container).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_buy).getVisibility());
        taobao(false);
        detail.findViewById(R.id.tv_buy).performClick();
        runner.run(500);
        // With no account the sign-in fails with a toast and no page is opened.
        assertTrue(ShadowToast.showedToast("授权失败,请重试"));
        taobao(true);
        detail.findViewById(R.id.tv_buy).performClick();
        assertEquals("https://h5.m.taobao.com/awp/core/detail.htm?id=600002", viewed());
        // the start's search mode other than "0" opens even goods with a coupon on their own page
        UserPrefs.setSearchMode("1");
        open("goodesDetail?id=1001", GoodsDetailUI.class);
        // The earlier detail screen is still in the stack, so it is excluded and the new one is
        // clicked.
        runner.runUntil(activity -> activity != detail && shows(activity, "存钱说明"), 3000).findViewById(R.id.tv_goods_buy).performClick();
        assertEquals("https://h5.m.taobao.com/awp/core/detail.htm?id=600001", viewed());
        // The cart and order routes go straight to Taobao pages without a screen of the app.
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class).setData(Uri.parse("xiaotemai://app/shopCart")));
        assertEquals("https://h5.m.taobao.com/mlapp/cart.html", viewed());
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class).setData(Uri.parse("xiaotemai://app/shopOrder")));
        assertEquals("https://h5.m.taobao.com/mlapp/olist.html?tabCode=all", viewed());
    }

    @Test
    public void taobaoPageSavesTheGoodsTheServerHolds() throws InterruptedException {
        // The page's URL is passed percent-encoded in the route's query.
        Activity web = open("taobaoWeb?url=https%3A%2F%2Fh5.m.taobao.com%2Fmlapp%2Fcart.html", TaoBaoWebActivity.class);
        assertTrue(AppRunner.texts(web).contains("淘宝"));
        // what android_taobao.js sends when cart items are ticked
        TaoBaoWebActivity.JsBridge bridge = (TaoBaoWebActivity.JsBridge) shadowOf((WebView) web.findViewById(R.id.wvWeb))
                .getJavascriptInterface("xiaotemai");
        String ticked = "[{\"href\":\"600001\",\"title\":\"夏季碎花连衣裙\",\"img\":\"https://img.example/1.jpg\"},"
                + "{\"href\":\"700001\",\"title\":\"别家的裙子\",\"img\":\"https://img.example/2.jpg\"}]";
        bridge.onClickCb(ticked, true);
        runner.run(500);
        RecyclerView strip = web.findViewById(R.id.rv_list);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Every ticked item starts as 点击存入, before the server has answered for any.
        assertEquals(Arrays.asList("点击存入", "点击存入"), statuses(web));
        // goods the server holds can be saved: it opens on Taobao
        strip.getChildAt(0).performClick();
        // The first item is one the server holds, so tapping it buys through the jump page.
        assertTrue(viewed().startsWith("https://jump.example/taobao?backurl="));
        // others are answered 130001
        strip.getChildAt(1).performClick();
        // The server answers the second item with 130001, which shows as 不可存入.
        runner.runUntil(activity -> statuses(web).contains("不可存入"), 3000);
        assertTrue(statuses(web).toString(), statuses(web).containsAll(Arrays.asList("可存入", "不可存入")));
        // an answer that comes after a refresh emptied the list moves none
        int toasts = ShadowToast.shownToastCount();
        strip.getChildAt(0).performClick();
        assertTrue(AppRunner.texts(web).containsAll(Arrays.asList("关闭", "刷新")));
        web.findViewById(R.id.iv_toolbar_refresh).performClick();
        // The wait is for two toasts past the count; the latest must still be 不可存入.
        runner.runUntil(activity -> ShadowToast.shownToastCount() > toasts + 1, 3000);
        assertEquals("不可存入", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> statuses(Activity web) {
        RecyclerView strip = web.findViewById(R.id.rv_list);
        List<String> statuses = new ArrayList<>();
        // getChildCount counts only the laid-out rows, not every adapter item.
        for (int i = 0; i < strip.getChildCount(); i++) {
            statuses.add(((TextView) strip.getChildAt(i).findViewById(R.id.tv_status)).getText().toString());
        }
        return statuses;
    }
}
