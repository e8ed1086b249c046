/*
 * Shows an invite ranking screen with two tabs, one for a global rank list and one for a friend
 * list, filled page by page inside a pull-to-refresh layout. Every full load runs in a fixed
 * order: selectDefaultType reads which tab is selected, then loadInviteRank fetches copy text into
 * the shared header and shareItem, and only then does loadRankList or loadFriendList rebuild the
 * list. Load-more requests take the current page index from ptrLayout with a page size of 10. The
 * result of a WeChat share comes back as an EventBus event, and a successful share is reported to
 * the server.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.content.Context
import android.os.Bundle
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.StatEvent
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.EmployeeData
import com.jaltavo.xiaotemai.bean.EmployeeRichRet
import com.jaltavo.xiaotemai.bean.MiniAppShareItem
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.ShareRet
import com.jaltavo.xiaotemai.bean.TypeData
import com.jaltavo.xiaotemai.bean.event.WeixinReturnEvent
import com.jaltavo.xiaotemai.customview.EmployeeTypeSelectorLayout
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.adapter.EmployeeAdapter
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.UserPrefs
import com.jaltavo.xiaotemai.util.WeChatMiniAppShare
import com.umeng.analytics.MobclickAgent
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_employee.*

class EmployeeUI : ToolbarActivity() {

    companion object {
        // Opens this screen, or the login screen when no user is logged in
        fun start(context: Context) {
            if (!UserPrefs.isLoggedIn()) {
                LoginUI.launcher.start(context, "", false)
                return
            }
            // This analytics event is logged only for logged-in users, because the earlier branch
            // returns first.
            MobclickAgent.onEvent(context, StatEvent.invite_friend_click.eventId)
            ActivityNavigator.startActivity(context, EmployeeUI::class.java, false, null)
        }
    }

    // Assigned in onCreate before the first load starts, and every load callback that touches the
    // adapter needs it to be set by then.
    private lateinit var adapter: EmployeeAdapter
    // Each full load rebuilds this list in the same order: the header, then one Type row, then
    // either the records or a single EmptyItem.
    private val items = mutableListOf<MultiItemEntity>()
    // Holds two entries built in onCreate, and the same list is passed to the adapter.
    // selectDefaultType reads isSelected from it: index 0 means the global rank list and index 1
    // means the friend list.
    private val typeList = ArrayList<TypeData>()
    // Sent as the argument to every list request, in both the full and load-more paths.
    private var type: String = "all"
    private var allSelected = true
    // The same header object is reused across reloads. Copy fields stay until a later copy map
    // overwrites them, while the friend counts are overwritten on every list load.
    private var header = EmployeeData.HeaderData()
    // Filled from the copy map in loadInviteRank and handed as is to the WeChat share.
    val shareItem = MiniAppShareItem()
    var pageTitle = ""


    // Needs at least two entries in typeList, or the index throws. If neither entry is selected,
    // it falls to index 1. For example, with [selected, not selected] it takes typeList[0].type
    // and sets allSelected to true, which later leads to loadRankList.
    private fun selectDefaultType() {
        if (typeList[0].isSelected) {
            type = typeList[0].type
            allSelected = true
        } else {
            type = typeList[1].type
            allSelected = false
        }
        loadInviteRank()

    }

    // Fetches the copy map stored under the code "inviteRank". A nonzero errcode shows the failure
    // in loading_frame and no list is requested.
    private fun loadInviteRank() {
        RequestExecutor.execute(App.ApiHolder.apiService.searchByCode("inviteRank"), object : ResponseObserver<CopyWriterMaps>(this@EmployeeUI, false) {
            override fun handleResponse(t: Response<CopyWriterMaps>) {
                super.handleResponse(t)
                if (t.errcode != 0) {
                    loading_frame.failedLoading(t.errmsg, t.errcode)
                } else {
                    val data = t.data as CopyWriterMaps
                    data.copyWriterMaps.forEach {
                        // Entries with a null key are skipped, and keys that no branch matches are
                        // ignored.
                        when (it.key ?: return@forEach) {
                            "share_img0", "share_img1", "share_img2" -> {
                                // All three image keys are added to the same image set of the
                                // share item.
                                shareItem.imgSet.add(it.value)
                            }
                            "share_path" -> {
                                shareItem.path = it.value
                            }
                            "notice_desc" -> {
                                header.notice_desc = it.value
                            }
                            "bg" -> {
                                header.bgUrl = it.value
                            }
                            "btn" -> {
                                header.btn = it.value
                            }
                            "title" -> {
                                header.title = it.value
                                pageTitle = it.value
                            }
                            "notice_title" -> {
                                header.notice_title = it.value
                            }
                            "share_title" -> {
                                shareItem.title = it.value
                            }
                        }
                    }
                    // The list request starts only after the copy map has been applied, so the
                    // header already holds its text when it is put into items.
                    if (allSelected) {
                        loadRankList()
                    } else {
                        loadFriendList()
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Any network error shows a fixed message with code 404 in the loading frame.
                loading_frame.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    // Besides 0, errcode 55001 also counts as success. With null data, the friend counts become
    // null, the list shows an EmptyItem, and the total is 0.
    private fun loadRankList() {
        RequestExecutor.execute(App.ApiHolder.apiService.getGlobalRich(type), object : ResponseObserver<EmployeeRichRet>(this@EmployeeUI, false) {
            override fun handleResponse(t: Response<EmployeeRichRet>) {
                super.handleResponse(t)
                if (t.errcode != 0 && t.errcode != 55001) {
                    loading_frame.failedLoading(t.errmsg, t.errcode)
                } else {
                    val data = t.data
                    header.friendCount = data?.friendCount
                    header.friendSave = data?.friendSave
                    items.clear()
                    items.add(header)
                    items.add(EmployeeData.Type())
                    // When records are null or empty, a single EmptyItem is added, so the header
                    // and type row still show.
                    if (data?.records != null && data.records!!.size > 0) {
                        items.addAll(data.records!!)
                    } else {
                        items.add(EmployeeData.EmptyItem())
                    }

                    // The server's time scope is stored on whichever tab entry is currently
                    // selected.
                    typeList.forEach {
                        if (it.isSelected) {
                            it.time = data?.timeScope
                        }
                    }
                    // The full rebuilt list and the server total go to ptrLayout, and haveMore is
                    // read from it right after.
                    ptrLayout.setResultData(items, data?.total ?: 0)
                    if (!ptrLayout.haveMore) {
                        adapter.addData(EmployeeData.BottomItem())
                        adapter.notifyDataSetChanged()
                    }
                    dismissDialog()
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                loading_frame.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    // Requests the page at ptrLayout.pageIndex with 10 items, the same size as setLimit(10).
    // errcode is not checked here and onError is not overridden.
    private fun loadMoreRecords() {
        RequestExecutor.execute(App.ApiHolder.apiService.getGlobalRiches(type, ptrLayout.pageIndex, 10), object : ResponseObserver<EmployeeRichRet>(this@EmployeeUI, false, false) {
            override fun handleResponse(t: Response<EmployeeRichRet>) {
                super.handleResponse(t)
                val data = t.data
                // An empty page passes nothing to ptrLayout, but the end-of-list check below still
                // runs.
                if (data?.records != null && data.records!!.size > 0) {
                    ptrLayout.setResultData((t.data as EmployeeRichRet).records, (t.data as EmployeeRichRet).total)
                }
                if (!ptrLayout.haveMore) {
                    adapter.addData(EmployeeData.BottomItem())
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    // Works like loadRankList, but uses the friend endpoint for the same type.
    private fun loadFriendList() {
        RequestExecutor.execute(App.ApiHolder.apiService.getFriendRich(type), object : ResponseObserver<EmployeeRichRet>(this@EmployeeUI, false) {
            override fun handleResponse(t: Response<EmployeeRichRet>) {
                super.handleResponse(t)
                if (t.errcode != 0 && t.errcode != 55001) {
                    loading_frame.failedLoading(t.errmsg, t.errcode)
                } else {
                    val data = t.data
                    header.friendCount = data?.friendCount
                    header.friendSave = data?.friendSave
                    items.clear()
                    items.add(header)
                    items.add(EmployeeData.Type())
                    if (data?.records != null && data.records!!.size > 0) {
                        items.addAll(data.records!!)
                    } else {
                        items.add(EmployeeData.EmptyItem())
                    }
                    typeList.forEach {
                        if (it.isSelected) {
                            it.time = data?.timeScope
                        }
                    }
                    ptrLayout.setResultData(items, data?.total ?: 0)
                    if (!ptrLayout.haveMore) {
                        items.add(EmployeeData.BottomItem())
                        adapter.notifyDataSetChanged()
                    }
                    dismissDialog()
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                loading_frame.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    // The friend-list counterpart of loadMoreRecords, with the same page size and the same
    // empty-page handling.
    private fun loadMoreFriends() {
        RequestExecutor.execute(App.ApiHolder.apiService.getFriendRiches(type, ptrLayout.pageIndex, 10), object : ResponseObserver<EmployeeRichRet>(this@EmployeeUI, false, false) {
            override fun handleResponse(t: Response<EmployeeRichRet>) {
                super.handleResponse(t)
                val data = t.data
                if (data?.records != null && data.records!!.size > 0) {
                    ptrLayout.setResultData((t.data as EmployeeRichRet).records, (t.data as EmployeeRichRet).total)
                }
                if (!ptrLayout.haveMore) {
                    adapter.addData(EmployeeData.BottomItem())
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    // Logs the click, then shares shareItem as loadInviteRank left it. Before the first successful
    // copy load, its fields still hold their initial values.
    fun shareToWeixin() {
        MobclickAgent.onEvent(this, StatEvent.invite_friend_share_btn_click.eventId)
        WeChatMiniAppShare.shareWithRandomImage(shareItem, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee)
        setToolbarTitle("拉好友帮我打工")

        // Registered before any share can start, so the WeixinReturnEvent that follows reaches
        // onEvent. It is unregistered in onDestroy.
        EventBus.getDefault().register(this)
        // Only the first entry starts selected, so the first load is the global rank list.
        typeList.add(TypeData(true, "all"))
        typeList.add(TypeData(false, "all"))
        // typeList is filled before this line because the adapter receives that same list.
        adapter = EmployeeAdapter(arrayListOf(), typeList, this)

        adapter.setTypeClickListener(object : EmployeeTypeSelectorLayout.TypeClickListener {
            override fun onTypeClickListener() {
                showDialog("")
                // Resets paging so the newly chosen tab starts again from the first page. The
                // showDialog call above is closed by dismissDialog when a list load succeeds.
                ptrLayout.pageIndex = 1
                selectDefaultType()
            }
        })
        ptrLayout.isEnabled = false
        ptrLayout.setBackgroundResource(R.color.bg_fef4c9)
        ptrLayout.setAdapter(this, adapter)
        ptrLayout.setLoadMoreEndViewGone(true)
        ptrLayout.setLimit(10)
        ptrLayout.ptrListener = object : PullToRefreshLayout.OnPtrListener {
            override fun onRefresh() {
                // A refresh goes through selectDefaultType, so the copy map is fetched again
                // before the list.
                selectDefaultType()
            }

            override fun onLoadMore() {
                // allSelected, set by the last selectDefaultType, decides which endpoint the next
                // page comes from.
                if (allSelected) {
                    loadMoreRecords()
                } else {
                    loadMoreFriends()
                }
            }
        }
        // Runs after the adapter and listeners are in place, because the load callbacks use both.
        selectDefaultType()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    // greenrobot EventBus finds this handler by its onEvent name. Only returnCode 0 shows a toast,
    // logs success and notifies the server. Any other code is ignored, and the server reply is
    // left to the observer's base handling.
    fun onEvent(event: WeixinReturnEvent) {
        if (event.returnCode == 0) {
            ToastUtil.show(R.string.send_success)
            MobclickAgent.onEvent(this, StatEvent.invite_friend_share_success.eventId)
            RequestExecutor.execute(App.ApiHolder.apiService.shareGroupNoDistinctGroup(), object : ResponseObserver<ShareRet>(this@EmployeeUI, false) {

            })
        }
    }
}
