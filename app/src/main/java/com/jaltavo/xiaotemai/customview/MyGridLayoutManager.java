/*
 * Grid layout manager whose vertical scrolling can be switched off at runtime, while horizontal
 * behaviour is inherited unchanged.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 可关掉竖向滚动的网格布局（列表放在可滚动的页面里时，由页面滚动）
 */
public class MyGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold: disabling wins, and enabling cannot make a horizontal grid
        // scroll vertically.
        return scrollEnabled && super.canScrollVertically();
    }
}
