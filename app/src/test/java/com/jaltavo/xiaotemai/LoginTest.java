/*
 * Walks the login gate through its phone, password, SMS-code and WeChat paths against
 * TestApp.server, asserting which screen each button leads to, the toasts on bad input and what
 * UserPrefs keeps afterwards. Each path starts from login(), which takes the intent
 * LoginUI.launcher asked for and starts it with the runner. next() clicks a text and waits for a
 * different, non-finishing activity, and byPhone() chains the gate's first two steps on top of it.
 * SMS codes are read from the server state, and tests edit that state to expire a code or every
 * token.
 */
package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.login.BindPhoneErrUI;
import com.jaltavo.xiaotemai.ui.activity.login.BindPhoneUI;
import com.jaltavo.xiaotemai.ui.activity.login.BindWxErrUI;
import com.jaltavo.xiaotemai.ui.activity.login.BindWxUI;
import com.jaltavo.xiaotemai.ui.activity.login.LoginByPhoneUI;
import com.jaltavo.xiaotemai.ui.activity.login.LoginByPwdUI;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.ui.activity.login.MobileVerifyPhoneUI;
import com.jaltavo.xiaotemai.ui.activity.login.SetPwdUI;
import com.jaltavo.xiaotemai.ui.activity.login.WxVerifyPhoneUI;
import com.jaltavo.xiaotemai.util.Md5Util;
import com.jaltavo.xiaotemai.util.UserPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login gate and its screens against the stand-in server; seed users: 13800000001 (password abc123, WeChat),
 * 13800000002 (no password), 13800000003 (password xtm2020, no WeChat). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** The signing certificate of the real WeChat app, which the SDK checks on the installed package. */
    @Rule
    public final AppRunner runner = new AppRunner(null);
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the login gate as a screen does for a logged-out user. */
    private Activity login(String uri) {
        // launcher.start only asks the application for the screen; the intent is then taken from
        // Robolectric's queue and started by the runner. The uri is where to go after login,
        // checked on HomeUI's data in the WeChat test.
        LoginUI.launcher.start(app, uri, false);
        return runner.start(shadowOf(app).getNextStartedActivity());
    }

    /**
     * run(0) hands back the front activity without letting time pass, so the text goes into the
     * screen now showing.
     */
    private void type(int id, String text) {
        ((EditText) runner.run(0).findViewById(id)).setText(text);
    }

    private Activity next(String button, long ms) {
        // The screen before the click is kept so the wait ignores it; a screen that is finishing
        // does not count either.
        Activity from = runner.run(0);
        assertTrue(runner.click(button));
        return runner.runUntil(activity -> activity != from && !activity.isFinishing(), ms);
    }

    /** From the gate: 手机号登录, the phone, 下一步; returns the screen it leads to. */
    private Activity byPhone(String phone) {
        // For 13800000001 this ends on LoginByPwdUI, for 13800000002 and for a number without an
        // account on MobileVerifyPhoneUI.
        next("手机号登录", 1000);
        type(R.id.qbbValidatorEt, phone);
        return next("下一步", 5000);
    }

    /** Clicks the button; returns the toast it brings. */
    private String toast(String button) {
        // Reset first so an earlier toast cannot end the wait.
        ShadowToast.reset();
        assertTrue(runner.click(button));
        runner.runUntil(activity -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code the server texted to the phone, once the screen says it was sent. */
    private String sms(String phone) {
        // The hint shows the phone's first three digits: for 13800000001 the wait looks for a text
        // starting 已发送验证码至138.
        String hint = "已发送验证码至" + phone.substring(0, 3);
        runner.runUntil(activity -> AppRunner.texts(activity).stream().anyMatch(text -> text.startsWith(hint)), 5000);
        // The code comes from smsCodes in the server state, keyed by phone; a resend replaces it,
        // so sms() is called again after one.
        JsonObject sent = TestApp.server.state().getAsJsonObject("smsCodes").getAsJsonObject(phone);
        return sent.get("code").getAsString();
    }

    @Test
    public void weChatLoginOfAPhoneAccountOpensHome() {
        // The agreement text opens a page whose url extra is the service terms.
        login("");
        assertEquals("https://m.shop.example/service.html",
                next("登录即表示同意《用户服务协议》", 1000).getIntent().getStringExtra("url"));
        login("xiaotemai://app/msg");
        // Before runner.weChat takes part, the click only brings the not-installed toast.
        assertEquals("请安装微信app以后再使用此功能", toast("微信登录"));
        // The WeChat sign-in answers with open id wx-open-10001, which the asserts below tie to
        // user 10001, and the gate goes on to HomeUI carrying the link given to login().
        Activity home = runner.weChat("微信登录", "wx-open-10001");
        assertTrue(home instanceof HomeUI);
        assertEquals("xiaotemai://app/msg", home.getIntent().getDataString());
        assertEquals("10001", UserPrefs.getUserId());
        JsonObject user = TestApp.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals(user.get("token").getAsString(), UserPrefs.getToken());
        assertTrue(UserPrefs.getToken().length() > 20);
    }

    @Test
    public void phoneEntryTakesElevenDigitsAndLeadsByAccount() {
        login("");
        next("手机号登录", 1000);
        // Ten digits, and eleven starting with 2, both leave 下一步 disabled; the error toast is
        // checked once afterwards.
        for (String phone : new String[] {"1380000000", "23800000001"}) {
            type(R.id.qbbValidatorEt, phone);
            assertFalse(runner.run(0).findViewById(R.id.tv_next).isEnabled());
        }
        assertEquals("手机号不正确！", ShadowToast.getTextOfLatestToast());
        type(R.id.qbbValidatorEt, "13800000001");
        assertTrue(runner.run(0).findViewById(R.id.tv_next).isEnabled());
        // 13800000001 has a password, so the next screen asks for it.
        assertTrue(next("下一步", 5000) instanceof LoginByPwdUI);
        login("");
        assertTrue(byPhone("13800000002") instanceof MobileVerifyPhoneUI);
        // 60010: no account with this phone yet; the code will make one
        login("");
        assertTrue(byPhone("13900000000") instanceof MobileVerifyPhoneUI);
        // 13900000000 has no account, so no password is set for it.
        assertFalse(UserPrefs.isPasswordSet());
    }

    @Test
    public void passwordLoginOpensHome() {
        login("");
        assertTrue(byPhone("13800000001") instanceof LoginByPwdUI);
        // abc124 is one character off the seed password abc123.
        type(R.id.qbbValidatorEt, "abc124");
        assertEquals("手机号或密码错误", toast("登录"));
        type(R.id.qbbValidatorEt, "abc123");
        assertTrue(next("登录", 5000) instanceof HomeUI);
        assertEquals("13800000001", UserPrefs.getLoginPhone());
    }

    @Test
    public void smsCodeLoginRefusesWrongAndExpiredCodes() {
        login("");
        byPhone("13800000001");
        assertTrue(next("验证码登录", 1000) instanceof MobileVerifyPhoneUI);
        String code = sms("13800000001");
        // A code that is surely wrong: 654321 if the real code happens to be 123456, otherwise
        // 123456.
        type(R.id.edit_auth, code.equals("123456") ? "654321" : "123456");
        assertEquals("验证码错误", toast("下一步"));
        // expires set to 0 makes the stored code expired without changing it, so the right code
        // now brings 验证码已过期.
        TestApp.server.state().getAsJsonObject("smsCodes").getAsJsonObject("13800000001").addProperty("expires", 0);
        type(R.id.edit_auth, code);
        assertEquals("验证码已过期", toast("下一步"));
        // loginTimeBtn asks for a new code; sms() waits for the sent hint and reads the
        // replacement.
        assertTrue(runner.run(0).findViewById(R.id.loginTimeBtn).performClick());
        type(R.id.edit_auth, sms("13800000001"));
        assertTrue(next("下一步", 5000) instanceof HomeUI);
        assertEquals("10001", UserPrefs.getUserId());
    }

    @Test
    public void forgottenPasswordIsSetAgain() {
        login("");
        byPhone("13800000001");
        next("忘记密码", 1000);
        type(R.id.edit_auth, sms("13800000001"));
        assertTrue(next("下一步", 5000) instanceof SetPwdUI);
        // An empty password and then one holding a space are each refused with a toast.
        assertEquals("密码不能为空", toast("完成"));
        type(R.id.qbbValidatorEt, "abc 123");
        assertEquals("密码格式不正确，请重试", toast("完成"));
        type(R.id.qbbValidatorEt, "new123");
        assertTrue(next("完成", 5000) instanceof HomeUI);
        JsonObject user = TestApp.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        // The server keeps the MD5 digest of the new password, compared here with Md5Util's.
        assertEquals(Md5Util.md5("new123"), user.get("password").getAsString());
    }

    @Test
    public void weChatLoginWithoutPhoneBindsOne() {
        login("");
        // A WeChat id with no account leads to binding a phone.
        assertTrue(runner.weChat("微信登录", "wx-open-new") instanceof BindPhoneUI);
        type(R.id.qbbValidatorEt, "13800000002");
        // 60002: the phone belongs to another account
        assertTrue(next("下一步", 5000) instanceof BindPhoneErrUI);
        assertTrue(AppRunner.texts(runner.run(0)).contains("该手机号已绑定其他微信"));
        assertTrue(next("换个帐号登录", 1000) instanceof LoginUI);
        assertTrue(runner.weChat("微信登录", "wx-open-other") instanceof BindPhoneUI);
        // A number with no account goes on to an SMS check and then to setting a password.
        type(R.id.qbbValidatorEt, "13900000009");
        assertTrue(next("下一步", 5000) instanceof WxVerifyPhoneUI);
        type(R.id.edit_auth, sms("13900000009"));
        assertTrue(next("下一步", 5000) instanceof SetPwdUI);
        type(R.id.qbbValidatorEt, "pass99");
        assertTrue(next("完成", 5000) instanceof HomeUI);
        assertEquals("13900000009", UserPrefs.getLoginPhone());
        assertTrue(UserPrefs.isWxBound() && UserPrefs.isPasswordSet());
    }

    @Test
    public void phoneAccountWithoutWeChatBindsOne() {
        login("");
        byPhone("13800000003");
        type(R.id.qbbValidatorEt, "xtm2020");
        // 60013: the account has no WeChat yet
        assertTrue(next("登录", 5000) instanceof BindWxUI);
        // 60005: that WeChat belongs to another phone account
        assertTrue(runner.weChat("绑定微信", "wx-open-10001") instanceof BindWxErrUI);
        assertTrue(AppRunner.texts(runner.run(0)).contains("该微信已绑定其他手机帐号"));
        assertTrue(next("换个帐号登录", 1000) instanceof LoginUI);
        // logged in by code this time: the bind goes with the account's token
        byPhone("13800000003");
        next("验证码登录", 1000);
        type(R.id.edit_auth, sms("13800000003"));
        assertTrue(next("下一步", 5000) instanceof BindWxUI);
        // Binding wx-open-10003 after the code login completes it and opens HomeUI as user 10003.
        assertTrue(runner.weChat("绑定微信", "wx-open-10003") instanceof HomeUI);
        assertEquals("10003", UserPrefs.getUserId());
        assertTrue(UserPrefs.isWxBound());
    }

    @Test
    public void expiredTokenLogsOut() {
        login("");
        // Ends on BindPhoneUI, with a token saved for the new WeChat account.
        runner.weChat("微信登录", "wx-open-new");
        // the server lets every token expire
        for (Object user : TestApp.server.state().getAsJsonArray("users")) {
            ((JsonObject) user).addProperty("token", "");
        }
        type(R.id.qbbValidatorEt, "13900000001");
        // The bind request now gets 请先登录: the app returns to LoginUI and empties the saved token
        // and user id.
        assertTrue(next("下一步", 5000) instanceof LoginUI);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserPrefs.getToken());
        assertEquals("", UserPrefs.getUserId());
    }
}
