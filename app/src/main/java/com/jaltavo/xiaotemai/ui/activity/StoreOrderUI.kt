/*
 * Hosts a five-page pager whose first page is the store-order form and whose other four pages are
 * order lists, one for each type string, with a title strip bound to the pager. Opening the screen
 * requires login; without it the login screen opens instead. An optional order id is passed
 * through to the form page. reloadOrderList refreshes the list fragments that are already added
 * and jumps to the "all" tab.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.customview.MyNavigatorAdapter
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.ui.category.OrderListFragment
import com.jaltavo.xiaotemai.ui.category.StoreOrderFragment
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.UserPrefs
import kotlinx.android.synthetic.main.activity_store_order.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 存入订单：第 0 页填订单号存入，其后是按状态分的订单列表
 */
class StoreOrderUI : ToolbarActivity() {

    companion object {
        /** 订单列表各页的 type（全部、待存入、已存入、失效）与标题 */
        private val orderTypes = listOf("", "0", "1", "2")
        /**
         * The five titles cover the form page plus the four lists, so their order must match the
         * fragment list built in onCreate.
         */
        private val titles = listOf("存入订单", "全部", "待存入", "已存入", "失效")

        fun launch(context: Context, orderId: String = "") {
            if (!UserPrefs.isLoggedIn()) {
                LoginUI.launcher.start(context, "", false)
                return
            }
            val bundle = Bundle()
            if (orderId.isNotEmpty()) {
                // 带着订单号来的：页面打开后直接存入
                bundle.putString("orderId", orderId)
            }
            ActivityNavigator.startActivity(context, StoreOrderUI::class.java, false, bundle)
        }
    }

    /**
     * Kept in a field so that reloadOrderList can refresh these list fragments, and it touches
     * only those whose isAdded is true.
     */
    private val orderLists = orderTypes.map { OrderListFragment.newInstance(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_order)
        setToolbarTitle("存入订单")
        setToolbarColor(R.color.red_ff5944)
        // getStringExtra gives null when no order id was passed, because launch puts the extra
        // only when the id is non-empty.
        val fragments = listOf<Fragment>(StoreOrderFragment.newInstance(intent.getStringExtra("orderId"))) + orderLists
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = fragments[position]
            override fun getCount() = fragments.size
        }
        // Setting the limit to the page count keeps every page's fragment alive instead of
        // recreating it during swipes.
        pager.offscreenPageLimit = fragments.size
        val navigator = CommonNavigator(this)
        navigator.adapter = MyNavigatorAdapter(titles, pager)
        navigator.isAdjustMode = true
        magic_indicator.navigator = navigator
        ViewPagerHelper.bind(magic_indicator, pager)
    }

    /** 存入成功后去看订单：刷新各列表并切到“全部” */
    fun reloadOrderList() {
        orderLists.filter { it.isAdded }.forEach { it.refresh() }
        // Index 1 is the 全部 list, because index 0 is the form page.
        pager.currentItem = 1
    }
}
