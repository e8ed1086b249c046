/*
 * Custom view that draws a ring gauge: onDraw derives the arc sweep from value / maxValue. Every
 * setter and reset stores its value and then calls invalidate, so the next draw picks it up. The
 * geometry uses the smaller of width and height, so in a non-square view the gauge sits in the
 * top-left square.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上按 value / maxValue 画出红色弧，环中间是数值，下面是提示文字
 */
public class CircleProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxValue = 100f;
    private float value;
    private String hint = "";

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(0xFFE5E5E5);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFF5944);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(16 * density);
    }

    public void reset() {
        value = 0f;
        invalidate();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setHint(String hint) {
        this.hint = hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the stroke, which is centred on the oval's
        // edge, inside the view.
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise; value 30 of 100
        // gives 108 degrees, and value 150 is clamped to a full 360.
        canvas.drawArc(oval, -90, 360 * Math.min(value / maxValue, 1f), false, arcPaint);
        // String.valueOf on a float always shows a decimal point, so 30 is drawn as 30.0; the text
        // baseline sits at the centre, and the hint is one 1.2x text-size line below it.
        canvas.drawText(String.valueOf(value), size / 2, size / 2, textPaint);
        canvas.drawText(hint, size / 2, size / 2 + textPaint.getTextSize() * 1.2f, textPaint);
    }
}
