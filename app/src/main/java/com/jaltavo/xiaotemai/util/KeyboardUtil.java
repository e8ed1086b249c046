/*
 * Hides or shows the soft keyboard for an activity's focused view, handing the work to CommonUtils
 * after a 100 ms delay on a Handler.
 */
package com.jaltavo.xiaotemai.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class KeyboardUtil {

    public static void hideKeyboard(final Context context) {
        // The context must be an Activity or this cast throws, and the focused view is taken now,
        // not when the delayed task runs.
        final View focusedView = ((Activity) context).getCurrentFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.hideKeyboard(context, focusedView);
            }
        }, 100);
    }

    public static void showKeyboard(final Context context) {
        final View focusedView = ((Activity) context).getCurrentFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyboard(context, focusedView);
            }
        }, 100);
    }

}
