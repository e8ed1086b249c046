/*
 * Drives the app's launch flow end to end under Robolectric, against the API server that TestApp
 * starts for each test. Most tests edit the server's "start" object before runner.launch(), so the
 * next start request sees the new values. They then step the main looper with the runner's run and
 * runUntil calls and check the activity on top, stored UserPrefs values and toasts. The last test
 * calls the server directly with OkHttp to check request signing.
 */
package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.jaltavo.xiaotemai.api.SignInterceptor;
import com.jaltavo.xiaotemai.ui.activity.GuideUI;
import com.jaltavo.xiaotemai.ui.activity.HomeUI;
import com.jaltavo.xiaotemai.ui.activity.WelcomeUI;
import com.jaltavo.xiaotemai.util.ImageFetcher;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.net.URI;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xiaotemai.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppRunner runner = new AppRunner(null);

    private JsonObject start() {
        // The server's state object is edited in place, so a change made here takes effect at the
        // next launch, as launchAdIsShownOnlyInsideItsWindow relies on between its launches.
        return TestApp.server.state().getAsJsonObject("start");
    }

    @Test
    public void firstStartGoesThroughTheGuideToHome() {
        runner.launch();
        assertTrue(runner.runUntil(GuideUI.class, 5000) instanceof GuideUI);
        assertFalse(UserPrefs.getDeviceId().isEmpty());
        // On the guide's first page "进入" cannot be clicked yet, so click returns false here.
        assertFalse(runner.click("进入"));
        // Swipes page by page until "进入" can be clicked, running 100 ms between tries; the loop
        // also stops as soon as a swipe returns false.
        while (runner.swipe() && !runner.click("进入")) {
            runner.run(100);
        }
        assertTrue(runner.runUntil(HomeUI.class, 2000) instanceof HomeUI);
        assertTrue(AppRunner.texts(runner.run(100)).contains("生钱"));
    }

    @Test
    public void launchAdIsShownOnlyInsideItsWindow() {
        // With the guide turned off, each launch goes from WelcomeUI straight to HomeUI.
        UserPrefs.setShowGuide(false);
        // An end time already past means the ad from the start response is not kept for showing,
        // so isShowAd ends false.
        start().getAsJsonObject("appScreen").addProperty("endTime", "2021-01-01 00:00:00");
        runner.launch();
        assertTrue(runner.runUntil(HomeUI.class, 5000) instanceof HomeUI);
        assertFalse(UserPrefs.isShowAd());

        start().getAsJsonObject("appScreen").addProperty("endTime", "2099-12-31 23:59:59");
        runner.launch();
        assertTrue(runner.runUntil(HomeUI.class, 10000) instanceof HomeUI);
        assertTrue(UserPrefs.isShowAd());
        // the image fetched by the start before makes this start show it with its countdown
        runner.runUntil(activity -> ImageFetcher.INSTANCE.isCached(UserPrefs.getScreenAdInfo().getImgUrl()), 5000);
        runner.launch();
        // runUntil returns the top activity once its texts contain the countdown at 2, and texts
        // is then read again from that same activity.
        assertTrue(AppRunner.texts(runner.runUntil(activity -> AppRunner.texts(activity).contains("跳过广告 2"), 5000))
                .contains("跳过广告 2"));
        assertTrue(runner.runUntil(HomeUI.class, 5000) instanceof HomeUI);
        // a picture the server doesn't have is not kept as the ad's
        start().getAsJsonObject("appScreen").addProperty("imgUrl", "/static/gone.jpg");
        runner.launch();
        assertTrue(runner.runUntil(HomeUI.class, 5000) instanceof HomeUI);
        // Gives the background fetch of the missing image 2 s to fail before the cache is checked.
        runner.run(2000);
        assertFalse(ImageFetcher.INSTANCE.isCached(UserPrefs.getScreenAdInfo().getImgUrl()));
    }

    @Test
    public void startRetriesWhileTheServerIsDown() throws Exception {
        // Kept so the server can come back on the same port: App's base URL was set from this
        // server's address in TestApp.onCreate, and a new server on port 0 would get another port.
        int port = URI.create(TestApp.server.baseUrl()).getPort();
        TestApp.server.stop();
        runner.launch();
        runner.run(1000);
        assertEquals("网络连接错误，正在重试连接", ShadowToast.getTextOfLatestToast());
        // run(0) advances no time and returns the top activity, so this shows the app still
        // waiting on WelcomeUI rather than giving up.
        assertTrue(runner.run(0) instanceof WelcomeUI);
        // Assigned back to TestApp.server so that the next test's TestApp.onCreate stops this
        // server.
        TestApp.server = ApiServer.start(port);
        // Reaching GuideUI shows the retries got through once the server answered again.
        assertTrue(runner.runUntil(GuideUI.class, 5000) instanceof GuideUI);
    }

    @Test
    public void stopServerCodeShowsItsMessageAndWaits() {
        start().getAsJsonObject("stopServer").addProperty("code", 1);
        start().getAsJsonObject("stopServer").addProperty("msg", "服务器维护中，请稍后再试");
        runner.launch();
        // After 2 s the app is still on WelcomeUI, and the server's message is the latest toast.
        assertTrue(runner.run(2000) instanceof WelcomeUI);
        assertEquals("服务器维护中，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverAcceptsOnlyWhatTheInterceptorSigned() throws Exception {
        HttpUrl url = HttpUrl.get(TestApp.server.baseUrl() + "start?width=1&height=2");
        // The interceptor adds the signature that the server checks; errcode 0 means the server
        // accepted it.
        OkHttpClient signed = new OkHttpClient.Builder().addInterceptor(new SignInterceptor()).build();
        assertTrue(call(signed, url).contains("\"errcode\":0"));
        // a parameter changed after signing breaks the hash
        OkHttpClient tampered = signed.newBuilder().addNetworkInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().setQueryParameter("width", "9").build()).build())).build();
        // OkHttp runs network interceptors after application interceptors, so width becomes 9 only
        // after SignInterceptor has signed width=1, and the server answers errcode 40004.
        assertTrue(call(tampered, url).contains("\"errcode\":40004"));
    }

    private static String call(OkHttpClient client, HttpUrl url) throws Exception {
        // A synchronous call that returns the response body as text, whatever the HTTP status.
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }
}
