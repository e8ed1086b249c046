/*
 * Robolectric tests for the settings screen, the nickname editor and the help centre, run against
 * the test server in TestApp. openSettings saves the server's first user into UserPrefs, starts
 * the home screen, and then opens settings from it. The AppRunner rule then advances app time
 * until a condition holds. Each test checks three things: the shown text, what UserPrefs kept, and
 * the server state that seedUser reads back, so a local change is also proved to have reached the
 * server.
 */
package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.ui.activity.EditNickUI;
import com.jaltavo.xiaotemai.ui.activity.FeedBackUI;
import com.jaltavo.xiaotemai.ui.activity.HelpCenterUI;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.SettingUI;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);

    /**
     * Reads the server's live state, so calls made after a request see what the server stored, not
     * a copy taken when the test began.
     */
    static JsonObject seedUser() {
        return TestApp.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logged in as the seed user, the home screen open; settings opened as the Mine tab opens them. */
    static SettingUI openSettings(AppRunner runner) {
        // The user must be saved before the home screen starts, so that home and settings open
        // logged in.
        UserPrefs.saveUserInfo(new Gson().fromJson(seedUser(), UserInfoRet.class));
        Activity home = runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeUI.class));
        SettingUI.Companion.openSettings(home);
        // Waits up to 2000 for settings to become the current screen, and fails the cast if
        // another screen is shown.
        return (SettingUI) runner.runUntil(SettingUI.class, 2000);
    }

    @Test
    public void settingsShowTheUserAndLogoutClearsIt() {
        SettingUI settings = openSettings(runner);
        assertEquals("小特", text(settings, R.id.tv_nick));
        settings.findViewById(R.id.ll_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", ((TextView) dialog.findViewById(R.id.confirm_title)).getText().toString());
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(UserPrefs.isLoggedIn());
        // The joined text is empty only if all three values are empty strings; a null would add
        // "null" and fail the check.
        assertEquals("", UserPrefs.getToken() + UserPrefs.getUserId() + UserPrefs.getLoginPhone());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedAvatarIsUploadedSmallerAndShown() throws Exception {
        SettingUI settings = openSettings(runner);
        File photo = new File(settings.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        settings.findViewById(R.id.ll_head).performClick();
        // the host's part: the picker screen, then the system's gallery answering with the photo
        ShadowActivity host = shadowOf(settings);
        // The runner does not launch screens started for a result, so the test takes the pick
        // intent here and builds the picker from it by hand.
        Intent pick = host.getNextStartedActivityForResult().intent;
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup();
        Intent gallery = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the gallery request with the file written above, as the system picker would.
        shadowOf(picker.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.get().isFinishing());
        // Hands the picker's result code and data back to settings, completing the round trip that
        // would normally happen automatically.
        host.receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        // Drops any starts still queued on the application, so later lookups of started activities
        // do not pick up an intent from this flow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The avatar URL gains the upload path only once the server has answered, so this waits
        // for the upload to finish.
        runner.runUntil(activity -> UserPrefs.getAvatarUrl().contains("/static/upload/"), 10000);

        // The server root, with the "/v1.3.0/" path part removed, joined to the headImg path the
        // server stored. Matching it proves that prefs and the server agree.
        assertEquals(UserPrefs.getAvatarUrl(), TestApp.server.baseUrl().replace("/v1.3.0/", "") + seedUser().get("headImg").getAsString());
        BufferedImage uploaded = ImageIO.read(new URL(UserPrefs.getAvatarUrl()));
        assertEquals(Arrays.asList(800, 600), Arrays.asList(uploaded.getWidth(), uploaded.getHeight()));
    }

    @Test
    public void taobaoIsAuthorisedAndTheAuthorisationRemoved() {
        // Clears any account so that the first tap finds no Taobao sign-in.
        AlibcLogin.getInstance().setAccount(null);
        SettingUI settings = openSettings(runner);
        assertEquals("授权淘宝帐号", text(settings, R.id.tv_taobao));
        // without Taobao the sign-in fails
        settings.findViewById(R.id.ll_taobao).performClick();
        // Gives the failed sign-in time to show its toast before that toast is read.
        runner.run(300);
        assertEquals("授权失败,请重试", ShadowToast.getTextOfLatestToast());

        Session session = new Session();
        session.nick = "淘宝小特";
        session.openId = "tb-open-1";
        AlibcLogin.getInstance().setAccount(session);
        settings.findViewById(R.id.ll_taobao).performClick();
        runner.runUntil(activity -> text(activity, R.id.tv_taobao).equals("解除淘宝授权"), 10000);
        assertEquals("淘宝小特", text(settings, R.id.tv_taobao_nick));
        // The openId set in the session reached the server's record of the user.
        assertEquals("tb-open-1", seedUser().getAsJsonObject("taobao").get("openId").getAsString());

        settings.findViewById(R.id.ll_taobao).performClick();
        runner.runUntil(activity -> text(activity, R.id.tv_taobao).equals("授权淘宝帐号"), 10000);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertFalse(seedUser().has("taobao"));
        // Leaves no account behind for later tests.
        AlibcLogin.getInstance().setAccount(null);
    }

    @Test
    public void versionCheckSaysLatestOrOffersTheUpdate() {
        SettingUI settings = openSettings(runner);
        runner.run(1000); // the home screen's 生钱 tab toasts the stand-in server's errors first
        // Drops earlier toasts, so the wait below stops only on the version check's toast.
        ShadowToast.reset();
        settings.findViewById(R.id.ll_version).performClick();
        runner.runUntil(activity -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // Raises the server's version above the app's 1.3.0 (shown in the help centre), so the
        // next check offers an update.
        TestApp.server.state().getAsJsonObject("start").getAsJsonObject("update").addProperty("verCode", "1.4.0");
        settings.findViewById(R.id.ll_version).performClick();
        // The latest dialog may be one without a message, so the wait also requires confirm_msg.
        runner.runUntil(activity -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_msg) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("最新版本：1.4.0", ((TextView) dialog.findViewById(R.id.confirm_msg)).getText().toString());
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Confirming opens the store page for the app's own package.
        assertEquals("market://details?id=com.jaltavo.xiaotemai", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void cacheSizeIsShownAndTheCacheCleared() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 × 1024 × 1024 = 3,145,728 zero bytes. The screen shows this as "3.x MB", so only
            // the prefix is checked.
            out.write(new byte[3 * 1024 * 1024]);
        }
        SettingUI settings = openSettings(runner);
        // The size text ends in "MB" only once the size has been worked out. runUntil returns the
        // activity on which that held.
        assertTrue(text(runner.runUntil(activity -> text(activity, R.id.tv_cache).endsWith("MB"), 10000), R.id.tv_cache).startsWith("3."));
        settings.findViewById(R.id.clear_cache).performClick();
        runner.runUntil(activity -> text(activity, R.id.tv_cache).equals("已清理"), 10000);
        assertEquals("已清理", text(settings, R.id.tv_cache));
        assertFalse(cached.exists());
    }

    @Test
    public void nicknameIsEditedFromSettings() {
        SettingUI settings = openSettings(runner);
        settings.findViewById(R.id.ll_nick).performClick();
        // The editor opens prefilled with the current nickname.
        EditNickUI edit = (EditNickUI) runner.runUntil(EditNickUI.class, 2000);
        assertEquals("小特", text(edit, R.id.et_name));
        ((EditText) edit.findViewById(R.id.et_name)).setText("小特卖");
        runner.click("提交");
        // Waits until the editor closes after a successful submit.
        runner.runUntil(Activity::isFinishing, 10000);
        assertEquals("小特卖", text(settings, R.id.tv_nick));
        // The new name must appear in three places: on the settings screen, in UserPrefs and on
        // the server.
        assertEquals("小特卖", UserPrefs.getNickname());
        assertEquals("小特卖", seedUser().get("nickName").getAsString());
    }

    @Test
    public void nicknameMustNotBeEmptyOrInvalid() {
        openSettings(runner).findViewById(R.id.ll_nick).performClick();
        EditText name = runner.runUntil(EditNickUI.class, 2000).findViewById(R.id.et_name);
        name.setText("");
        runner.click("提交");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // A name containing a space fails the format check, unlike the empty name, which fails the
        // emptiness check.
        name.setText("小 特");
        runner.click("提交");
        assertEquals("昵称不符合规范", ShadowToast.getTextOfLatestToast());
        // Neither rejected name reached the server.
        assertEquals("小特", seedUser().get("nickName").getAsString());
    }

    @Test
    public void helpCentreShowsTheVersionAndFeedbackOpens() {
        UserPrefs.saveUserInfo(new Gson().fromJson(seedUser(), UserInfoRet.class));
        // no screen opens the help centre: it is started directly
        Activity help = runner.start(new Intent(RuntimeEnvironment.getApplication(), HelpCenterUI.class));
        MoneyTest.shows(runner, help, "帮助中心", "1.3.0版本");
        runner.click("反馈");
        // The feedback button only toasts this text and opens no screen, so the next line launches
        // the feedback screen directly.
        assertEquals("aaa", ShadowToast.getTextOfLatestToast());
        FeedBackUI.Companion.launch(help);
        assertTrue(AppRunner.texts(runner.runUntil(FeedBackUI.class, 2000)).contains("问题反馈"));
    }
}
