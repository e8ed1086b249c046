/*
 * Three-dot waiting animation: tick advances the active dot and reposts itself every 300 ms while
 * sing is true, and onDraw highlights that dot.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 跳转淘宝/拼多多时的等待动画：sing 为 true 时三个圆点依次跳动，为 false 时停止
 */
public class OpenTaoBaoView extends View {
    private static final int DOTS = 3;
    private static final long FRAME = 300L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean sing;
    private int active;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            active = (active + 1) % DOTS;
            invalidate();
            if (sing) {
                // Rescheduling only while sing holds ends the loop on the next tick after sing
                // turns false.
                postDelayed(this, FRAME);
            }
        }
    };

    public OpenTaoBaoView(Context context) {
        this(context, null);
    }

    public OpenTaoBaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF5944);
    }

    public boolean getSing() {
        return sing;
    }

    public void setSing(boolean sing) {
        this.sing = sing;
        // Removing any pending tick first keeps repeated setSing(true) calls from starting a
        // second loop.
        removeCallbacks(tick);
        if (sing) {
            postDelayed(tick, FRAME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dots sit at quarter points; width 120 and height 40 give step 30, radius 7.5 and an
        // active dot of 9.75.
        float step = getWidth() / (float) (DOTS + 1);
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            // When stopped, every dot is faded, but the last active one is still drawn larger.
            paint.setAlpha(sing && i == active ? 255 : 96);
            canvas.drawCircle(step * (i + 1), getHeight() / 2f, i == active ? radius * 1.3f : radius, paint);
        }
    }
}
