/*
 * Robolectric tests that walk through the account-security screens for changing the phone number,
 * the password and the bound WeChat. They are driven through AppRunner against the state held by
 * TestApp.server. Each test enters through settings with openAccount and reads SMS codes straight
 * from the server's smsCodes record. Afterwards it checks the toast, the server's user record and
 * UserPrefs. The seed user starts with phone 13800000001, password abc123 and the WeChat name 小特.
 */
package com.jaltavo.xiaotemai;

import static com.jaltavo.xiaotemai.SettingsTest.seedUser;
import static com.jaltavo.xiaotemai.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jaltavo.xiaotemai.customview.QbbValidatorEtPassWord;
import com.jaltavo.xiaotemai.customview.QbbValidatorPhoneEt;
import com.jaltavo.xiaotemai.ui.activity.AccountManagerUI;
import com.jaltavo.xiaotemai.ui.activity.ChangeNewPhoneUi;
import com.jaltavo.xiaotemai.ui.activity.ChangePhoneByCodeUi;
import com.jaltavo.xiaotemai.ui.activity.ChangePhoneUi;
import com.jaltavo.xiaotemai.ui.activity.ChangePwdByCodeUi;
import com.jaltavo.xiaotemai.ui.activity.ChangePwdUi;
import com.jaltavo.xiaotemai.ui.activity.ChangeWxUi;
import com.jaltavo.xiaotemai.ui.activity.login.BindPhoneErrUI;
import com.jaltavo.xiaotemai.ui.activity.login.BindWxErrUI;
import com.jaltavo.xiaotemai.util.Md5Util;
import com.jaltavo.xiaotemai.util.UserPrefs;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    /**
     * null turns off the screen log and screenshots.
     */
    @Rule
    public final AppRunner runner = new AppRunner(null);

    /** Account security opened from settings. */
    private Activity openAccount(int row) {
        SettingsTest.openSettings(runner).findViewById(R.id.ll_account).performClick();
        // Waits up to 2000 ms for the account screen, then up to 10000 ms until its WeChat row
        // shows 小特, which means the profile has loaded, before tapping the row.
        Activity account = runner.runUntil(AccountManagerUI.class, 2000);
        runner.runUntil(activity -> text(activity, R.id.tv_wx).equals("小特"), 10000);
        account.findViewById(row).performClick();
        // 200 ms lets the tapped row's screen start and come to the front, and that screen is
        // returned.
        return runner.run(200);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static EditText qbb(Activity activity, int id) {
        // The password widget and the phone widget are different types around their EditText, so
        // the id decides which cast applies.
        return id == R.id.loginQbbPwd ? ((QbbValidatorEtPassWord) activity.findViewById(id)).getQbbValidatorEt()
                : ((QbbValidatorPhoneEt) activity.findViewById(id)).getQbbValidatorEt();
    }

    private static String sentCode(String phone) {
        // The code the server recorded for this phone, so no real SMS is needed.
        return TestApp.server.state().getAsJsonObject("smsCodes").getAsJsonObject(phone).get("code").getAsString();
    }

    private Activity newPhone(String phone) {
        Activity change = runner.runUntil(ChangeNewPhoneUi.class, 10000);
        qbb(change, R.id.loginQbbVEt).setText(phone);
        runner.click("获取验证码");
        // The button counting down, for example 59s重新获取, shows that the code went out; only then
        // is it read from the server.
        runner.runUntil(activity -> text(activity, R.id.loginTimeBtn).endsWith("s重新获取"), 10000);
        type(change, R.id.edit_auth, sentCode(phone));
        runner.click("确定");
        return change;
    }

    @Test
    public void phoneIsChangedAfterThePassword() {
        Activity verify = openAccount(R.id.ll_phone);
        // The verify screen arrives with the current phone already filled in.
        assertEquals("13800000001", qbb(verify, R.id.loginQbbVEt).getText().toString());
        qbb(verify, R.id.loginQbbPwd).setText("abc123");
        runner.click("下一步");
        newPhone("13900000002");
        // The new-phone screen finishing marks success.
        runner.runUntil(Activity::isFinishing, 10000);
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
        // Both the server record and the locally stored login phone must change.
        assertEquals("13900000002", seedUser().get("phone").getAsString());
        assertEquals("13900000002", UserPrefs.getLoginPhone());
    }

    @Test
    public void phoneIsVerifiedByCodeAndPhoneAndCodeMustBeGiven() {
        Activity verify = openAccount(R.id.ll_phone);
        // An empty password is refused with a toast, and the code route is then taken from the
        // same screen.
        qbb(verify, R.id.loginQbbPwd).setText("");
        runner.click("下一步");
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());
        runner.click("用验证码验证");
        Activity byCode = runner.runUntil(ChangePhoneByCodeUi.class, 2000);
        runner.click("下一步");
        assertEquals("手机号或验证码不能为空", ShadowToast.getTextOfLatestToast());
        runner.click("获取验证码");
        runner.runUntil(activity -> text(activity, R.id.loginTimeBtn).endsWith("s重新获取"), 10000);
        type(byCode, R.id.edit_auth, sentCode("13800000001"));
        runner.click("下一步");
        Activity change = runner.runUntil(ChangeNewPhoneUi.class, 10000);
        // Confirming with no new phone or code keeps the user on the change screen.
        runner.click("确定");
        assertEquals("手机号或验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(change instanceof ChangeNewPhoneUi);
    }

    @Test
    public void newPhoneOfAnotherAccountOpensTheBindError60002() {
        // A copy, so the seed user stays as it was; the other account differs only in phone and
        // token.
        JsonObject other = seedUser().deepCopy();
        other.addProperty("phone", "13900000003");
        other.addProperty("token", "other");
        TestApp.server.state().getAsJsonArray("users").add(other);
        qbb(openAccount(R.id.ll_phone), R.id.loginQbbPwd).setText("abc123");
        runner.click("下一步");
        newPhone("13900000003");
        Activity error = runner.runUntil(BindPhoneErrUI.class, 10000);
        assertEquals("该手机号已绑定其他微信", text(error, R.id.tv_desc));
        // The seed user's phone is left unchanged.
        assertEquals("13800000001", seedUser().get("phone").getAsString());
    }

    @Test
    public void passwordIsChangedByTheOldOneOrByCode() {
        Activity change = openAccount(R.id.ll_pwd);
        submit(change, "abc123", "abc456", "abc456");
        runner.runUntil(Activity::isFinishing, 10000);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the password as its MD5 hash.
        assertEquals(Md5Util.md5("abc456"), password());

        // change has finished but still serves as the context that launches the screen again.
        ChangePwdUi.Companion.launch(change);
        runner.runUntil(ChangePwdUi.class, 2000);
        runner.click("忘记旧密码？用验证码修改");
        Activity byCode = runner.runUntil(ChangePwdByCodeUi.class, 2000);
        // The hint appears once the code has been sent to the seed phone, so the code is read only
        // after that.
        runner.runUntil(activity -> text(activity, R.id.tv_hint).equals("已发送验证码至13800000001"), 10000);
        submit(byCode, sentCode("13800000001"), "xyz789", "xyz789");
        runner.runUntil(Activity::isFinishing, 10000);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Md5Util.md5("xyz789"), password());
    }

    /** Types the old password (or the code) and the new one twice, and submits. */
    private void submit(Activity change, String old, String password1, String password2) {
        type(change, R.id.et_old, old);
        type(change, R.id.et_new_pwd1, password1);
        type(change, R.id.et_new_pwd2, password2);
        runner.click("确定");
    }

    private static String password() {
        // Reads the first user in the server's list, which these password checks take to be the
        // seed user.
        return TestApp.server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString();
    }

    @Test
    public void newPasswordsMustMatchAndBeValid() {
        Activity change = openAccount(R.id.ll_pwd);
        submit(change, "abc123", "abc456", "abc457");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // A password with spaces fails the format check; both submits happen on the same screen,
        // which is still open.
        submit(change, "abc123", "a b", "a b");
        assertEquals("新密码格式不正确，请重试", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt changed the stored hash.
        assertEquals(Md5Util.md5("abc123"), password());
    }

    @Test
    public void wechatIsChangedOrOneBoundElsewhereOpensTheBindError60005() {
        Activity change = openAccount(R.id.ll_wx);
        assertEquals("当前绑定微信号为：小特", text(change, R.id.tv_wx_name));
        // Authorizes as WeChat user wx-open-2; the server then stores that openId, and the
        // nickname becomes 微信用户.
        runner.weChat("更换微信号", "wx-open-2");
        runner.runUntil(Activity::isFinishing, 10000);
        assertEquals("微信用户", UserPrefs.getWxNickName());
        assertEquals("wx-open-2", seedUser().getAsJsonObject("wxUserProfile").get("openId").getAsString());

        // a WeChat that another account holds (seed user 10002's)
        ChangeWxUi.Companion.launch(change);
        runner.runUntil(ChangeWxUi.class, 2000);
        runner.weChat("更换微信号", "wx-open-10002");
        // The error screen names the WeChat as bound to another phone account.
        assertEquals("该微信已绑定其他手机帐号", text(runner.runUntil(BindWxErrUI.class, 10000), R.id.tv_desc));
    }
}
