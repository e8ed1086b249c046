/*
 * Small static helpers for Android UI and error handling. They turn a throwable and its causes
 * into text, briefly disable a view and later re-enable it on the main thread, and close resources
 * while swallowing errors. They also check whether notifications are enabled and show or hide the
 * soft keyboard. Each helper stands alone and none calls another.
 */
package com.jaltavo.xiaotemai.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class CommonUtils {
	/**
	 * Weak keys let an entry disappear once its View is otherwise unreachable; the synchronized
	 * wrapper serialises access from several threads.
	 */
	private static final Map<View, SparseArray<WeakReference<Object>>> viewTagMap = Collections
			.synchronizedMap(new WeakHashMap<View, SparseArray<WeakReference<Object>>>());

	public static String stackTraceToString(Throwable e) {
		// A null throwable gives an empty string instead of an exception.
		if (e == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		// Prints each throwable of the cause chain in turn, outermost first, into one buffer.
		do {
			e.printStackTrace(pw);
			e = e.getCause();
		} while (e != null);
		pw.close();
		return writer.toString();
	}

	/**
	 * Disables the view at once and, if setText is true, replaces its label with a wait message. A
	 * one-shot Timer then re-enables it after delayMillis and puts the saved label back. Example:
	 * delayMillis 2000 leaves the view disabled for about two seconds.
	 */
	public static void disableTemporarily(final Context context, final View view, boolean setText, long delayMillis) {
		if (view == null) {
			return;
		}
		// 不管是TextView还是Button，都置为禁用，等待指定时间后再启用
		String originalText = "";
		final boolean restoreText = setText;
		if (view instanceof TextView) {
			view.setEnabled(false);
			if (setText) {
				originalText = new String(((TextView) view).getText().toString());
				((TextView) view).setText("请等待...");
			}

		} else if (view instanceof Button) {
			view.setEnabled(false);
			if (setText) {
				originalText = new String(((Button) view).getText().toString());
				((Button) view).setText("请等待...");
			}
		} else {
			view.setEnabled(false);
		}
		// Copied into a final local so the anonymous runnables below can capture it.
		final String textToRestore = originalText;

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Cancels the Timer after its single run so that its background thread ends.
				timer.cancel();
				if (view == null || context == null)
					return;

				if (view instanceof TextView) {
					// The TimerTask runs off the UI thread, so the view changes are posted to the
					// main looper of the given context.
					Handler handler = new Handler(context.getMainLooper());
					Runnable runnable = new Runnable() {

						public void run() {
							view.setEnabled(true);
							if (restoreText) {
								((TextView) view).setText(textToRestore);
							}
						}
					};
					handler.post(runnable);
				} else if (view instanceof Button) {
					Handler handler = new Handler(context.getMainLooper());
					Runnable runnable = new Runnable() {

						public void run() {
							view.setEnabled(true);
							if (restoreText) {
								((Button) view).setText(textToRestore);
							}
						}
					};
					handler.post(runnable);
				} else {
					Handler handler = new Handler(context.getMainLooper());
					Runnable runnable = new Runnable() {

						public void run() {
							view.setEnabled(true);
						}
					};

					handler.post(runnable);
				}
			}
		}, delayMillis);
	}

	/**
	 * A null argument is ignored; any Throwable from close is printed and not rethrown.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static boolean isNotificationEnabled(Context context) {
		//返回 移动通知权限的状态
		//如果开启了为true；关闭了为false
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		// Logs the result before returning it.
		boolean isOpened = notificationManagerCompat.areNotificationsEnabled();
		Logger.info("getNotifyOpenStatus = "+isOpened);
		return isOpened;
	}

	/**
	 * Returns false for a null context or view, or when no input method service is available;
	 * otherwise returns what hideSoftInputFromWindow reports for the view's window token with no
	 * flags.
	 */
	public static boolean hideKeyboard(Context context, View view) {
		if (context == null || view == null) {
			return false;
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

	/**
	 * Same null handling as hideKeyboard; otherwise returns what showSoftInput reports for the
	 * view with no flags.
	 */
	public static boolean showKeyboard(Context context, View view) {
		if (context == null || view == null) {
			return false;
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.showSoftInput(view, 0);
    }
}
