/*
 * Builds the savings tab screen from two requests: hot keywords set the search box hint and feed
 * SearchUI, and the category list fills a view pager and a scrolling tab indicator bound to it.
 * Loading starts lazily from setUserVisibleHint or onResume. The loaded flag keeps those two paths
 * from loading more than once, while the pull-to-refresh listener can call loadAll again. The
 * fragment registers with EventBus in onCreateView and unregisters in onDestroy, so login and
 * logout events can show a delayed guide dialog. Outside callers use updateMsgBadge to toggle the
 * message dot.
 */
package com.jaltavo.xiaotemai.ui.category

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.BaseFragment
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.CategoryRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.event.CmdEvent
import com.jaltavo.xiaotemai.customview.MyWrapNavigatorAdapter
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.activity.HomeUI
import com.jaltavo.xiaotemai.ui.activity.MsgCenterUI
import com.jaltavo.xiaotemai.ui.activity.SearchUI
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.DisplayUtil
import com.jaltavo.xiaotemai.util.Logger
import com.jaltavo.xiaotemai.util.UserPrefs
import kotlinx.android.synthetic.main.fragment_save_money.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import de.greenrobot.event.EventBus
import com.statusbar.util.StatusBarUtil

/**
 * 省钱tab首页
 */
class SaveMoneyFragment : BaseFragment() {

    /**
     * Holds the keywords from the last successful getHotKeys response; the whole list goes to
     * SearchUI and only its first entry shapes the hint.
     */
    private var categoryNames = ArrayList<String>()

    /**
     * Set at the start of loadAll, before any response arrives, so later visibility or resume
     * callbacks do not repeat the requests even when they failed.
     */
    private var loaded = false

    private fun initViews() {
        // Sizes the placeholder view to the real status bar height, because the translucent status
        // bar lets content draw underneath it.
        val params = LinearLayout.LayoutParams(rl_status_bar.layoutParams)
        params.height = DisplayUtil.getStatusBarHeight(activity!!)
        rl_status_bar.layoutParams = params
        StatusBarUtil.setTranslucent(activity)
        // Pull-to-refresh starts disabled; when it fires, onRefresh reloads both the keywords and
        // the categories.
        root_ptr_layout.setEnabled(false)
        root_ptr_layout.setPtrListener(object : PullToRefreshLayout.OnPtrListener{
            override fun onRefresh() {
                loadAll()
            }

            override fun onLoadMore() {

            }

        })
        rl_msg.setOnClickListener {
            MsgCenterUI.Companion.openMsgCenter(activity!!)
        }
    }

    /**
     * The two requests run independently, so one can succeed while the other fails.
     */
    private fun loadAll() {
        loaded = true
        loadSearchHint()
        loadCategories()
    }

    private fun loadSearchHint(){
        RequestExecutor.execute(App.ApiHolder.apiService.getHotKeys(), object : ResponseObserver<ArrayList<String>>(this, false) {
            override fun handleResponse(response: Response<ArrayList<String>>) {
                super.handleResponse(response)
                // On a non-zero errcode the search box keeps its layout defaults and gets no click
                // listeners.
                if (response.errcode != 0) {
                    return
                }
                categoryNames = response.data as ArrayList<String>
                // The box is made non-focusable so a tap opens SearchUI instead of the keyboard;
                // the box and its container both start it with the same keyword list.
                et_search.setClickable(false)
                et_search.setFocusableInTouchMode(false)
                // Example: keywords ["tea", "rice"] give a hint ending with "tea"; an empty list
                // gives the plain hint.
                val hint = if(categoryNames != null && categoryNames.size>0) "宝贝名称/关键词（如："+ categoryNames.get(0) +"）" else "宝贝名称/关键词"
                et_search.setHint(hint)
                ll_search_layout.setOnClickListener {
                    SearchUI.start(activity!!, categoryNames)
                }
                et_search.setOnClickListener {
                    SearchUI.start(activity!!, categoryNames)
                }
            }
        })
    }

    private fun loadCategories() {
        RequestExecutor.execute(App.ApiHolder.apiService.getCategories("1"), object : ResponseObserver<CategoryRet>(this, false) {
            override fun handleResponse(response: Response<CategoryRet>) {
                super.handleResponse(response)
                if (response.errcode != 0) {
                    // A failed category response shows its message on the refresh layout and
                    // leaves the pager and indicator as they were.
                    root_ptr_layout.setError(response.errmsg, response.errcode)
                    return
                }
                // The adapter and the indicator titles come from the same records list, so tab n
                // and page n always name the same category.
                pager.setAdapter(SaveMoneyPagerAdapter(activity!!.supportFragmentManager,
                    (response.data as CategoryRet).records))

                val records = (response.data as CategoryRet).records
                val categoryNames = ArrayList<String>()
                for (record in records){
                    categoryNames.add(record.name)
                }
                val commonNavigator = CommonNavigator(activity!!)
                // A pivot of 0.35 scrolls the selected tab to about a third of the indicator width
                // instead of its center.
                commonNavigator.scrollPivotX=0.35f
                commonNavigator.adapter = MyWrapNavigatorAdapter(categoryNames, pager)
                magic_indicator.navigator = commonNavigator
                ViewPagerHelper.bind(magic_indicator, pager)

                pager.currentItem = 0

                // The loading cover is hidden and the refresh animation stopped only on success.
                loading_frame.visibility = View.GONE
                root_ptr_layout.setRefreshing(false)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Any request failure shows this fixed network message with code 404.
                root_ptr_layout.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    /**
     * Maps each category record to a page: position 0 gets a ChoiceCategoryFragment, and every
     * other position gets a GoodsCategoryFragment with type "1".
     */
    inner class SaveMoneyPagerAdapter(fm: FragmentManager, private val categoryList: List<CategoryRet.RecordsBean>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            val categoryId = categoryList[position].getCategoryId()
            var fragment: BaseFragment
            if (position == 0) {
                fragment = ChoiceCategoryFragment.create(categoryId)
            } else {
                fragment = GoodsCategoryFragment.newInstance(categoryId, "1")
            }
            return fragment
        }

        override fun getCount(): Int {
            return categoryList.size
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Registers so that onEvent receives posted CmdEvent values; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_save_money, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initArgs()
        initViews()
    }

    private fun initArgs() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When hosted in a pager, visibility changes arrive here; only the first visible call with
        // nothing loaded starts loading.
        if (isVisibleToUser && !loaded) {
            Logger.info("hhh---,saveMoney setUserVisibleHint")
            loadAll()
        }
    }

    fun updateMsgBadge(msgCount: Int) {
        try {
            // Any positive count shows the red dot, and zero or a negative count hides it;
            // exceptions thrown while setting the view are caught and printed.
            if (msgCount > 0) {
                tv_red_oval.visibility = View.VISIBLE
            } else {
                tv_red_oval.visibility = View.GONE
            }
            Logger.error("hhh---,msgCount = $msgCount")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * EventBus delivers posted CmdEvent values here by this method name; only LOGIN and LOGOUT are
     * handled.
     */
    fun onEvent(cmdEvent: CmdEvent) {
        if (cmdEvent == CmdEvent.LOGIN || cmdEvent == CmdEvent.LOGOUT) {
            Logger.info("hhh---,saveMoney onEvent")

            // The guide dialog is shown only to a logged-in user who is still flagged as new.
            if (UserPrefs.isNewGuide() && UserPrefs.isLoggedIn()) {
                val handler = Handler()
                // The isVisible check runs after 500 ms and skips the dialog if the fragment is no
                // longer shown; tapping the message dismisses it and switches HomeUI to tab 0.
                handler.postDelayed({
                    if (!isVisible()) {
                        return@postDelayed
                    }
                    val newerDialog1 = DialogFactory.createNewerDialog1(activity!!)
                    val messageView = newerDialog1.messageView
                    if (messageView != null) {
                        messageView.setOnClickListener {
                            newerDialog1.dismiss()
                            (activity as HomeUI).selectTab(0)
                        }
                    }
                    newerDialog1.show()
                }, 500)
            }

        }
    }

    override fun onResume() {
        super.onResume()

        // A second entry point for the first load, taken when the fragment is already visible on
        // resume and nothing has loaded yet.
        if (isVisible() && !loaded) {
            Logger.info("hhh---,saveMoney onResume")
            loadAll()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
