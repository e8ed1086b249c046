/*
 * Shows the user's red packets in three tabs: unused, used and expired. Companion.start checks
 * login first; signed-in users get this activity with an initialPosition extra, and others get the
 * login screen. onCreate creates three RedBagFragments with states 0, 1 and 2, puts them in a
 * pager, binds a MagicIndicator with matching titles, and then selects the requested tab.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.customview.MyNavigatorAdapter;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.ui.category.RedBagFragment;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public final class RedBagUI extends ToolbarActivity {
    public static final class Companion {
        /**
         * The "initialPosition" key must match the getIntExtra call in onCreate; without a login,
         * no extra is sent and the login screen opens instead.
         */
        public final void start(Context context, int initialPosition) {
            if(UserPrefs.isLoggedIn()){
                Bundle bundle = new Bundle();
                bundle.putInt("initialPosition", initialPosition);
                ActivityNavigator.startActivity(context, RedBagUI.class, false, bundle);
            }else{
                LoginUI.launcher.start(context, "", false);
            }
        }

        private Companion() {
        }
    }

    public static final Companion companion = new Companion();
    /**
     * Maps boxed view ids to views; findViewCached creates it on first use.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view on a hit; a null lookup is stored but treated as a miss, so it is
     * searched again next time.
     */
    @Override
    public View findViewCached(int id) {
        if (viewCache == null) viewCache = new HashMap();
        View contentView = (View) viewCache.get(Integer.valueOf(id));
        if (contentView == null) {
            contentView = findViewById(id);
            viewCache.put(Integer.valueOf(id), contentView);
        }
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        setToolbarTitle("我的红包");
        setToolbarColor(R.color.red_ff5944);
        // The fragment at index i gets state i, in line with title i in both the navigator list
        // and tabTitles.
        RedBagFragment fragment1 = new RedBagFragment();
        fragment1.setState(0);
        RedBagFragment fragment2 = new RedBagFragment();
        fragment2.setState(1);
        RedBagFragment fragment3 = new RedBagFragment();
        fragment3.setState(2);
        ArrayList<Fragment> fragments = new ArrayList();
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        ViewPager pager = (ViewPager) findViewCached(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();
        pager.setAdapter(new RedBagPagerAdapter(fm, fragments));
        pager = (ViewPager) findViewCached(R.id.pager);
        // With three pages, each page is at most two away from the current one, so a limit of 3
        // keeps all three alive while swiping.
        pager.setOffscreenPageLimit(3);

        CommonNavigator navigator = new CommonNavigator((Context) this);
        ArrayList<String> titles = new ArrayList<>(Arrays.asList("未使用", "已使用", "已过期"));
        pager = (ViewPager) findViewCached(R.id.pager);
        navigator.setAdapter(new MyNavigatorAdapter(titles, pager));
        // Adjust mode spreads the three titles evenly across the indicator width instead of
        // letting them scroll.
        navigator.setAdjustMode(true);
        MagicIndicator indicator = (MagicIndicator) findViewCached(R.id.magic_indicator);
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind((MagicIndicator) findViewCached(R.id.magic_indicator), (ViewPager) findViewCached(R.id.pager));
        // Defaults to 0, the first tab; ViewPager clamps out-of-range values, so for example 5
        // selects the last tab.
        int initialPosition = getIntent().getIntExtra("initialPosition", 0);
        ViewPager pager1 = (ViewPager) findViewCached(R.id.pager);
        pager1.setCurrentItem(initialPosition);
    }


    /**
     * FragmentPagerAdapter keeps the given fragments attached in the fragment manager and returns
     * them by index.
     */
    public final class RedBagPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds three titles, so getPageTitle works only for positions 0 to 2, matching the three
         * fragments built in onCreate.
         */
        private final String[] tabTitles = new String[]{"未使用", "已使用", "已过期"};
        private final List<Fragment> fragments;

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) tabTitles[position];
        }

        public RedBagPagerAdapter(FragmentManager fm, List<? extends Fragment> fList) {
            super(fm);
            // The list is stored as given, not copied, so getCount and getItem reflect that list.
            fragments = (List<Fragment>) fList;
        }

    }
}
