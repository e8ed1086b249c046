package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.ui.activity.BargainDetailUI;
import com.jaltavo.xiaotemai.ui.activity.BargainUI;
import com.jaltavo.xiaotemai.ui.activity.DailyCollarUI;
import com.jaltavo.xiaotemai.ui.activity.EmployeeUI;
import com.jaltavo.xiaotemai.ui.activity.FeedBackUI;
import com.jaltavo.xiaotemai.ui.activity.FriendStoreMoneyUI;
import com.jaltavo.xiaotemai.ui.activity.GoodsDetailUI;
import com.jaltavo.xiaotemai.ui.activity.MoneyDetailUI;
import com.jaltavo.xiaotemai.ui.activity.MsgCenterUI;
import com.jaltavo.xiaotemai.ui.activity.OrderDetailUI;
import com.jaltavo.xiaotemai.ui.activity.PddChannelListUI;
import com.jaltavo.xiaotemai.ui.activity.RedBagUI;
import com.jaltavo.xiaotemai.ui.activity.TbCheapListUI;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.ImageFetcher;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.PingDuoDuoListUI;
import com.jaltavo.xiaotemai.ui.activity.WelcomeUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The xiaotemai://app/ routes and their parameters, each from a link the home screen hands to the router (from the start, the launch ad, or a copy-writer): the login gate and the login it asks for, the screens reached only by a link, unknown paths and web links. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);

    /**
     * The application context, used for every intent and for resolving the link's activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open(String route, Class<? extends Activity> screen) {
        runner.start(new Intent(app, HomeUI.class).setData(Uri.parse("xiaotemai://app/" + route)));
        // The wait ends when the screen's class is on top or after 3000 ms. The assertion's
        // message then names the route and whatever was shown instead.
        Activity shown = runner.runUntil(screen::isInstance, 3000);
        assertTrue(route + " → " + shown, screen.isInstance(shown));
        return shown;
    }

    @Test
    public void homeTabs() {
        // the link's home screen asks for the home page again, on the route's tab
        Activity linked = open("saveMoney", HomeUI.class);
        // Half a second lets the linked home screen start a second HomeUI; the checks require that
        // it is a different instance with the route's tab selected.
        Activity save = runner.run(500);
        assertTrue(save != linked && save.findViewById(R.id.tab_save).isSelected());
        linked = open("earn", HomeUI.class);
        Activity earn = runner.run(500);
        assertTrue(earn != linked && earn.findViewById(R.id.tab_earn).isSelected());
    }

    /** A link that starts the app: the splash hands it to the home screen, its screen asks for login first, then opens with its parameter. */
    @Test
    public void aLinkStartsTheAppAndItsGatedRouteOpensAfterTheLogin() {
        // With the guide turned off, the splash goes on to the home screen rather than the guide.
        UserPrefs.setShowGuide(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xiaotemai://app/redBag?type=2"));
        // The class is set to the activity the manifest declares for this link, which the next
        // assertion expects to be WelcomeUI.
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertTrue(runner.start(link) instanceof WelcomeUI);
        // Up to 10000 ms covers the splash, the home screen and the gate before LoginUI shows.
        assertTrue(runner.runUntil(LoginUI.class, 10000) instanceof LoginUI);
        runner.weChat("微信登录", "wx-open-10001");
        Activity redBags = runner.runUntil(RedBagUI.class, 5000);
        // type=2 in the link becomes initialPosition 2 after the login.
        assertEquals(2, redBags.getIntent().getIntExtra("initialPosition", -1));
    }

    /** The launch ad's click is kept as the link the splash hands on. */
    @Test
    public void launchAdClickOpensItsRoute() {
        UserPrefs.setShowGuide(false);
        // The first launch fetches the ad info and caches its image; only the second launch below
        // can show the ad.
        runner.launch();
        runner.runUntil(HomeUI.class, 5000);
        runner.runUntil(activity -> ImageFetcher.INSTANCE.isCached(UserPrefs.getScreenAdInfo().getImgUrl()), 5000);
        Activity splash = runner.launch();
        // The click must land while the countdown still reads 2, before the splash moves on by
        // itself.
        runner.runUntil(activity -> AppRunner.texts(activity).contains("跳过广告 2"), 5000);
        splash.findViewById(R.id.iv_ad).performClick();
        Activity save = runner.runUntil(activity -> activity instanceof HomeUI && activity.findViewById(R.id.tab_save).isSelected(), 5000);
        assertTrue(save instanceof HomeUI && save.findViewById(R.id.tab_save).isSelected());
    }

    /** 生钱's customer-service button follows the app_kefu_path copy-writer's route. */
    @Test
    public void customerServiceFollowsItsRoute() {
        UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
        Activity home = runner.start(new Intent(app, HomeUI.class));
        // The button is clicked only after the app_kefu_path route has been stored in UserPrefs.
        runner.runUntil(activity -> !UserPrefs.getApkKefuPath().isEmpty(), 3000);
        home.findViewById(R.id.sdv_contact).performClick();
        assertTrue(runner.runUntil(FeedBackUI.class, 3000) instanceof FeedBackUI);
    }

    /** Screens reached only by a link, logged in as the seed user. */
    @Test
    public void loggedInRoutes() {
        UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
        open("platinum", FriendStoreMoneyUI.class);
        open("gold", FriendStoreMoneyUI.class);
        open("earnDetail", MoneyDetailUI.class);
        open("storeMoneyDetail", MoneyDetailUI.class);
        open("putForward", MoneyDetailUI.class);
        // The id parameter reaches the screen as a string extra, "7" as orderId; redBag's type
        // becomes an int, and a missing type gives 0.
        assertEquals("7", open("orderDetail?id=7", OrderDetailUI.class).getIntent().getStringExtra("orderId"));
        open("activeInviteRank", EmployeeUI.class);
        open("activeEveryDayShare", DailyCollarUI.class);
        assertEquals(1, open("redBag?type=1", RedBagUI.class).getIntent().getIntExtra("initialPosition", -1));
        assertEquals(0, open("redBag", RedBagUI.class).getIntent().getIntExtra("initialPosition", -1));
        open("feedBack", FeedBackUI.class);
        assertEquals("9", open("bargainDetail?id=9", BargainDetailUI.class).getIntent().getStringExtra("goodsNum"));
        open("msg", MsgCenterUI.class);
        assertEquals("5551", open("goodesDetail?id=5551", GoodsDetailUI.class).getIntent().getStringExtra("goodsId"));
        assertEquals("3", open("channelPddShop?type=3", PddChannelListUI.class).getIntent().getStringExtra("type"));
        open("nineNineTbShop", TbCheapListUI.class);
        String cart = "https://h5.m.taobao.com/mlapp/cart.html";
        // The url parameter is encoded into the route and arrives decoded, equal to the original
        // link.
        assertEquals(cart, open("taobaoWeb?url=" + Uri.encode(cart), TaoBaoWebActivity.class).getIntent().getStringExtra("url"));
        runner.run(1000);
    }

    @Test
    public void mainRestartsTheAppWithoutADevice() {
        // Run without a device, main goes back to WelcomeUI.
        open("main", WelcomeUI.class);
    }

    @Test
    public void aboutAndOtherLinksOpenTheWebPage() {
        Activity about = open("about", AppWebActivity.class);
        // The about page's url carries a ver query parameter.
        assertTrue(about.getIntent().getStringExtra("url").startsWith("https://m.store.example/about.html?ver="));
        runner.start(new Intent(app, HomeUI.class).setData(Uri.parse("https://m.store.example/help.html")));
        // A plain https link as intent data also opens AppWebActivity with the url unchanged; the
        // predicate skips the about screen.
        Activity page = runner.runUntil(activity -> activity != about && activity instanceof AppWebActivity, 3000);
        assertEquals("https://m.store.example/help.html", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void pinDuoDuo() {
        open("pinduoduo", PingDuoDuoListUI.class);
    }

    @Test
    public void bargain() {
        open("bargain", BargainUI.class);
    }

    @Test
    public void miniProgramNeedsWeChat() {
        open("minapp?path=pages%2Findex&wxid=gh_1", HomeUI.class);
        runner.run(200);
        // Under the test runner the mini-program route stays on HomeUI and only toasts the
        // install-WeChat message.
        assertTrue(ShadowToast.showedToast("请安装微信app以后再使用此功能"));
    }

    @Test
    public void unknownRouteAsksForTheNewVersion() {
        open("nothing", HomeUI.class);
        runner.run(200);
        // An unknown path opens nothing and toasts the ask for a newer version.
        assertTrue(ShadowToast.showedToast("请安装新版后重试"));
    }
}
