// Stand-in for MagicIndicator's WrapPagerIndicator (not served): a rounded block behind the selected tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class WrapPagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public WrapPagerIndicator(Context context) {
        super(context);
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void onPositionChanged(int left, int right) {
        rect.left = left;
        rect.right = right;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The block spans the title's full bounds; MagicIndicator's WrapPagerIndicator wraps the
        // title text with its own padding.
        rect.top = getHeight() / 5f;
        rect.bottom = getHeight() - rect.top;
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
    }
}
