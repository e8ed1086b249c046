/*
 * One ValueAnimator at a time drives the count-up. Each frame scales the target BigDecimal by the
 * animated fraction and writes prefix, number and suffix into the text.
 */
package com.jaltavo.xiaotemai.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 数字滚动显示的 TextView：setNumberString 后从 0 滚到该数，小数位数与给出的数相同；可加前缀、后缀
 */
public class NumberAnimTextView extends TextView {
    private static final long DURATION = 1000L;

    private String prefixString = "";
    private String postfixString = "";
    private ValueAnimator animator;

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefixString(String prefixString) {
        this.prefixString = prefixString;
    }

    public void setPostfixString(String postfixString) {
        this.postfixString = postfixString;
    }

    public void setNumberString(final String number) {
        if (animator != null) {
            // Cancelling the running animation stops an older count from overwriting the new
            // number.
            animator.cancel();
        }
        final BigDecimal end;
        try {
            end = new BigDecimal(number);
        } catch (NumberFormatException e) {
            // Text that BigDecimal cannot parse is shown at once, without animation.
            setText(prefixString + number + postfixString);
            return;
        }
        // Negative scales, such as the -3 of 1E+3, become 0, so no decimals are shown.
        final int scale = Math.max(end.scale(), 0);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // The last frame shows the string as given, so 12.50 ends as 12.50; midway,
                // fraction 0.5 gives 6.250, which is truncated to 6.25.
                String shown = fraction >= 1f ? number
                        : end.multiply(new BigDecimal(fraction)).setScale(scale, BigDecimal.ROUND_DOWN).toPlainString();
                setText(prefixString + shown + postfixString);
            }
        });
        animator.start();
    }
}
