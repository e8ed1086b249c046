/*
 * Uses the same titles and click handling as MyNavigatorAdapter, but with a filled wrap indicator
 * in place of the line.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.jaltavo.xiaotemai.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;

import java.util.List;

/**
 * 分类标签栏：选中的标题白字，衬在一块包住它的红色圆角底上
 */
public class MyWrapNavigatorAdapter extends MyNavigatorAdapter {

    public MyWrapNavigatorAdapter(List<String> titles, ViewPager viewPager) {
        super(titles, viewPager);
        // White selected text stays readable on the red fill; it is set here so it applies before
        // any title view is built.
        selectedColorRes = R.color.white;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        WrapPagerIndicator indicator = new WrapPagerIndicator(context);
        indicator.setFillColor(context.getResources().getColor(R.color.red_ff5944));
        return indicator;
    }
}
