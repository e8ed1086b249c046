package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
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
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The 省钱 tab and the shopping screens behind it, logged in as the seed user; the stand-in server has no goods paths, so the lists show their error. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);

    @Before
    public void logIn() {
        UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
    }

    /** The app opened with a xiaotemai:// link: the home screen hands it to the router. */
    private Activity open(String route, Class<? extends Activity> screen) {
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class).setData(Uri.parse("xiaotemai://app/" + route)));
        Activity shown = runner.runUntil(screen, 3000);
        assertTrue(route, screen.isInstance(shown));
        runner.run(500);
        return shown;
    }

    @Test
    public void saveMoneyTabAndItsMessageCenter() {
        HomeUI home = (HomeUI) runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class));
        assertTrue(runner.click("省钱"));
        runner.run(1000);
        assertTrue(home.findViewById(R.id.tab_save).isSelected());
        assertTrue(home.findViewById(R.id.et_search).isShown());
        // the search hint from the hot words, the category tabs, and the first category's page
        assertEquals("宝贝名称/关键词（如：连衣裙）", ((TextView) home.findViewById(R.id.et_search)).getHint().toString());
        assertTrue(AppRunner.texts(home).containsAll(Arrays.asList("精选", "女装", "接口不存在")));
        home.findViewById(R.id.rl_msg).performClick();
        Activity msg = runner.runUntil(MsgCenterUI.class, 3000);
        assertTrue(msg instanceof MsgCenterUI);
        runner.run(1000);
        assertTrue(AppRunner.texts(msg).contains("消息中心"));
        assertTrue(AppRunner.texts(msg).contains("您有一个新人红包待使用"));
    }

    @Test
    public void cheapShopSearchesTaobao() {
        Activity shop = open("nineNineTbShop", TbCheapListUI.class);
        // the 9.9 shop's category shows its own goods
        assertTrue(AppRunner.texts(runner.runUntil(activity -> AppRunner.texts(activity).stream().anyMatch(t -> t.contains("纯棉短袖T恤")), 3000))
                .stream().anyMatch(t -> t.contains("纯棉短袖T恤")));
        shop.findViewById(R.id.ll_search_layout).performClick();
        Activity search = runner.runUntil(SearchUI.class, 3000);
        assertTrue(search instanceof SearchUI);
        ((EditText) search.findViewById(R.id.edittext)).setText("连衣裙");
        assertTrue(runner.click("搜索"));
        Activity web = runner.runUntil(SearchWebUI.class, 3000);
        assertTrue(web instanceof SearchWebUI);
        assertEquals("https://ai.m.taobao.com/search.html?q=%E8%BF%9E%E8%A1%A3%E8%A3%99&pid=" + UserPrefs.getTaokePid(),
                web.getIntent().getStringExtra("url"));
    }

    @Test
    public void pinDuoDuoScreensAndTheirSearch() {
        Activity list = open("pinduoduo", PingDuoDuoListUI.class);
        assertTrue(AppRunner.texts(list).contains("拼多多"));
        list.findViewById(R.id.ll_search_layout).performClick();
        assertTrue(runner.runUntil(SearchPinDuoDuoUI.class, 3000) instanceof SearchPinDuoDuoUI);
        open("channelPddShop?type=1", PddChannelListUI.class);
        JumpPinDuoDuoUI.launcher.start(list, "", "1001");
        assertTrue(runner.runUntil(JumpPinDuoDuoUI.class, 3000) instanceof JumpPinDuoDuoUI);
    }

    @Test
    public void goodsDetailShowsItsLoadError() {
        Activity detail = open("goodesDetail?id=1001", GoodsDetailUI.class);
        runner.run(1000);
        assertTrue(AppRunner.texts(detail).toString(), AppRunner.texts(detail).contains("接口不存在"));
    }

    @Test
    public void taobaoCartPageFillsTheGoodsStripFromItsScript() {
        Activity web = open("taobaoWeb?url=https%3A%2F%2Fh5.m.taobao.com%2Fmlapp%2Fcart.html", TaoBaoWebActivity.class);
        assertTrue(AppRunner.texts(web).contains("淘宝"));
        // what android_taobao.js sends when a cart item is ticked
        TaoBaoWebActivity.JsBridge bridge = (TaoBaoWebActivity.JsBridge) shadowOf((WebView) web.findViewById(R.id.wvWeb))
                .getJavascriptInterface("xiaotemai");
        bridge.onClickCb("[{\"href\":\"1001\",\"title\":\"连衣裙\",\"img\":\"https://img.example/1.jpg\"}]", true);
        runner.run(500);
        RecyclerView strip = web.findViewById(R.id.rv_list);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(1, strip.getAdapter().getItemCount());
        assertTrue(AppRunner.texts(web).contains("点击存入"));
        // 存入 asks the server whether the goods can be saved: the stand-in has no such path (its error answer has no data)
        strip.getChildAt(0).performClick();
        runner.run(1000);
        assertTrue(ShadowToast.showedToast("找不到网络了\n“别紧张，试试看刷新页面”"));
    }
}
