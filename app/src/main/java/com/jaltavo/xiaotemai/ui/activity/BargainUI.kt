/*
 * Shows two fragment pages in a pager, with a tab indicator under a red toolbar. The page to
 * select comes from the intent's "tab" extra, both on creation and when an existing instance
 * receives a new intent.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.customview.MyNavigatorAdapter
import com.jaltavo.xiaotemai.ui.category.BargainListFragment
import com.jaltavo.xiaotemai.ui.category.BargainGoodsFragment
import com.jaltavo.xiaotemai.util.ActivityNavigator
import kotlinx.android.synthetic.main.activity_bargain.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 砍价拿红包：第 0 页砍价商品，第 1 页我的砍价
 */
class BargainUI : ToolbarActivity() {

    companion object {
        fun start(context: Context) {
            // start opens the first page, the bargain goods.
            open(context, 0)
        }

        fun open(context: Context, tab: Int) {
            val bundle = Bundle()
            // onCreate and onNewIntent read the same key, and a missing extra means page 0.
            bundle.putInt("tab", tab)
            ActivityNavigator.startActivity(context, BargainUI::class.java, false, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bargain)
        setToolbarTitle("砍价拿红包")
        setToolbarColor(R.color.red_ff5944)
        // The list order sets the page indexes: 0 is goods and 1 is my bargains, matching the
        // titles below.
        val fragments = listOf<Fragment>(BargainGoodsFragment.create(), BargainListFragment.create())
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = fragments[position]
            override fun getCount() = fragments.size
        }
        val navigator = CommonNavigator(this)
        navigator.adapter = MyNavigatorAdapter(listOf("砍价商品", "我的砍价"), pager)
        // Adjust mode spreads the two titles over the full width.
        navigator.isAdjustMode = true
        magic_indicator.navigator = navigator
        // Keeps the indicator in step with page scrolls and selections.
        ViewPagerHelper.bind(magic_indicator, pager)
        pager.currentItem = intent.getIntExtra("tab", 0)
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        pager.currentItem = intent.getIntExtra("tab", 0)
    }

    /**
     * Index of the page shown, 0 or 1.
     */
    fun currentItem(): Int = pager.currentItem
}
