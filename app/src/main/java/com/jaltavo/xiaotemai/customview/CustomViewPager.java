/*
 * Plain ViewPager subclass with no behaviour of its own; it only adds the XML-inflation
 * constructor.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 分类页的 ViewPager（放在 CoordinatorLayout 里，由 MagicIndicator 切换）
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
