/*
 * Shows a gold or platinum friends screen with two swipeable pages: a paged reward-detail list and
 * a paged friend list, inside one outer pull-to-refresh layout. Loading runs as a chain of
 * requests: copy text, then the deposit money, then the first reward page, then the first friend
 * page. Each step starts only after the previous one succeeds, and an error stops the chain. The
 * tab bar is built once the first friend page arrives. The `type` extra picks the request code,
 * money field, titles and friend amount column. The copy-text response fills the title templates
 * and the share item used by the invite button.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.DepositRet
import com.jaltavo.xiaotemai.bean.FriendsRet
import com.jaltavo.xiaotemai.bean.MiniAppShareItem
import com.jaltavo.xiaotemai.bean.MoneyRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.customview.LoadingLayout
import com.jaltavo.xiaotemai.customview.MyNavigatorAdapter
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.util.DateUtils
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.TextHighlighter
import com.jaltavo.xiaotemai.util.UserPrefs
import com.jaltavo.xiaotemai.util.WeChatMiniAppShare

import java.util.Date

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * Must be opened with a "type" extra; start() in the companion supplies it after a login check.
 */
class FriendStoreMoneyUI : ToolbarActivity() {
    /**
     * Set once from the intent in initViews and compared against goldType and platinumType
     * throughout.
     */
    lateinit var type: String
    /**
     * Page 0 of the pager holds the reward details and page 1 holds the friends, in the order they
     * are added to pageViews; the root load-more switch and the tab titles rely on that order.
     */
    lateinit var leftPtr: PullToRefreshLayout
    lateinit var rightPtr: PullToRefreshLayout
    private val pageViews = ArrayList<View>()

    /**
     * Filled from the "title" copy key for both types and used as the money template in
     * loadMoneyInfo.
     */
    private var platinumTitle = ""
    /**
     * Filled from "title_default" and shown as the title whenever the money is not above zero.
     */
    private var goldTitle = ""
    /**
     * Path and title are overwritten on each copy load, but images are added to imgSet rather than
     * replaced.
     */
    val shareItem = MiniAppShareItem()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_store_money)
        initViews()
    }

    private fun initViews() {
        // Throws if the extra is missing.
        type = intent.getStringExtra("type")!!
        leftPtr = View.inflate(this@FriendStoreMoneyUI, R.layout.item_ptr_rv, null) as PullToRefreshLayout
        leftPtr.setAdapter(this, DepositRecordAdapter(ArrayList()))
        // The inner layouts are disabled; the root layout's listener below sends load-more to
        // whichever page is current.
        leftPtr.isEnabled = false
        pageViews.add(leftPtr)

        rightPtr = View.inflate(this@FriendStoreMoneyUI, R.layout.item_ptr_rv, null) as PullToRefreshLayout
        rightPtr.setAdapter(this, FriendListAdapter(ArrayList()))
        rightPtr.isEnabled = false
        leftPtr.setLoadMoreEndViewGone(true)
        rightPtr.setLoadMoreEndViewGone(true)
        pageViews.add(rightPtr)

        setToolbarTitle(if (type == goldType) {
            "黄金好友"
        } else {
            "铂金好友"
        })


        // A pull on the root restarts the whole chain from the copy text, while load-more only
        // fetches the next page of the visible list (0 is rewards, 1 is friends).
        findViewById<PullToRefreshLayout>(R.id.root_layout)!!.setPtrListener(object : PullToRefreshLayout.OnPtrListener {
            override fun onLoadMore() {
                val viewPager = findViewById<ViewPager>(R.id.pager)!!
                when (viewPager.currentItem) {
                    0 -> loadLeftList()
                    1 -> loadRightList()
                }
            }

            override fun onRefresh() {
                loadCopyWriters()
            }
        })

        // Refresh and load-more both call the same loader, which requests whatever pageIndex the
        // layout currently holds.
        leftPtr.setPtrListener(object : PullToRefreshLayout.OnPtrListener {
            override fun onLoadMore() {
                loadLeftList()
            }

            override fun onRefresh() {
                loadLeftList()
            }
        })
        
        rightPtr.setPtrListener(object : PullToRefreshLayout.OnPtrListener {
            override fun onLoadMore() {
                loadRightList()
            }

            override fun onRefresh() {
                loadRightList()
            }
        })

        // Starts the load chain; the lists stay empty until it reaches them.
        loadCopyWriters()
        findViewById<TextView>(R.id.tv_invite)!!.setOnClickListener {
            // Until the copy text has loaded, shareItem still holds its initial values.
            WeChatMiniAppShare.shareWithRandomImage(shareItem, this)
        }
    }

    private fun loadCopyWriters() {
        // The server looks up copy text by this code, so gold and platinum get different texts.
        val code = if (type == goldType) {
            "goldfriend"
        } else {
            "platinumFriend"
        }
        RequestExecutor.execute(App.ApiHolder.apiService.searchByCode(code), object : ResponseObserver<Any>(this, false) {
            override fun handleResponse(res: Response<Any>) {
                super.handleResponse(res)
                // A non-zero errcode shows the message on the root layout and returns, so money
                // and lists are not requested.
                if (res.errcode != 0) {
                    findViewById<PullToRefreshLayout>(R.id.root_layout)!!.setError(res.errmsg, res.errcode)
                    return
                }
                val rules = (res.data as CopyWriterMaps).copyWriterMaps
                var rule_desc = ""
                var empty_detail = ""
                var empty_friend = ""
                var btn = ""
                var desc = ""
                var rule_title = ""
                var default_title = ""
                // Keys not named here are ignored, and a missing key leaves its value empty.
                rules.forEach { map ->
                    when (map.key) {
                        "rule_desc" -> {
                            rule_desc = map.value
                        }
                        "empty_detail" -> {
                            empty_detail = map.value
                        }
                        "title" -> {
                            platinumTitle = map.value
                        }
                        "empty_friend" -> {
                            empty_friend = map.value
                        }
                        "btn" -> {
                            btn = map.value
                        }
                        "rule_title" -> {
                            rule_title = map.value
                        }
                        "desc" -> {
                            desc = map.value
                        }
                        "share_path" -> {
                            shareItem.path = map.value
                        }
                        "share_title" -> {
                            shareItem.title = map.value
                        }
                        "title_default" -> {
                            default_title = map.value
                        }
                        "share_img0", "share_img1", "share_img2" -> {
                            shareItem.imgSet.add(map.value)
                        }
                    }
                }
                // Empty-state image and text for each list come from the copy response.
                leftPtr.setEmptyRes(R.mipmap.peitu_zanwucunqian3x, empty_detail)
                rightPtr.setEmptyRes(R.mipmap.peitu_bojinhaoyou3x, empty_friend)
                findViewById<TextView>(R.id.tv_invite)!!.text = btn
                findViewById<TextView>(R.id.tv_hint)!!.text = desc
                goldTitle = default_title

                // The listener captures this response's rule title and text, so a refresh replaces
                // it with the newer values.
                findViewById<ImageView>(R.id.iv_rules)!!.setOnClickListener {
                    DialogFactory.createCloseDialog(this@FriendStoreMoneyUI, rule_title, rule_desc).show()
                }
                // Money is requested only after the copy text succeeds, because its title
                // templates are needed there.
                loadMoneyInfo()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                findViewById<PullToRefreshLayout>(R.id.root_layout)!!.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })

    }

    fun loadMoneyInfo() {
        RequestExecutor.execute(App.ApiHolder.apiService.getDepositMoney(), object : ResponseObserver<Any>(this, false) {
            @SuppressLint("SetTextI18n")
            override fun handleResponse(res: Response<Any>) {
                super.handleResponse(res)
                if (res.errcode != 0) {
                    findViewById<PullToRefreshLayout>(R.id.root_layout)!!.setError(res.errmsg, res.errcode)
                    return
                }

                // Platinum shows platinumMoney; any other type shows goldMoney.
                if (type == platinumType) {
                    findViewById<TextView>(R.id.tv_money)!!.text = (res.data as MoneyRet).platinumMoney.toString()
                } else {
                    findViewById<TextView>(R.id.tv_money)!!.text = (res.data as MoneyRet).goldMoney.toString()
                }

                if(type == platinumType) {
                    // For example, with platinumMoney 50 and a template of "get {money}, saved
                    // {saveMoney}", the text becomes "get 100, saved 50". It is then passed
                    // through TextHighlighter.highlight for "100", then for "50", and the result
                    // is parsed as HTML.
                    if ((res.data as MoneyRet).platinumMoney > 0) {
                        val withMoney = platinumTitle.replace("{money}", ((res.data as MoneyRet).platinumMoney * 2).toString())
                        val title = withMoney.replace("{saveMoney}", ((res.data as MoneyRet).platinumMoney).toString())
                        val highlighted = TextHighlighter.highlight("",title, ((res.data as MoneyRet).platinumMoney * 2).toString())
                        findViewById<TextView>(R.id.tv_title)!!.text = Html.fromHtml(TextHighlighter.highlight("",highlighted, ((res.data as MoneyRet).platinumMoney).toString()))
                    } else {
                        // Zero or negative money falls back to the "title_default" text.
                        findViewById<TextView>(R.id.tv_title)!!.text = Html.fromHtml(goldTitle)
                    }
                } else {
                    if ((res.data as MoneyRet).goldMoney > 0) {
                        // The gold branch fills the same template, but its saved-money placeholder
                        // is spelled "{save_money}".
                        val withMoney = platinumTitle.replace("{money}", ((res.data as MoneyRet).goldMoney * 2).toString())
                        val title = withMoney.replace("{save_money}", ((res.data as MoneyRet).goldMoney).toString())
                        val highlighted = TextHighlighter.highlight("",title, ((res.data as MoneyRet).goldMoney * 2).toString())
                        findViewById<TextView>(R.id.tv_title)!!.text = Html.fromHtml(TextHighlighter.highlight("", highlighted, ((res.data as MoneyRet).goldMoney).toString()))
                    } else {
                        findViewById<TextView>(R.id.tv_title)!!.text = Html.fromHtml(goldTitle)
                    }

                }


                // Both lists restart at page 1 so that a refresh reloads from the start; a
                // first-page reward load then goes on to the friend list.
                leftPtr.pageIndex = 1
                rightPtr.pageIndex = 1

                loadLeftList()

            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                findViewById<PullToRefreshLayout>(R.id.root_layout)!!.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    fun loadLeftList() {
        // The loading frame is hidden as soon as any list request starts.
        findViewById<LoadingLayout>(R.id.loading_frame)!!.visibility = View.GONE
        // Pages hold 20 records, and the page number comes from the layout's pageIndex.
        RequestExecutor.execute(App.ApiHolder.apiService.getDepositDetails(leftPtr.pageIndex, 20, type), object : ResponseObserver<Any>(this, false) {
            override fun handleResponse(res: Response<Any>) {
                super.handleResponse(res)
                if (res.errcode != 0) {
                    leftPtr.setError(res.errmsg, res.errcode)
                    return
                }
                val data = res.data as DepositRet
                // Hands the records and the server total to the layout, which uses the total to
                // decide when no more pages remain.
                leftPtr.setResultData(data.records, data.total)
                // Only a first-page load continues to the friend list, so loading more rewards
                // does not refetch friends.
                if(leftPtr.pageIndex == 1) {
                    loadRightList()
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                leftPtr.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    fun loadRightList() {
        findViewById<LoadingLayout>(R.id.loading_frame)!!.visibility = View.GONE
        RequestExecutor.execute(App.ApiHolder.apiService.getUserFriends(type, rightPtr.pageIndex, 20), object : ResponseObserver<Any>(this, false) {
            override fun handleResponse(res: Response<Any>) {
                super.handleResponse(res)
                if (res.errcode != 0) {
                    rightPtr.setError(res.errmsg, res.errcode)
                    return
                }
                // Stops the root layout's refresh indicator once the friend list answers without
                // error.
                runOnUiThread { findViewById<PullToRefreshLayout>(R.id.root_layout)!!.isRefreshing = false }
                val friendRet = res.data as FriendsRet
                rightPtr.setResultData(friendRet.records, friendRet.total)
                // Runs on every first-page friend load, so each refresh builds a new pager adapter
                // and navigator and adds another page-change listener. The friend tab title shows
                // the total, e.g. "黄金好友 12".
                if(rightPtr.pageIndex == 1) {
                    val list =  arrayListOf("奖励明细", if(type == goldType) {
                        "黄金好友 ${friendRet.total}"
                    } else {
                        "铂金好友 ${friendRet.total}"
                    })
                    findViewById<ViewPager>(R.id.pager)!!.adapter = FriendPagerAdapter(pageViews, list)
                    val navigator = CommonNavigator(this@FriendStoreMoneyUI)
                    navigator.adapter = MyNavigatorAdapter(list, findViewById<ViewPager>(R.id.pager)!!)
                    // Adjust mode spreads the two tabs across the indicator's width.
                    navigator.isAdjustMode = true
                    findViewById<MagicIndicator>(R.id.magic_indicator)!!.navigator = navigator
                    ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator)!!, findViewById<ViewPager>(R.id.pager)!!)
                    findViewById<MagicIndicator>(R.id.magic_indicator)!!.visibility = View.VISIBLE

                    findViewById<ViewPager>(R.id.pager)!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                        override fun onPageScrollStateChanged(state: Int) {
                            super.onPageScrollStateChanged(state)
                            // The root pull is disabled while a page is being dragged sideways and
                            // enabled again when the drag ends.
                            findViewById<PullToRefreshLayout>(R.id.root_layout)!!.isEnabled = state != ViewPager.SCROLL_STATE_DRAGGING
                        }
                    })
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                rightPtr.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                // On a first-page failure the root refresh indicator is stopped here, since the
                // success path never ran.
                if(rightPtr.pageIndex == 1) {
                    findViewById<PullToRefreshLayout>(R.id.root_layout)!!.isRefreshing = false
                }
            }
        })
    }

    /**
     * Nested rather than inner, so it cannot read the activity's type; rows depend only on each
     * record.
     */
    class DepositRecordAdapter(tempData: List<DepositRet.RecordsBean>) : BaseQuickAdapter<DepositRet.RecordsBean, BaseViewHolder>(R.layout.item_storemoney, tempData) {
        /**
         * The same list instance is passed to the base adapter and used for the last-row check.
         */
        private val records = tempData
        override fun convert(helper: BaseViewHolder, item: DepositRet.RecordsBean) {
            // Hide the divider under the last row
            if (helper.layoutPosition == records.size - 1) {
                helper.getView<View>(R.id.line).visibility = View.INVISIBLE
            }

            // Types 1, 3, 5, 7 and 9 count as income in red with a plus sign, e.g. type 3 with
            // money 12 shows "+12". Every other type is shown as "-12" in dark text.
            val money = when(item.type) {
                1, 3, 5, 7, 9 -> {
                    helper.setTextColor(R.id.tv_money, mContext.resources.getColor(R.color.red_ff5944))
                    "+${item.money}"
                }
                else -> {
                    helper.setTextColor(R.id.tv_money, mContext.resources.getColor(R.color.txt_333))
                    "-${item.money}"
                }
            }
            // createTime is turned into a Date and formatted to the second.
            helper.setText(R.id.tv_title, item.title).setText(R.id.tv_money, money).setText(R.id.tv_time, DateUtils.formatDate(Date(item.createTime),"yyyy-MM-dd HH:mm:ss"))
        }
    }

    /**
     * Inner so it can read the activity's type when choosing the amount column.
     */
    inner class FriendListAdapter(tempData: List<FriendsRet.RecordsBean>) : BaseQuickAdapter<FriendsRet.RecordsBean, BaseViewHolder>(R.layout.item_friend, tempData) {
        private val friends = tempData
        override fun convert(helper: BaseViewHolder, item: FriendsRet.RecordsBean) {
            // Hide the divider under the last row
            if (helper.layoutPosition == friends.size - 1) {
                helper.getView<View>(R.id.line).visibility = View.INVISIBLE
            }
            helper.setText(R.id.tv_name, item.nickname)
            // Gold friends show oneInviterMoney and platinum friends show twoInviterMoney.
            val money = if(type == goldType) {
                item.oneInviterMoney
            } else {
                item.twoInviterMoney
            }
            helper.setText(R.id.tv_money, money.toString())
            // The avatar is loaded from headImg by the Fresco view.
            helper.getView<SimpleDraweeView>(R.id.iv_icon).setImageURI(item.headImg)
        }
    }

    /**
     * Serves the prebuilt views from pageViews instead of inflating pages, and the titles list
     * must be index-aligned with them.
     */
    inner class FriendPagerAdapter(viewList: ArrayList<View>, title: ArrayList<String>) : PagerAdapter() {
        private val views: ArrayList<View> = viewList
        private val titles = title

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: View = views[position]
            // The same view instance is attached each time, and destroyItem detaches it so it can
            // be attached again later.
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == `object`
        }

        override fun getCount(): Int {
            return views.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

    companion object {
        /**
         * Values passed as the "type" extra and sent to the friend and detail endpoints.
         */
        val platinumType = "platinum"
        val goldType = "gold"

        //platinum gold
        fun start(context: Context, friendType: String) {
            // A logged-out user is sent to the login screen and this screen is not opened.
            if (!UserPrefs.isLoggedIn()) {
                LoginUI.launcher.start(context, "", false)
                return
            }

            val intent = Intent(context, FriendStoreMoneyUI::class.java)
            // The key must match the one read in initViews.
            intent.putExtra("type", friendType)
            context.startActivity(intent)
        }
    }
}
