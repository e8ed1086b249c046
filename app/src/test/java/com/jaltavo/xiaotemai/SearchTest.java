/*
 * Robolectric tests of the search reached from the 省钱 tab, run against TestApp.server with the
 * seed user logged in. Before each test the seed user is saved and ShopTest.taobao(true) is set;
 * after each test taobao(false) undoes it. saveMoneyTab waits until the search box's hint starts
 * with 宝贝名称, the sign that the hot words are in. search then opens a new SearchUI from that box,
 * and history reads the saved words off the flow layout's tags.
 */
package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.SearchUI;
import com.jaltavo.xiaotemai.ui.activity.SearchWebUI;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taobao search from the 省钱 tab's search box: suggestions, the search page, the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);

    @Before
    public void logIn() {
        UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
        ShopTest.taobao(true);
    }

    @After
    public void signOutOfTaobao() {
        // Undoes the taobao(true) call in logIn after every test.
        ShopTest.taobao(false);
    }

    /** The search screen, opened from the 省钱 tab's search box once it has the hot words. */
    private SearchUI search(HomeUI home) {
        // run(0) only reports the current activity, so a second SearchUI can be told apart from
        // the first when the search opens again.
        Activity before = runner.run(0);
        home.findViewById(R.id.et_search).performClick();
        Activity search = runner.runUntil(activity -> activity != before && activity instanceof SearchUI, 3000);
        assertTrue(search instanceof SearchUI);
        return (SearchUI) search;
    }

    private HomeUI saveMoneyTab() {
        HomeUI home = (HomeUI) runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class));
        assertTrue(runner.click("省钱"));
        // String.valueOf turns a missing hint into "null", so the wait keeps going instead of
        // throwing.
        runner.runUntil(activity -> String.valueOf(((TextView) home.findViewById(R.id.et_search)).getHint()).startsWith("宝贝名称"), 3000);
        return home;
    }

    private static List<String> history(Activity search) {
        ViewGroup tags = search.findViewById(R.id.flow_history);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Tags are read in child order, the order they are displayed in.
            words.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        return words;
    }

    @Test
    public void suggestsWhileTypingAndSearchesTheHotWordOnTaobao() throws InterruptedException {
        UserPrefs.setTaokePid("mm_0_0_0"); // as the start keeps the server's taoke settings
        SearchUI search = search(saveMoneyTab());
        EditText box = search.findViewById(R.id.edittext);
        box.setText("连衣");
        ListView suggestions = search.findViewById(R.id.auto_list);
        // Suggestions arrive asynchronously, so the adapter is polled until it has at least one
        // item.
        runner.runUntil(activity -> suggestions.getAdapter().getCount() > 0, 3000);
        List<Object> words = new ArrayList<>();
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
            words.add(suggestions.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("连衣裙", "夏季碎花连衣裙", "雪纺长款连衣裙"), words);
        // an empty box searches the first hot word, on Taobao's search page with the taoke pid
        box.setText("");
        assertTrue(runner.click("搜索"));
        Activity web = runner.runUntil(SearchWebUI.class, 3000);
        // An empty box falls back to the first hot word, and the url carries the taoke pid set
        // above.
        assertEquals("https://ai.m.taobao.com/search.html?q=%E8%BF%9E%E8%A1%A3%E8%A3%99&pid=mm_0_0_0", web.getIntent().getStringExtra("url"));
        // a Taobao link on it opens through TaobaoManager
        WebView page = web.findViewById(R.id.wvWeb);
        // The override returns true, so the WebView does not load the link itself; ShopTest.viewed
        // reports the link that was handed on.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://s.click.taobao.com/t?e=1"));
        assertEquals("https://s.click.taobao.com/t?e=1", ShopTest.viewed());
    }

    @Test
    public void emptySearchTheHistoryOfTenAndItsClearing() {
        // With an empty hot-word list, an empty box has nothing to fall back on and only toasts.
        TestApp.server.state().add("hotKeys", new JsonArray());
        HomeUI home = saveMoneyTab();
        SearchUI search = search(home);
        // no hot word to search for an empty box
        assertTrue(runner.click("搜索"));
        assertTrue(ShadowToast.showedToast("搜索内容不能为空"));
        EditText box = search.findViewById(R.id.edittext);
        for (int i = 1; i <= 10; i++) {
            box.setText("词" + i);
            assertTrue(runner.click("搜索"));
        }
        // the keyboard's search key searches too
        box.setText("词11");
        // The editor's IME_ACTION_SEARCH runs the same search as the 搜索 button, as the eleventh
        // search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Drops the activity starts recorded by these searches from the shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the ten latest, the latest first, also when the search opens again
        List<String> latest = Arrays.asList("词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3", "词2");
        // Of eleven searches only ten are kept: 词1 drops out and the newest comes first.
        assertEquals(latest, history(search));
        SearchUI again = search(home);
        assertTrue(again != search);
        assertEquals(latest, history(again));
        // clearing asks first
        again.findViewById(R.id.iv_clean_history).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定清空搜索记录？", ((TextView) confirm.findViewById(R.id.confirm_title)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();
        // Confirming hides the whole history container.
        assertEquals(View.GONE, again.findViewById(R.id.ll_history_container).getVisibility());
        again.findViewById(R.id.iv_clean_history).performClick();
        // A second clear with nothing left asks nothing and only toasts.
        assertTrue(ShadowToast.showedToast("暂无需要清空的记录"));
    }
}
