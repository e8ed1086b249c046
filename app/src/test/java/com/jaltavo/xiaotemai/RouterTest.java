package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import com.jaltavo.xiaotemai.ui.activity.MoneyDetailUI;
import com.jaltavo.xiaotemai.ui.activity.MsgCenterUI;
import com.jaltavo.xiaotemai.ui.activity.OrderDetailUI;
import com.jaltavo.xiaotemai.ui.activity.RedBagUI;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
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

/** The xiaotemai://app/ routes, each from a link the home screen hands to the router: those that need no login, the login gate, and the screens reached only by a link. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);

    private Activity open(String route, Class<? extends Activity> screen) {
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class).setData(Uri.parse("xiaotemai://app/" + route)));
        Activity shown = runner.runUntil(screen::isInstance, 3000);
        assertTrue(route + " → " + shown, screen.isInstance(shown));
        return shown;
    }

    @Test
    public void homeTabs() {
        // the link's home screen asks for the home page again, on the route's tab
        Activity linked = open("saveMoney", HomeUI.class);
        Activity save = runner.run(500);
        assertTrue(save != linked && save.findViewById(R.id.tab_save).isSelected());
        linked = open("earn", HomeUI.class);
        Activity earn = runner.run(500);
        assertTrue(earn != linked && earn.findViewById(R.id.tab_earn).isSelected());
    }

    @Test
    public void loginRoutesAskForLoginFirst() {
        open("redBag?type=0", LoginUI.class);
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
        open("orderDetail?id=1", OrderDetailUI.class);
        open("activeInviteRank", EmployeeUI.class);
        open("activeEveryDayShare", DailyCollarUI.class);
        open("redBag?type=1", RedBagUI.class);
        open("feedBack", FeedBackUI.class);
        open("bargainDetail?id=1", BargainDetailUI.class);
        open("msg", MsgCenterUI.class);
        runner.run(1000);
    }

    @Test
    public void mainRestartsTheAppWithoutADevice() {
        open("main", WelcomeUI.class);
    }

    @Test
    public void about() {
        Activity about = open("about", AppWebActivity.class);
        assertTrue(about.getIntent().getStringExtra("url").startsWith("https://m.store.example/about.html?ver="));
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
        assertTrue(ShadowToast.showedToast("请安装微信app以后再使用此功能"));
    }

    @Test
    public void unknownRouteAsksForTheNewVersion() {
        open("nothing", HomeUI.class);
        runner.run(200);
        assertTrue(ShadowToast.showedToast("请安装新版后重试"));
    }
}
