/*
 * Supplies MagicIndicator with one title view per entry in titles and a line indicator. Each
 * title's click calls setCurrentItem on the shared ViewPager with that title's index, so titles
 * and pager pages must line up one to one. Subclasses change selectedColorRes and the indicator.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltavo.xiaotemai.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.List;

/**
 * 标签栏：每页一个标题，选中的标红并在下面画红线；点标题切到那一页
 */
public class MyNavigatorAdapter extends CommonNavigatorAdapter {
    private final List<String> titles;
    private final ViewPager viewPager;
    /**
     * Read when each title view is built, so a subclass must set it in its constructor, before the
     * navigator asks for titles.
     */
    protected int selectedColorRes = R.color.red_ff5944;

    public MyNavigatorAdapter(List<String> titles, ViewPager viewPager) {
        this.titles = titles;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        // titles is held by reference, not copied, so later changes to the list change this count.
        return titles.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView title = new SimplePagerTitleView(context);
        title.setText(titles.get(index));
        title.setTextSize(15);
        title.setNormalColor(context.getResources().getColor(R.color.txt_333));
        title.setSelectedColor(context.getResources().getColor(selectedColorRes));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the captured position, so the pager always goes to the page matching
                // this title.
                viewPager.setCurrentItem(index);
            }
        });
        return title;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setColors(context.getResources().getColor(R.color.red_ff5944));
        return indicator;
    }
}
