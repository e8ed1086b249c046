package com.jaltavo.xiaotemai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as its host would: starts an activity, runs the main looper in app time, and brings each activity
 * that is started to the front. With a folder for screenshots it prints each screen's name and visible texts.
 */
public class AppRunner {
    private final File shots;
    private ActivityController<? extends Activity> front;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private String shown = "";
    private String toast;
    private int count;

    public AppRunner(File shots) {
        this.shots = shots;
    }

    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, intent).setup();
            started.add(front);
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
        for (long t = 0; t < ms && !done.test(front.get()); t += 100) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                start(next);
            } else {
                destroyFinished();
                show();
            }
        }
        return front.get();
    }

    /** Destroys the activities behind the front one that have finished, as the platform does. */
    private void destroyFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
            if (controller != front && controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                started.remove(controller);
            }
        }
    }

    public Activity run(long ms) {
        return runUntil(activity -> false, ms);
    }

    /** Clicks the shown view with this text; false when none is shown. */
    public boolean click(String text) {
        View view = find(front.get().getWindow().getDecorView(), text);
        return view != null && view.performClick();
    }

    /** Swipes the first pager on the screen to its next page; false when there is none. */
    public boolean swipe() {
        ViewPager pager = find(front.get().getWindow().getDecorView(), ViewPager.class);
        if (pager == null) {
            return false;
        }
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        return true;
    }

    private static <V extends View> V find(View view, Class<V> type) {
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

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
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
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
        String screen = activity.getClass().getSimpleName() + " " + texts(activity);
        String latestToast = ShadowToast.getTextOfLatestToast();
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
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shots.mkdirs();
        File file = new File(shots, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
