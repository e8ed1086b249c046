/*
 * Countdown button for requesting a verification code: startTime disables it and runs a
 * CountDownTimer that rewrites the label every second with the whole seconds left plus a suffix.
 * When time runs out it re-enables the button with fixed retry text. Setters tune the duration and
 * labels, and detaching from the window cancels the timer.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.jaltavo.xiaotemai.R;

/**
 * <pre>
 *    desc   :  定时器
 * </pre>
 */

public final class TimeButton extends AppCompatButton {
    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeButton(Context context) {
        super(context);
    }

    /**
     * Default countdown of 60 s; setLength only affects timers started after it.
     */
    private long length = 60 * 1000;

    private String textAfter = "s重新获取";

    private String textBefore = "获取验证码";

    private final String textComplete = "重新获取";

    private CountDownTimer mCountDownTimer;

    public final void onCreate() {
        startTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }


    public final TimeButton setLength(long millis) {
        length = millis;
        return this;
    }

    public final TimeButton setTextAfter(String text) {
        textAfter = text;
        return this;
    }

    public final TimeButton setTextBefore(String text) {
        textBefore = text;
        // Unlike the other setters, this one changes the visible label and colour at once.
        setText(textBefore);
        setTextColor(getResources().getColorStateList(R.color.red_ff5944));
        return this;
    }



    public final void startTime() {
        setEnabled(false);
        mCountDownTimer = new CountDownTimer(length, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,990 ms left shows 59 before the suffix.
                setText(String.valueOf(millisUntilFinished / 1000) + textAfter);
                setTextColor(getResources().getColor(R.color.txt_b2b2b2));
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText(textComplete);
                setTextColor(getResources().getColorStateList(R.color.red_ff5944));
            }
        }.start();
    }

    public final void stop() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // Dropping the reference makes a repeated stop a no-op.
            mCountDownTimer = null;
        }
    }
}
