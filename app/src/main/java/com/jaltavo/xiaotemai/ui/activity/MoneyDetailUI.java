/*
 * Hosts three detail lists as tabs in a ViewPager with a MagicIndicator tab strip, opening on the
 * tab index passed in by Launcher. onCreate builds the fragments in a fixed order and hands them
 * to TabPagerAdapter. It then gives a CommonNavigator the matching titles and binds indicator and
 * pager so swipes update the strip. Both title arrays and the fragment list must keep the same
 * order and length.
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
import com.jaltavo.xiaotemai.ui.category.ProfitFragment;
import com.jaltavo.xiaotemai.ui.category.StoreFragment;
import com.jaltavo.xiaotemai.ui.category.WithdrawFragment;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java.util.Arrays;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

public final class MoneyDetailUI extends ToolbarActivity
{
    public static final Launcher launcher = new Launcher();
    private HashMap viewCache;

    /**
     * Caches each view by id on first lookup; ids whose lookup returned null are looked up again
     * on the next call.
     */
    @Override
    public View findViewCached(int id)
    {
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        View cachedView = (View)this.viewCache.get(id);
        if (cachedView == null)
        {
            cachedView = findViewById(id);
            this.viewCache.put(id, cachedView);
        }
        return cachedView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        setToolbarTitle("明细");

        // The order here fixes tab positions 0, 1 and 2, which initialPosition and both title
        // lists rely on.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new ProfitFragment());
        fragments.add(new StoreFragment());
        fragments.add(new WithdrawFragment());

        ViewPager pager = (ViewPager)findViewCached(R.id.pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        pager = (ViewPager)findViewCached(R.id.pager);
        // With three pages, a limit of 3 keeps every other page alive, so switching tabs does not
        // recreate fragments.
        pager.setOffscreenPageLimit(3);
        CommonNavigator commonNavigator = new CommonNavigator((Context)this);
        ArrayList<String> titles = new ArrayList<>(Arrays.asList("生钱明细", "存入金明细", "余额提现"));
        pager = (ViewPager)findViewCached(R.id.pager);
        commonNavigator.setAdapter((CommonNavigatorAdapter) new MyNavigatorAdapter(titles, pager));
        // Adjust mode spreads the three titles evenly across the width of the strip.
        commonNavigator.setAdjustMode(true);
        MagicIndicator indicator = (MagicIndicator)findViewCached(R.id.magic_indicator);
        indicator.setNavigator((IPagerNavigator)commonNavigator);
        // bind forwards the pager's scroll and selection events to the indicator so its highlight
        // follows swipes.
        ViewPagerHelper.bind((MagicIndicator)findViewCached(R.id.magic_indicator), (ViewPager)findViewCached(R.id.pager));
        // Defaults to 0 when the extra is missing; for example, 2 opens the third tab, and
        // ViewPager clamps values outside 0 to 2.
        int initialPosition = getIntent().getIntExtra("initialPosition", 0);
        pager = (ViewPager)findViewCached(R.id.pager);
        pager.setCurrentItem(initialPosition);
    }

    public final class TabPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Same titles as the navigator list; getPageTitle indexes this array directly, so more
         * than three fragments would throw ArrayIndexOutOfBoundsException.
         */
        private final String[] titles = { "生钱明细", "存入金明细", "余额提现" };
        private final List<Fragment> fList;

        public TabPagerAdapter(FragmentManager fm, List<? extends Fragment> fList)
        {
            super(fm);
            // The unchecked cast is safe in use because the list is only read, through get and
            // size.
            this.fList = (List<Fragment>)fList;
        }

        @Override
        public Fragment getItem(int position)
        {
            return this.fList.get(position);
        }

        @Override
        public int getCount()
        {
            return this.fList.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return (CharSequence)titles[position];
        }
    }

    /**
     * Without a logged-in user the login screen opens instead, and initialPosition is not carried
     * over.
     */
    public static final class Launcher
    {
        private Launcher()
        {
        }

        public final void start(Context context, int initialPosition)
        {
            if (!UserPrefs.isLoggedIn())
            {
                LoginUI.launcher.start(context, "", false);
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putInt("initialPosition", initialPosition);
                ActivityNavigator.startActivity(context, MoneyDetailUI.class, false, bundle);
            }
        }
    }
}
