/*
 * Runs the 提现 flow against the API server, starting each test on the 生钱 tab through
 * MoneyTest.earnTab and opening screens with MoneyTest.open. Server-side values are read and
 * changed through the seed user's JSON from SettingsTest. That lets a test set the Alipay account
 * or the usable balance before the app asks for them, and check afterwards the balance the server
 * holds. Amounts shown, such as the 128.5 usable balance, the 10.0 minimum and the 0.01 fee, are
 * asserted as text.
 */
package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jaltavo.xiaotemai.ui.activity.BindAliPayUI;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.MoneyDetailUI;
import com.jaltavo.xiaotemai.ui.activity.WithDrawAlipayUI;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 提现 on the 生钱 tab: binding an Alipay account, then withdrawing to it. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);

    private static JsonObject seedUser() {
        // Returns the seed user's object inside the server's state; the tests write to it to
        // change what the server sends and accepts.
        return SettingsTest.seedUser();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void alipayIsBoundThenMoneyWithdrawn() {
        HomeUI home = MoneyTest.earnTab(runner, true);
        Activity bind = MoneyTest.open(runner, home, R.id.tv_alipay, BindAliPayUI.class);
        // Asks for an SMS code; the second of running lets the server store it under the user's
        // phone, where code() reads it.
        bind.findViewById(R.id.loginTimeBtn).performClick();
        runner.run(1000);
        type(bind, R.id.et_name, "小特");
        type(bind, R.id.et_account, "xiaote@example.com");
        // The right code with "0" appended never matches it, so the toast below checks that the
        // server rejects a wrong code.
        type(bind, R.id.edit_auth, code() + "0");
        bind.findViewById(R.id.tv_commit).performClick();
        runner.run(1000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.edit_auth, code());
        bind.findViewById(R.id.tv_commit).performClick();
        WithDrawAlipayUI withdraw = (WithDrawAlipayUI) runner.runUntil(WithDrawAlipayUI.class, 3000);
        runner.run(1000);
        // A successful bind finishes BindAliPayUI and opens the withdraw screen.
        assertTrue(bind.isFinishing());
        MoneyTest.shows(runner, withdraw, "提现到支付宝", "小特", "xiaote@example.com", "128.5",
                "单笔提现不低于10.0元，手续费0.01元", "提现后24小时内到账");

        type(withdraw, R.id.et_number, "50");
        withdraw.findViewById(R.id.tv_commit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The 50 entered, the 49.99 received after the 0.01 fee, and the fee itself.
        assertEquals(Arrays.asList("50.0元", "49.99元", "0.01元"), Arrays.asList(MoneyTest.text(confirm, R.id.tv_desc1),
                MoneyTest.text(confirm, R.id.tv_desc2), MoneyTest.text(confirm, R.id.tv_desc3)));
        confirm.findViewById(R.id.btnConfirm).performClick();
        Activity records = runner.runUntil(MoneyDetailUI.class, 3000);
        runner.run(1000);
        // The record list opens on its third page, index 2.
        assertEquals(2, ((ViewPager) records.findViewById(R.id.pager)).getCurrentItem());
        MoneyTest.shows(runner, records, "78.5", "提现中,24小时内到账", "-50.00");
        // 128.5 − 50 = 78.5, and the server's own balance agrees with the one shown.
        assertEquals(78.5, seedUser().get("usableMoney").getAsDouble(), 0.001);
    }

    private static String code() {
        JsonObject sms = TestApp.server.state().getAsJsonObject("smsCodes").getAsJsonObject(seedUser().get("phone").getAsString());
        // If no code was sent to this phone the result is "", so the wrong code typed above
        // becomes "0".
        return sms == null ? "" : sms.get("code").getAsString();
    }

    @Test
    public void amountMustBeANumberFromTheLowestToTheUsable() {
        JsonObject alipay = new JsonObject();
        alipay.addProperty("name", "小特");
        alipay.addProperty("account", "xiaote@example.com");
        // With an account already bound, tv_alipay opens WithDrawAlipayUI directly instead of the
        // bind screen.
        seedUser().add("aliPayAccount", alipay);
        HomeUI home = MoneyTest.earnTab(runner, true);
        Activity withdraw = MoneyTest.open(runner, home, R.id.tv_alipay, WithDrawAlipayUI.class);
        withdraw.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        // Below the 10 minimum, 0.01 above the 128.5 balance, and not a number: each one leaves
        // commit disabled.
        for (String amount : new String[]{"9.99", "128.51", "十元"}) {
            type(withdraw, R.id.et_number, amount);
            assertFalse(amount, withdraw.findViewById(R.id.tv_commit).isEnabled());
        }
        // Exactly the minimum is accepted.
        type(withdraw, R.id.et_number, "10");
        assertTrue(withdraw.findViewById(R.id.tv_commit).isEnabled());
        // spent elsewhere meanwhile: the server refuses what is no longer there
        seedUser().addProperty("usableMoney", 5);
        withdraw.findViewById(R.id.tv_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        runner.run(1000);
        assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
        // The refused withdrawal leaves the user on the withdraw screen.
        assertFalse(withdraw.isFinishing());
        assertEquals(2, TestApp.server.state().getAsJsonArray("encashments").size());
    }
}
