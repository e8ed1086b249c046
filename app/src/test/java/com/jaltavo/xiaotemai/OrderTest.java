/*
 * Robolectric tests of storing orders, listing them by status, opening an order's detail and the
 * clipboard offers, all run through the AppRunner rule against TestApp.server. Before each test,
 * logIn saves the seed user, so every screen starts logged in. The helpers open 生钱 → 存入订单, save a
 * number, and find the newest custom dialog that holds a given view. Other helpers read the list
 * fragments' adapters and look up an order's owner in the server's in-memory state. Tests that
 * reshape that state do it before starting the screens that load it.
 */
package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.jaltavo.xiaotemai.bean.OrderListRet;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.ui.activity.FeedBackUI;
import com.jaltavo.xiaotemai.ui.activity.GoodsDetailUI;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.OrderDetailUI;
import com.jaltavo.xiaotemai.ui.activity.SearchWebUI;
import com.jaltavo.xiaotemai.ui.activity.StoreOrderUI;
import com.jaltavo.xiaotemai.ui.category.OrderListFragment;
import com.jaltavo.xiaotemai.util.DialogFactory;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders, logged in as the seed user: storing one (生钱 → 存入订单), the lists by status, the detail, and the clipboard prompt. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Every helper and test below reaches screens through this rule's start, click, run and
     * runUntil; its constructor argument is left null here.
     */
    @Rule
    public final AppRunner runner = new AppRunner(null);

    @Before
    public void logIn() {
        // The seed user's JSON from SettingsTest is parsed into UserInfoRet and saved before any
        // screen starts, which is why no test passes a login gate.
        UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
    }

    /** 生钱 → 存入订单, once the tab has loaded its copy-writer (and with it the customer-service route). */
    private StoreOrderUI storeOrderUI() {
        HomeUI home = (HomeUI) runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class));
        assertTrue(runner.click("生钱"));
        // Two seconds on the 生钱 tab before clicking 存入订单; the failure test later relies on the
        // customer-service route loaded in that time.
        runner.run(2000);
        home.findViewById(R.id.tv_store_order).performClick();
        // The cast throws if runUntil hands back anything other than StoreOrderUI within 3000 ms,
        // so a failed navigation shows up here.
        StoreOrderUI store = (StoreOrderUI) runner.runUntil(StoreOrderUI.class, 3000);
        // The extra second lets the order lists load; the list assertions read their adapters
        // directly and would see them empty otherwise.
        runner.run(1000);
        return store;
    }

    private Activity store(StoreOrderUI store, String orderNum) {
        ((EditText) store.findViewById(R.id.et_order_name)).setText(orderNum);
        // The click only acts when the button is enabled, so callers pass an 18-character number.
        store.findViewById(R.id.tv_save_order).performClick();
        // One second lets the server's reply arrive and its toast or dialog show; the activity the
        // runner reports then is returned but ignored by the callers.
        return runner.run(1000);
    }

    /** The last prompt or notice still shown that holds a view with this id, or null. */
    private static Dialog dialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walking from the newest dialog backwards picks the result dialog over older ones still
        // in ShadowDialog's list.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // Three checks: only CustomDialog instances, only those still showing, and only those
            // holding the view. So a cancelled offer or a platform dialog is never returned.
            if (dialogs.get(i) instanceof DialogFactory.CustomDialog && dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        // Throws if the dialog is null or the view is not a TextView, so a missing prompt fails
        // the test here.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static OrderListFragment list(StoreOrderUI store, int page) {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form;
        // page 1 is 全部. The result is null when that page's fragment has not been created.
        return (OrderListFragment) store.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
    }

    private static List<String> orderNums(OrderListFragment list) {
        // The numbers keep the adapter's order, so the equality checks in
        // orderListsByStatusOpenTheDetail also check the row order.
        List<String> nums = new ArrayList<>();
        for (OrderListRet.RecordsBean record : list.getMAdapter().getData()) {
            nums.add(record.getOrderNum());
        }
        return nums;
    }

    private static String ownerOf(String orderNum) {
        // Reads the fake server's own state, not the app's view of it, so a store is checked where
        // it lands.
        for (JsonElement order : TestApp.server.state().getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get("orderNum").getAsString().equals(orderNum)) {
                return order.getAsJsonObject().get("userId").getAsString();
            }
        }
        // No order with that number: null, which makes the owner assertions fail.
        return null;
    }

    /** The app comes to the front (the home screen resumes) with this text copied. */
    private HomeUI comeToFrontWith(String copied) {
        Context app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", copied));
        HomeUI home = (HomeUI) runner.start(new Intent(app, HomeUI.class));
        // One second for the clipboard check and its prompt to appear.
        runner.run(1000);
        return home;
    }

    @Test
    public void storeAnOrderThenSeeItInTheList() {
        StoreOrderUI store = storeOrderUI();
        assertTrue(AppRunner.texts(store).contains("立即存入"));
        assertNotNull(((SimpleDraweeView) store.findViewById(R.id.sdv_step1)).getController());
        // the button waits for 18 characters
        EditText number = store.findViewById(R.id.et_order_name);
        assertFalse(store.findViewById(R.id.tv_save_order).isEnabled());
        // 17 characters still leave the button disabled; the 18-character number on the next lines
        // enables it.
        number.setText("10000000000000000");
        assertFalse(store.findViewById(R.id.tv_save_order).isEnabled());
        number.setText("100000000000000005");
        assertTrue(store.findViewById(R.id.tv_save_order).isEnabled());
        store(store, "100000000000000005");
        Dialog done = dialog(R.id.confirm_msg);
        assertEquals("订单已存入，商家确认后存入金将到账", text(done, R.id.confirm_msg));
        // The server's state now records the new order under userId 10001.
        assertEquals("10001", ownerOf("100000000000000005"));
        // 去查看: the lists reload, 全部 in front with the stored order
        done.findViewById(R.id.btnConfirm).performClick();
        runner.run(1000);
        // After 去查看 the pager sits on position 1, the 全部 page.
        assertEquals(1, ((ViewPager) store.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(orderNums(list(store, 1)).contains("100000000000000005"));
        // The order also shows on page 2, the page that holds 100000000000000002 in the seeded
        // lists.
        assertTrue(orderNums(list(store, 2)).contains("100000000000000005"));
    }

    @Test
    public void anOrderAlreadyStoredFailsAndOffersCustomerService() {
        StoreOrderUI store = storeOrderUI();
        // 100000000000000004 belongs to user 10002 in the seed state, so storing it gives the
        // other-user toast.
        store(store, "100000000000000004");
        assertTrue(ShadowToast.showedToast("该订单已被其他用户存入"));
        // 100000000000000001 is already among this user's orders (page 1 in the lists test), so it
        // gives a different toast plus the failure dialog checked below.
        store(store, "100000000000000001");
        assertTrue(ShadowToast.showedToast("该订单已存入"));
        Dialog failed = dialog(R.id.confirm_msg);
        assertEquals("订单存入失败，有疑问请咨询客服", text(failed, R.id.confirm_msg));
        // The failed attempt leaves the order's owner unchanged.
        assertEquals("10002", ownerOf("100000000000000004"));
        // 咨询 → the customer-service route the 生钱 tab loaded
        failed.findViewById(R.id.btnConfirm).performClick();
        assertTrue(runner.runUntil(FeedBackUI.class, 3000) instanceof FeedBackUI);
    }

    @Test
    public void orderListsByStatusOpenTheDetail() {
        StoreOrderUI store = storeOrderUI();
        // Page 1 holds all three seeded orders in server order; pages 2 to 4 each hold one, split
        // by status.
        assertEquals(Arrays.asList("100000000000000001", "100000000000000002", "100000000000000003"), orderNums(list(store, 1)));
        assertEquals(Arrays.asList("100000000000000002"), orderNums(list(store, 2)));
        assertEquals(Arrays.asList("100000000000000001"), orderNums(list(store, 3)));
        assertEquals(Arrays.asList("100000000000000003"), orderNums(list(store, 4)));
        MoneyTest.shows(runner, store, "2.5", "订单金额：59.9元", "2020-01-01",
                "待存入，正在等待商家确认订单", "现金红包：3.0元");
        // a row opens its order's detail
        ((RecyclerView) list(store, 1).getView().findViewById(R.id.ptr_recycler_view)).getChildAt(1).performClick();
        Activity detail = runner.runUntil(OrderDetailUI.class, 3000);
        assertEquals("2", detail.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void anEmptyListGoesToTheSaveMoneyTab() {
        // Gson's add replaces the existing "orders" member, so every list loads empty when the
        // screen starts on the next line.
        TestApp.server.state().add("orders", new JsonArray());
        StoreOrderUI store = storeOrderUI();
        TextView toSave = list(store, 1).getView().findViewById(R.id.ptr_custom);
        assertTrue(toSave.isShown());
        assertTrue(AppRunner.texts(store).contains("您还没有相关订单，去存钱吧~"));
        toSave.performClick();
        Activity home = runner.runUntil(HomeUI.class, 3000);
        // The empty list's button returns to the home screen with the 省钱 tab (tab_save) selected.
        assertTrue(home.findViewById(R.id.tab_save).isSelected());
    }

    @Test
    public void orderDetailFromTheRoute() {
        // The route rides as the data of a HomeUI intent; id=1 is the order numbered
        // 100000000000000001.
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class).setData(Uri.parse("xiaotemai://app/orderDetail?id=1")));
        Activity detail = runner.runUntil(OrderDetailUI.class, 3000);
        runner.run(1000);
        MoneyTest.shows(runner, detail, "已存入", "￥59.9", "59.9元", "* 纯棉短袖T恤", "小特优品店",
                "100000000000000001", "3.0元", "已到账");
        detail.findViewById(R.id.iv_ask_kefu).performClick();
        assertTrue(runner.runUntil(FeedBackUI.class, 3000) instanceof FeedBackUI);
        // an order without goods shows the rest
        TestApp.server.state().getAsJsonArray("orders").get(1).getAsJsonObject().add("goodses", new JsonArray());
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class).setData(Uri.parse("xiaotemai://app/orderDetail?id=2")));
        // The predicate skips the first detail screen, which may still be returned, and waits for
        // a new OrderDetailUI.
        Activity bare = runner.runUntil(activity -> activity != detail && activity instanceof OrderDetailUI, 3000);
        runner.run(1000);
        MoneyTest.shows(runner, bare, "￥129.0", "天猫旗舰店", "100000000000000002");
    }

    @Test
    public void anEmptyIdOnTheDetailRouteIsIgnored() {
        Activity home = runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class).setData(Uri.parse("xiaotemai://app/orderDetail?id=")));
        // The runner still reports the same home activity after a second, so the empty id started
        // no screen.
        assertSame(home, runner.run(1000));
    }

    @Test
    public void aCopiedOrderNumberIsOfferedAndStoredAtOnce() {
        comeToFrontWith("100000000000000005");
        Dialog offer = dialog(R.id.tv_order);
        assertEquals("100000000000000005", text(offer, R.id.tv_order));
        // Accepting the offer opens StoreOrderUI, which stores the copied number without a tap on
        // 立即存入.
        offer.findViewById(R.id.btnConfirm).performClick();
        assertTrue(runner.runUntil(StoreOrderUI.class, 3000) instanceof StoreOrderUI);
        runner.run(1000);
        // The dialog with the 去查看 button is the stored-order result, as in
        // storeAnOrderThenSeeItInTheList.
        assertEquals("去查看", text(dialog(R.id.confirm_msg), R.id.btnConfirm));
        assertEquals("10001", ownerOf("100000000000000005"));
    }

    @Test
    public void copiedGoodsOpenTheirDetailAndACopiedTitleTheSearch() {
        comeToFrontWith("【夏季碎花连衣裙】https://item.taobao.com/item.htm?id=600001 点击链接，再选择浏览器打开");
        Dialog goods = dialog(R.id.tv_title);
        assertEquals("夏季碎花连衣裙", text(goods, R.id.tv_title));
        assertEquals("领券购买", text(goods, R.id.btnConfirm));
        goods.findViewById(R.id.btnConfirm).performClick();
        // The item link names goods the server holds, and its id reaches GoodsDetailUI as goodsId
        // "1001".
        assertEquals("1001", runner.runUntil(GoodsDetailUI.class, 3000).getIntent().getStringExtra("goodsId"));
        // a Taobao text naming goods the server doesn't hold: only its title, searched on Taobao
        comeToFrontWith("【羊毛围巾加厚】https://m.tb.cn/h.zz 点击链接，再选择浏览器打开");
        Dialog title = dialog(R.id.tv_title);
        assertEquals("羊毛围巾加厚", text(title, R.id.tv_title));
        title.findViewById(R.id.btnConfirm).performClick();
        Activity search = runner.runUntil(SearchWebUI.class, 3000);
        // The q parameter is compared in percent-encoded form, as the search page receives it in
        // its url extra.
        assertTrue(search.getIntent().getStringExtra("url").contains("q=%E7%BE%8A%E6%AF%9B%E5%9B%B4%E5%B7%BE%E5%8A%A0%E5%8E%9A"));
    }

    @Test
    public void otherCopiedTextIsNotOfferedAndEachTextOnlyOnce() {
        comeToFrontWith("明天下午三点开会");
        // Text that is neither an order number nor a goods link brings no goods or title prompt.
        assertNull(dialog(R.id.tv_title));
        comeToFrontWith("100000000000000005");
        // The offer is dismissed with its cancel button.
        dialog(R.id.tv_order).findViewById(R.id.btnCancelConfirm).performClick();
        comeToFrontWith("100000000000000005");
        // The same text copied again brings no second offer.
        assertNull(dialog(R.id.tv_order));
    }
}
