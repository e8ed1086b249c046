/*
 * Shows a ranked list under a header whose texts come from server copy, lets the user switch
 * between two rankings, and handles the reward after a WeChat share. reload calls requestHeader,
 * which fills headerData and the result and end dialog strings, then rebuilds dataList with the
 * header and a type item. It then calls fetchRefreshPage or fetchMorePage depending on refresh,
 * and those append records or an EmptyItem and hand the list to ptrLayout. The adapter's tab
 * callbacks set refresh and reset the page to 1, and the pull-to-refresh callbacks reuse the same
 * flag. The activity registers with EventBus in onCreate and unregisters in onDestroy, and onEvent
 * turns a successful share into a reward request and a dialog whose button calls shareMiniApp.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.content.Context
import android.os.Bundle
import de.greenrobot.event.EventBus
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.StatEvent
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.DailyCollarData
import com.jaltavo.xiaotemai.bean.DailyCollarRet
import com.jaltavo.xiaotemai.bean.MiniAppShareItem
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.ShareRet
import com.jaltavo.xiaotemai.bean.event.WeixinReturnEvent
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.UserPrefs
import com.jaltavo.xiaotemai.util.WeChatMiniAppShare
import com.jaltavo.xiaotemai.ui.adapter.DailyCollarAdapter
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_daily_collar.*

class DailyCollarUI : ToolbarActivity() {
    // Shared list for both rankings: requestHeader clears it and puts the header and type item
    // first, and the page fetch that follows appends after them before passing it to
    // ptrLayout.setResultData.
    private val dataList = mutableListOf<MultiItemEntity>()
    private lateinit var mAdapter: DailyCollarAdapter

    // Chooses the ranking: true runs fetchRefreshPage (getWillpowersRank), false runs
    // fetchMorePage (getFullMarksRank). It is written by the adapter's tab callbacks and read
    // after the header loads and in both pull-to-refresh callbacks.
    private var refresh = true
    // requestHeader fills this one instance in place, and it is re-added as the first element of
    // dataList; shareMiniApp later reads its share fields.
    private var headerData = DailyCollarData.HeaderData()

    // Texts for the reward dialog, filled from the share_result_get_* keys; onEvent replaces
    // {price} in the title and description and {shareNum} in the description.
    var resultTitle = ""
    var resultBtn = ""
    var resultDesc = ""

    // Texts for the dialog shown on errcode 58001; they are used without any placeholder
    // replacement.
    var endTitle = ""
    var endBtn = ""
    var endDesc = ""

    private fun requestHeader() {
        RequestExecutor.execute(
                App.ApiHolder.apiService.searchByCode("everyDayShare"),
                object : ResponseObserver<CopyWriterMaps>(this, false, false) {
                    override fun handleResponse(t: Response<CopyWriterMaps>) {
                        super.handleResponse(t)
                        // Any nonzero errcode stops here, so no list request is made and the
                        // loading frame shows the server message.
                        if (t.errcode != 0) {
                            loading_frame.failedLoading(t.errmsg, t.errcode)
                            return
                        }
                        t.data.copyWriterMaps.forEach blk1@{
                            // Entries with a null key are skipped through the labelled return, and
                            // keys not listed fall through the when and are ignored; when a key
                            // repeats, the last value visited wins.
                            when (it.key?: return@blk1) {
                                "rule_desc" -> headerData.notice_desc = it.value
                                "rule_title" -> headerData.notice_title = it.value

                                "title" -> headerData.title = it.value
                                "bg" -> headerData.bgUrl = it.value
                                "btn" -> headerData.btn = it.value

                                "share_title" -> headerData.share_title = it.value
                                "share_path" -> headerData.share_path = it.value
                                "share_img0" -> headerData.share_img0 = it.value
                                "share_img1" -> headerData.share_img1 = it.value
                                "share_img2" -> headerData.share_img2 = it.value

                                "share_result_get_title" -> resultTitle = it.value
                                "share_result_get_btn" -> resultBtn = it.value
                                "share_result_get_desc" -> resultDesc = it.value

                                "share_result_end_title" -> endTitle = it.value
                                "share_result_end_btn" -> endBtn = it.value
                                "share_result_end_desc" -> endDesc = it.value
                            }
                        }
                        // Clearing first keeps the header and type item at positions 0 and 1 on
                        // every reload, so ranking records always come after them.
                        dataList.clear()
                        dataList.add(headerData)
                        dataList.add(DailyCollarData.Type())
                        // The list request is made only after the header succeeds, which keeps the
                        // records behind the header in dataList.
                        if (refresh) {
                            fetchRefreshPage()
                        } else {
                            fetchMorePage()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        loading_frame.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                    }
                }
        )
    }

    private fun fetchMorePage() {
        RequestExecutor.execute(
                App.ApiHolder.apiService.getFullMarksRank(ptrLayout.pageIndex, 10),
                object : ResponseObserver<DailyCollarRet?>(this, false, false) {
                    override fun handleResponse(t: Response<DailyCollarRet?>) {
                        super.handleResponse(t)
                        dismissDialog()
                        // Errcode 55001 is handled like success and goes on to build the list,
                        // where missing records become a single EmptyItem.
                        if (t.errcode != 0 && t.errcode != 55001) {
                            loading_frame.failedLoading(t.errmsg, t.errcode)
                            return
                        } else {
                            // False tells the adapter the full-marks ranking is shown; the adapter
                            // is emptied before ptrLayout receives the rebuilt list.
                            mAdapter.setWillPowerMode(false)
                            mAdapter.setNewData(mutableListOf())
                            // Null records and an empty list are treated alike: one EmptyItem is
                            // added so the list never ends at the type item.
                            if (t.data?.records == null || (t.data?.records?.size ?: 0) <= 0) {
                                dataList.add(DailyCollarData.EmptyItem())
                            } else {
                                dataList.addAll(t.data?.records ?:return)
                            }
                        }

                        // Shares the total-count handling with nothing else; a null data object
                        // gives a total of 0.
                        fetchMoreDone(t)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        loading_frame.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                    }
                }
        )
    }

    private fun fetchMoreDone(t: Response<DailyCollarRet?>) {
        // The same total feeds the adapter's count and ptrLayout, which uses it with the list to
        // decide haveMore.
        mAdapter.setFullMarkCount(t.data?.total ?: 0)
        ptrLayout.setResultData(dataList, t.data?.total ?: 0)
        // When ptrLayout reports no further pages, a BottomItem is added straight to the adapter
        // after the list.
        if (!ptrLayout.haveMore) {
            mAdapter.addData(DailyCollarData.BottomItem())
        }
    }

    private fun fetchRefreshPage() {
        RequestExecutor.execute(
                App.ApiHolder.apiService.getWillpowersRank(ptrLayout.pageIndex, 10),
                object : ResponseObserver<DailyCollarRet?>(this, false, false) {
                    override fun handleResponse(t: Response<DailyCollarRet?>) {
                        super.handleResponse(t)
                        dismissDialog()
                        // Same error rule as the other ranking: any code other than 0 or 55001
                        // shows the error and stops.
                        if (t.errcode != 0 && t.errcode != 55001) {
                            loading_frame.failedLoading(t.errmsg, t.errcode)
                            return
                        } else if (ptrLayout.pageIndex == 1 &&
                                !t.data?.records.isNullOrEmpty()) {
                            // Only on page 1 with records: the first record ranked 1 gives the
                            // longest share, e.g. rank 1 with shareDay "12" calls
                            // setLongestShare(12); later pages keep the earlier value, and with no
                            // rank 1 nothing is set.
                            for (data in t.data?.records?:return) {
                                if (data.rank == 1) {
                                    mAdapter.setLongestShare(Integer.parseInt(data.shareDay))
                                    break
                                }
                            }
                        }

                        // True tells the adapter the willpower ranking is shown.
                        mAdapter.setWillPowerMode(true)
                        mAdapter.setNewData(mutableListOf())
                        if (t.data?.records == null || (t.data?.records?.size ?: 0) <= 0) {
                            dataList.add(DailyCollarData.EmptyItem())
                        } else {
                            dataList.addAll(t.data?.records ?:return)
                        }
                        // Same handover as fetchMoreDone, except that the adapter is not given a
                        // full-mark count here.
                        ptrLayout.setResultData(dataList, t.data?.total ?: 0)
                        if (!ptrLayout.haveMore) {
                            mAdapter.addData(DailyCollarData.BottomItem())
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        loading_frame.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                    }
                }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_collar)
        setToolbarTitle("每天领300元")

        // Needed for onEvent to receive WeixinReturnEvent; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        mAdapter = DailyCollarAdapter(mutableListOf(), this)
        mAdapter.setListener(object : DailyCollarAdapter.CollarListener {
            // Both tab callbacks show a loading dialog, which the page handlers close with
            // dismissDialog, reset to page 1 and go through reload, so the header is fetched again
            // before the list.
            override fun onWillPowerClick() {
                showDialog("")
                ptrLayout.pageIndex = 1
                refresh = true
                reload()
            }

            override fun onFullMarksClick() {
                showDialog("")
                ptrLayout.pageIndex = 1
                refresh = false
                reload()
            }
        })

        ptrLayout.isEnabled = false
        ptrLayout.setBackgroundResource(R.color.bg_ffd8b9)
        ptrLayout.setAdapter(this, mAdapter)
        ptrLayout.setLoadMoreEndViewGone(true)
        // Matches the page size of 10 passed to both ranking requests.
        ptrLayout.setLimit(10)

        ptrLayout.setPtrListener(object : PullToRefreshLayout.OnPtrListener {
            // Refresh and load more both follow the current refresh flag, so paging stays within
            // the ranking last chosen.
            override fun onRefresh() {
                if (refresh) {
                    fetchRefreshPage()
                } else {
                    fetchMorePage()
                }
            }

            override fun onLoadMore() {
                if (refresh) {
                    fetchRefreshPage()
                } else {
                    fetchMorePage()
                }
            }
        })


        // First load when the screen opens: header, then the willpower ranking, since refresh
        // starts true.
        reload()
    }

    // Reloads the header copy first; the list page is requested once it arrives.
    private fun reload() {
        requestHeader()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun onEvent(event: WeixinReturnEvent) {
        // Only return code 0 counts as a share; any other code exits before the stat event and the
        // reward request.
        if (event.returnCode != 0) return
        // The selected share-image index is sent as a string parameter with the success event.
        MobclickAgent.onEvent(this, StatEvent.earn300_share_success.eventId, StatEvent.earn300_share_success.toParamMap(WeChatMiniAppShare.selectedIndex.toString()))

        RequestExecutor.execute(App.ApiHolder.apiService.shareGroupNoDistinctGroup(), object : ResponseObserver<ShareRet>(this, false) {
            override fun handleResponse(t: Response<ShareRet>) {
                super.handleResponse(t)
                var dialog: DialogFactory.CustomDialog? = null
                // 0 builds the reward dialog, e.g. resultTitle "got {price}" with money "1.5"
                // becomes "got 1.5"; 58001 builds the end dialog; any other code shows a toast and
                // returns, so dialog is non-null when show is reached.
                when (t.errcode) {
                    0 -> {
                        dialog =
                                DialogFactory.createCouponDialog(this@DailyCollarUI,
                                        resultTitle.replace("{price}", t.data.money),
                                        resultDesc.replace("{price}", t.data.money).replace("{shareNum}", t.data.shareNum.toString()),
                                        resultBtn)

                        // The button shares again and then closes the dialog.
                        dialog.positiveButton!!.setOnClickListener {
                            shareMiniApp()
                            dialog?.dismiss()
                        }
                    }
                    58001 -> {
                        dialog =
                                DialogFactory.createCouponDialog(this@DailyCollarUI,
                                        endTitle,
                                        endDesc,
                                        endBtn)

                        dialog.positiveButton!!.setOnClickListener {
                            shareMiniApp()
                            dialog.dismiss()
                        }
                    }
                    else -> {
                        ToastUtil.show(t.errmsg)
                        return
                    }
                }

                dialog.show()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ToastUtil.show("网络连接错误，请重试")
            }
        })
    }

    // Builds the share item from headerData, using share_title for both title and description,
    // adds the three share_img values to imgSet, and passes it with this activity to
    // WeChatMiniAppShare.shareWithRandomImage.
    fun shareMiniApp() {
        MobclickAgent.onEvent(this, StatEvent.earn300_share_btn_click.eventId)

        val item = MiniAppShareItem()
        item.title = headerData.share_title
        item.desc = headerData.share_title
        item.path = headerData.share_path
        item.imgSet.also {
            it.add(headerData.share_img0)
            it.add(headerData.share_img1)
            it.add(headerData.share_img2)
        }
        WeChatMiniAppShare.shareWithRandomImage(item, this)
    }

    companion object {
        fun openDailyCollar(context: Context) {
            // A user who is not logged in is sent to LoginUI, and the method returns before the
            // stat event and before this screen is opened.
            if (!UserPrefs.isLoggedIn()) {
                LoginUI.launcher.start(context, "", false)
                return
            }
            MobclickAgent.onEvent(context, StatEvent.earn300_enter_click.eventId)
            ActivityNavigator.startActivity(context, DailyCollarUI::class.java, false, null)
        }
    }
}
