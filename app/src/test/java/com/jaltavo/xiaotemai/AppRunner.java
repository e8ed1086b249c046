/*
 * Test rule that drives the app's activities with Robolectric the way a device would. start builds
 * an activity up to resumed and makes it the front. runUntil advances the main looper in 100 ms
 * steps of app time, starts any activity the app asked for and destroys finished ones behind the
 * front. click, swipe and texts search the front window's views. weChat plays the WeChat app: it
 * installs a package signed with WX_CERT, catches the request the app sends and answers through
 * WXEntryActivity. After each test, apply drains pending work and destroys the activities still
 * open.
 */
package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltavo.xiaotemai.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as its host would: starts an activity, runs the main looper in app time, and brings each activity
 * that is started to the front. With a folder for screenshots it prints each screen's name and visible texts.
 */
public class AppRunner implements TestRule {
    /**
     * Signature data given to the fake WeChat package in weChat and installWeChat.
     */
    private static final String WX_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    private final File shots;
    /**
     * The activity the helpers read and return; each start replaces it.
     */
    private ActivityController<? extends Activity> front;
    /**
     * Every controller still alive, front included, so each can be destroyed once finished or
     * after the test.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * The last screen key printed, so an unchanged screen is neither printed nor saved again.
     */
    private String shown = "";
    /**
     * The last toast text printed; the same text shown again in a row is not printed twice.
     */
    private String toast;
    /**
     * Numbers the screenshot files in order.
     */
    private int count;

    public AppRunner(File shots) {
        // shots may be null, which turns off printing and screenshots.
        this.shots = shots;
    }

    public Activity launch() {
        // The intent a launcher would use for this package's launcher activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        try {
            // The intent must name its component, whose class name is loaded to build the
            // controller.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, and makes it visible.
            front = Robolectric.buildActivity(type, intent).setup();
            started.add(front);
            // Runs after the new front is set, so an activity that called finish while starting
            // this one is destroyed now while the new one is kept.
            destroyFinished();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        show();
        return front.get();
    }

    /** Runs up to ms of app time, or until an activity of the given type is in front. */
    public Activity runUntil(Class<? extends Activity> type, long ms) {
        return runUntil(type::isInstance, ms);
    }

    /** Runs up to ms of app time, or until the activity in front is done. */
    public Activity runUntil(Predicate<Activity> done, long ms) {
        // Each round adds 100 ms to the count while sleeping only 15 ms of real time; for example,
        // ms 2000 allows at most 20 rounds. done is checked on the front before each round, and
        // the front is returned whether or not it held.
        for (long t = 0; t < ms && !done.test(front.get()); t += 100) {
            try {
                // The real sleep lets background threads make progress between looper steps.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // At most one started activity is taken per round, and getNext removes it from the
            // queue so it is not started twice.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // start also destroys finished activities and prints the screen.
                start(next);
            } else {
                destroyFinished();
                show();
            }
        }
        return front.get();
    }

    /** Runs up to ms of app time, or until the app starts an activity, which is left to start; returns it, or null. */
    public static Intent awaitStarted(long ms) {
        // peek leaves the intent queued, so a later runUntil or getNextStartedActivity still sees
        // it.
        for (long t = 0; t < ms && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; t += 100) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // null when nothing was started within ms.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Destroys the activities behind the front one that have finished, as the platform does. */
    /** After each test: the requests still under way answer, then every screen closes, as when the process ends. */
    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    test.evaluate();
                } finally {
                    // 30 rounds of 100 ms give 3000 ms of app time for answers still under way, in
                    // 1.5 s of real time.
                    for (int i = 0; i < 30; i++) {
                        Thread.sleep(50);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                    // This is in finally, so the screens close even when the test fails; clearing
                    // the list readies the rule for the next test.
                    for (ActivityController<? extends Activity> controller : started) {
                        controller.pause().stop().destroy();
                    }
                    started.clear();
                }
            }
        };
    }

    private void destroyFinished() {
        // Iterates over a copy because finished controllers are removed from started inside the
        // loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
            // The front is kept even when finishing, so the helpers still have an activity to
            // read.
            if (controller != front && controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                started.remove(controller);
            }
        }
    }

    public Activity run(long ms) {
        // The predicate never holds, so the full ms always runs.
        return runUntil(activity -> false, ms);
    }

    /** Clicks the shown clickable view with this text; false when none is shown. */
    public boolean click(String text) {
        View view = find(front.get().getWindow().getDecorView(), text);
        // performClick returns false when the view has no click listener.
        return view != null && view.performClick();
    }

    /** Swipes the first pager on the screen to its next page; false when there is none. */
    public boolean swipe() {
        ViewPager pager = find(front.get().getWindow().getDecorView(), ViewPager.class);
        if (pager == null) {
            return false;
        }
        // Jumps to the page without smooth scrolling.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        return true;
    }

    private static <V extends View> V find(View view, Class<V> type) {
        // Searches depth-first, parent before children; unlike the text search, it also finds
        // hidden views.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** WeChat is installed; the user taps the button and allows the app in WeChat as openId; WeChat answers. */
    public Activity weChat(String button, String openId) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // The code is "wx-code-" plus openId, for example wx-code-wx-open-2.
        resp.code = "wx-code-" + openId;
        // Fails the test when no shown clickable view has the button's text.
        return weChat(() -> assertTrue(click(button)), resp);
    }

    /** WeChat is installed; the user's tap sends WeChat a request (a share's after its picture is fetched), which WeChat answers with resp (a login's state as asked). */
    public Activity weChat(Runnable tap, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature(WX_CERT)};
        shadowOf(app.getPackageManager()).installPackage(wx);
        tap.run();
        awaitStarted(30000);
        // Taken from the queue here, so a later runUntil does not try to start WeChat's activity.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // A login answer must carry back the state its request sent, read from the request's
        // extras.
        if (resp instanceof SendAuth.Resp) {
            ((SendAuth.Resp) resp).state = new SendAuth.Req(request.getExtras()).state;
        }
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // The answer's content is the request's content with sendreq changed to sendresp.
        String content = request.getStringExtra(ConstantsAPI.CONTENT).replace("sendreq", "sendresp");
        // WXEntryActivity is started the way WeChat would start it. The extras carry the token,
        // the SDK version, WeChat's package and a checksum over content, version and package.
        start(new Intent(app, WXEntryActivity.class).putExtras(answer)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm")));
        // Waits up to 5000 ms for WXEntryActivity to hand over to a screen that is not finishing.
        return runUntil(activity -> !(activity instanceof WXEntryActivity) && !activity.isFinishing(), 5000);
    }

    /** WeChat is installed (signed as WeChat), before any request to it. */
    public static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature(WX_CERT)};
        // Uses the same package and signature that weChat installs, without tapping or answering.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts are kept, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text) {
        // Needs a shown, clickable TextView, buttons included, whose text matches exactly;
        // contentEquals compares styled text by its characters.
        if (view.isShown() && view.isClickable() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show() {
        if (shots == null) {
            return;
        }
        Activity activity = front.get();
        // The screen key is the class name plus its visible texts, and it decides whether anything
        // new is printed.
        String screen = activity.getClass().getSimpleName() + " " + texts(activity);
        String latestToast = ShadowToast.getTextOfLatestToast();
        // A toast is printed when its text first differs from the last one printed, even when the
        // screen is unchanged.
        if (latestToast != null && !latestToast.equals(toast)) {
            toast = latestToast;
            System.out.println("   toast: " + toast);
        }
        if (screen.equals(shown)) {
            return;
        }
        shown = screen;
        System.out.println("== " + screen);
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has width 0; its screen is still printed, but no picture is
        // drawn.
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shots.mkdirs();
        // Files are numbered by save order; for example, a third picture of HomeUI is
        // 03-HomeUI.png.
        File file = new File(shots, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
