/*
 * Shows a full-screen, swipeable guide built from however many guide_N_bg mipmaps exist, with a
 * circle indicator. loadGuidePages inflates every page up front and hands that same list to
 * GuidePagerAdapter, which adds and removes those views as the pager scrolls. Only the last page
 * reveals the bt_in button. That button opens HomeUI with this intent's data and isPush flag, then
 * finishes the guide.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jaltavo.xiaotemai.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideUI extends AppCompatActivity {

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private List<View> pages;

    /**
     * Forwards the incoming data URI and the isPush extra (false when absent), so HomeUI gets the
     * same launch context. Finishing keeps Back from returning to the guide.
     */
    private void gotoHome() {
        Intent intent = new Intent(this, HomeUI.class);
        intent.setData(getIntent().getData());
        intent.putExtra("isPush", getIntent().getBooleanExtra("isPush", false));
        startActivity(intent);
        finish();
    }


    protected void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, in which case nothing
        // is changed.
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.hide();
        }
    }

    protected void loadGuidePages() {
        pages = new ArrayList<View>();
        // pages come from guide_1_bg, guide_2_bg, ... until a mipmap is missing
        for (int i = 1; ; ++i) {
            int resId = getResources().getIdentifier("guide_" + i + "_bg", "mipmap", getPackageName());
            if (resId == 0) {
                break;
            }
            View guideItem = View.inflate(this, R.layout.guide_item, null);
            RelativeLayout rlMain = (RelativeLayout) guideItem.findViewById(R.id.rl_main);
            // Each page is its own inflated guide_item, differing only in background.
            rlMain.setBackgroundResource(resId);
            pages.add(guideItem);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        GuidePagerAdapter adapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(adapter);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setPageColor(getResources().getColor(R.color.cffe5ed));
        pageIndicator.setStrokeColor(getResources().getColor(R.color.transparent));
        pageIndicator.setFillColor(getResources().getColor(R.color.red_d32f25));
        pageIndicator.setRadius(getResources().getDimensionPixelSize(R.dimen.dp_4));
        pageIndicator.setViewPager(viewPager);
        // The indicator is hidden only when there is exactly one page.
        pageIndicator.setVisibility(pages.size() == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        setupActionBar();
        loadGuidePages();

    }

    private class GuidePagerAdapter extends PagerAdapter {
        /**
         * The same list loadGuidePages fills, so views are reused rather than re-inflated.
         */
        private List<View> pageViews;

        GuidePagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in pageViews, so instantiateItem can
            // add it back later.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Defers to PagerAdapter's default, which reports every item as unchanged.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            // Only the final page shows the enter button. Re-instantiating that page sets a new
            // listener that replaces the earlier one.
            if (position == pageViews.size() - 1) {
                Button button = (Button) page.findViewById(R.id.bt_in);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoHome();
                    }
                });
            }
            container.addView(page);
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }
}
