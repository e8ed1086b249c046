package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.MsgCenterUI;
import com.jaltavo.xiaotemai.ui.activity.WelcomeUI;
import com.jaltavo.xiaotemai.util.AppGlobals;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

/** What runs behind the screens: the script download at the start, notifications, the crash handler and the analytics. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A missing file reads as empty, so the poll below compares until the download lands instead
     * of throwing.
     */
    private static byte[] read(File file) {
        try {
            return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The start fetches the Taobao script from the server; the Taobao page injects that file into the cart page after jQuery. */
    @Test
    public void theScriptFetchedAtTheStartIsInjectedIntoTheCart() throws IOException {
        // Fetched straight from the server first, so the file is checked against the exact bytes
        // served.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(TestApp.server.scriptUrl()).build()).execute().body().bytes();
        File script = new File(AppGlobals.instance.getJsPath());
        runner.launch();
        // The download runs after launch in the background, so this polls for up to 5 s.
        runner.runUntil(activity -> Arrays.equals(read(script), served), 5000);
        assertArrayEquals(served, read(script));

        UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
        String cart = "https://h5.m.taobao.com/mlapp/cart.html";
        // The cart URL is encoded because it travels as a query value inside the app link.
        runner.start(new Intent(app, HomeUI.class).setData(Uri.parse("xiaotemai://app/taobaoWeb?url=" + Uri.encode(cart))));
        WebView page = runner.runUntil(TaoBaoWebActivity.class, 3000).findViewById(R.id.wvWeb);
        ShadowWebView web = shadowOf(page);
        // Robolectric loads no page, so the test fires onPageFinished itself to start the
        // injection.
        web.getWebViewClient().onPageFinished(page, cart);
        assertTrue(web.getLastEvaluatedJavascript().contains("jQuery"));
        // Only the jQuery evaluation's callback evaluates the script, so answering it proves the
        // script comes after jQuery.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals(new String(served), web.getLastEvaluatedJavascript());
    }

    /** A push's notification shows its message; its tap opens the app as a push and the splash clears the notifications. */
    @Test
    public void aNotificationsTapOpensTheHomeScreen() {
        // With the guide off, the splash goes on to the home screen.
        UserPrefs.setShowGuide(false);
        NotificationHelper.sendNotification(app, new Bundle(), "您的订单已存入");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("您的订单已存入", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A tap is modeled by starting the intent saved in the notification's PendingIntent.
        runner.start(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        Activity home = runner.runUntil(HomeUI.class, 5000);
        assertTrue(home.getIntent().getBooleanExtra("isPush", false));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** An uncaught exception on any thread goes to the crash handler App installs: it writes crash-<time>-<ts>.log and ends the process. */
    @Test
    public void anUncaughtExceptionWritesItsCrashLog() throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        // The timed join makes a stuck handler fail on the asserts instead of hanging the test.
        worker.join(10000);
        // The name is crash-, a four-digit field, five two-digit fields, then a number, and .log.
        File[] logs = app.getExternalCacheDir().listFiles((dir, name) -> name.matches("crash-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
        assertEquals(1, logs.length);
        String log = new String(read(logs[0]));
        assertTrue(log.contains("versionName=1.3.0"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
        // The handler kills its own process, which ShadowProcess records instead of dying.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * The StatEvent calls reach the served Umeng analytics: a link to the messages counts msg_click when the splash's
     * session pauses. Umeng keeps the first app it sees for the process, so this test has a sandbox (a process) of its own.
     */
    @Test
    @Config(instrumentedPackages = "com.umeng.analytics")
    public void analyticsCountTheEvents() {
        UserPrefs.setShowGuide(false);
        // Without the guide and with a login, the msg link leads straight to MsgCenterUI.
        UserPrefs.saveUserInfo(new Gson().fromJson(SettingsTest.seedUser(), UserInfoRet.class));
        runner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("xiaotemai://app/msg"), app, WelcomeUI.class));
        runner.runUntil(MsgCenterUI.class, 10000);
        // ekvc is written only once the splash's session pauses, so it is polled.
        runner.runUntil(activity -> app.getSharedPreferences("umeng_general_config", 0).getInt("ekvc", 0) > 0, 3000);
        // Exactly one event: the msg_click from the link.
        assertEquals(1, app.getSharedPreferences("umeng_general_config", 0).getInt("ekvc", 0));
    }
}
