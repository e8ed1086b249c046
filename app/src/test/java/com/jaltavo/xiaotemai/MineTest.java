package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;
import com.jaltavo.xiaotemai.ui.activity.FeedBackUI;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.MsgCenterUI;
import com.jaltavo.xiaotemai.ui.activity.OrderDetailUI;
import com.jaltavo.xiaotemai.ui.activity.RedBagUI;
import com.jaltavo.xiaotemai.ui.activity.SettingUI;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 我的 tab, logged in as the seed user: its settings entries and the grids the server's navigations fill. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);
    private HomeUI home;

    @Before
    public void openMineTab() {
        // The seed user is saved before HomeUI starts, so the screen comes up logged in;
        // loggedOutItemsAskForLogin clears it again only after the tab is showing.
        UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
        home = (HomeUI) runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class));
        assertTrue(runner.click("我的"));
        // Two seconds gives the tab's requests time to answer before the selection and the grids
        // are checked.
        runner.run(2000);
        assertTrue(home.findViewById(R.id.tab_mine).isSelected());
    }

    private Activity open(View view, Class<? extends Activity> screen) {
        view.performClick();
        // run(0) returns the activity in front before the new screen appears, so a screen of the
        // same class already in front does not satisfy the wait below.
        Activity before = runner.run(0);
        Activity shown = runner.runUntil(activity -> activity != before && screen.isInstance(activity), 3000);
        assertTrue(screen.getSimpleName(), screen.isInstance(shown));
        // The extra second lets the new screen finish loading before the caller reads it.
        runner.run(1000);
        return shown;
    }

    /** The grid item (its clickable row) that shows this title. */
    private View item(String title) {
        // The top grid is searched first, so a title present in both grids resolves to the top
        // one.
        View found = find(home.findViewById(R.id.rv_mine_top), title);
        return found != null ? found : find(home.findViewById(R.id.rv_mine_bottom), title);
    }

    private static View find(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            View row = view;
            // The title text takes no click itself, so this climbs to the nearest clickable
            // ancestor; the text must sit inside a clickable row or the climb runs off the top of
            // the tree.
            while (!row.isClickable()) {
                row = (View) row.getParent();
            }
            return row;
        }
        // The condition also handles leaves: a view that is not a ViewGroup runs the loop zero
        // times. The search is depth-first, so the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void avatarAndGearOpenSettings() {
        assertEquals("小特", ((TextView) home.findViewById(R.id.tv_nick)).getText().toString());
        open(home.findViewById(R.id.sdv_head), SettingUI.class);
        open(home.findViewById(R.id.layout_setting), SettingUI.class);
    }

    @Test
    public void gridsOpenRedBagsMessagesAndFeedback() {
        Activity redBags = open(item("我的红包"), RedBagUI.class);
        MoneyTest.shows(runner, redBags, "我的红包", "未使用", "已使用", "已过期");
        // -1 is the default, so a missing extra fails here as well as a wrong page; 0 is the first
        // page.
        assertEquals(0, redBags.getIntent().getIntExtra("initialPosition", -1));
        open(item("消息"), MsgCenterUI.class);
        open(item("帮助反馈"), FeedBackUI.class);
        Activity about = open(item("关于我们"), AppWebActivity.class);
        // Only the page path is checked, not the host the URL points at.
        assertTrue(about.getIntent().getStringExtra("url").contains("/about.html"));
    }

    @Test
    public void loggedOutItemsAskForLogin() {
        // The user is cleared after the grid is already built, so the login check has to happen on
        // the tap itself.
        UserPrefs.clearUserInfo(true);
        open(item("消息"), LoginUI.class);
    }

    private static int dot(View view) {
        return view.findViewById(R.id.tv_red_oval).getVisibility();
    }

    /** The unread count shows on 我的's 消息 and on 省钱's message button; leaving the message centre reads them all and both dots go. */
    @Test
    public void unreadDotsGoWhenTheMessagesAreRead() {
        assertEquals(View.VISIBLE, dot(item("消息")));
        assertTrue(runner.click("省钱"));
        View save = home.findViewById(R.id.rl_msg);
        // 省钱's dot may show later than the tab switch, so it is waited for before it is asserted.
        runner.runUntil(activity -> dot(save) == View.VISIBLE, 3000);
        assertEquals(View.VISIBLE, dot(save));
        Activity messages = open(save, MsgCenterUI.class);
        MoneyTest.shows(runner, messages, "订单消息", "您的订单已存入，收货后开始生钱", "红包消息", "系统消息");
        List<String> texts = AppRunner.texts(messages);
        // user 10003's message is not shown; two of the three are unread
        assertFalse(texts.contains("欢迎来到小特卖"));
        RecyclerView list = ((PullToRefreshLayout) messages.findViewById(R.id.ptrLayout)).getRecyclerView();
        int unread = 0;
        // This counts the rows laid out on screen, which hold all three messages.
        for (int i = 0; i < list.getChildCount(); i++) {
            unread += dot(list.getChildAt(i)) == View.VISIBLE ? 1 : 0;
        }
        assertEquals(2, unread);
        messages.finish();
        // Closing the message centre is the only step here that marks the messages read.
        runner.runUntil(activity -> dot(save) == View.GONE, 3000);
        assertEquals(View.GONE, dot(save));
        home.findViewById(R.id.tab_mine).performClick();
        runner.runUntil(activity -> dot(item("消息")) != View.VISIBLE, 3000);
        // The two dots hide differently, 我的's as INVISIBLE and 省钱's as GONE, so each is asserted
        // with its own state.
        assertEquals(View.INVISIBLE, dot(item("消息")));
    }

    @Test
    public void aMessageFollowsItsRouteAndAnEmptyListSaysSo() {
        Activity messages = open(item("消息"), MsgCenterUI.class);
        Activity order = open(find(messages.getWindow().getDecorView(), "订单消息"), OrderDetailUI.class);
        assertEquals("1", order.getIntent().getStringExtra("orderId"));
        // The server's array is emptied in place, so the object stays in the state and the next
        // fetch returns an empty list.
        JsonArray all = TestApp.server.state().getAsJsonArray("pushMsgs");
        while (all.size() > 0) {
            all.remove(0);
        }
        // The centre is reopened from the home screen so that it fetches again and sees no
        // messages.
        assertTrue(AppRunner.texts(open(item("消息"), MsgCenterUI.class)).contains("暂时没有消息通知哦~"));
    }
}
