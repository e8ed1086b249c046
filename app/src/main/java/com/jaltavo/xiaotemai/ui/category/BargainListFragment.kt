/*
 * Shows the user's bargain goods in a pull-to-refresh list, with a floating button that scrolls
 * back to the top. Each full load first fetches the dialog texts into the adapter and only then
 * requests the first page of goods. Load-more skips that step and requests the next page directly.
 * Pages and error states are handed to the pull-to-refresh layout. Bargain events from the
 * EventBus either patch one row in place or start a full reload from page 1.
 */
package com.jaltavo.xiaotemai.ui.category

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.greenrobot.event.EventBus
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.BaseFragment
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.BargainDetailRet
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.MyBargainGoodsRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.event.BargainEvent
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.activity.BargainUI
import com.jaltavo.xiaotemai.ui.adapter.MyBargainAdapter
import com.jaltavo.xiaotemai.util.Logger
import kotlinx.android.synthetic.main.fragment_category_detail.*

class BargainListFragment : BaseFragment() {
    companion object {
        fun create(): BargainListFragment {
            return BargainListFragment()
        }
    }
    // Created in initViews, so it must not be touched before onActivityCreated; fetchCopyWriters
    // writes dialog texts into it and getGoods writes the server time.
    private lateinit var mAdapter: MyBargainAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category_detail, container, false)
    }

    // The order matters: initViews must build mAdapter before loadCopyWriters, because the texts
    // response writes straight into the adapter; the EventBus registration here is undone in
    // onDestroyView.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this)
        Logger.info("hhh---,onActivityCreated")
        setupPlaceholder()
        initViews()
        loadCopyWriters()
    }

    private fun setupPlaceholder() {

    }

    private fun initViews() {
        showTopButton()
        layout_type_selector.visibility = View.GONE
        val data = ArrayList<BargainDetailRet>()
        mAdapter = MyBargainAdapter(data, this.activity!! as ToolbarActivity)
        ptrLayout.setEmptyRes(R.mipmap.bargain_empty,"暂无砍价商品~")
        ptrLayout.setAdapter(this.activity as ToolbarActivity, mAdapter)
        // Load-more requests the next page without refetching texts, while pull-to-refresh goes
        // back through loadCopyWriters, which then chains to getGoods.
        ptrLayout.setPtrListener(object : PullToRefreshLayout.OnPtrListener {
                    override fun onLoadMore() {
                        getGoods()
                    }

                    override fun onRefresh() {
                        loadCopyWriters()
                    }
                })
        ptrLayout.recyclerView.addOnScrollListener(scrollListener)
        ptrLayout.isEnabled = true
        iv_top.setOnClickListener {
            ptrLayout.recyclerView.scrollToPosition(0)
        }
    }

    // scrollY only adds up dy values for logging; the button's visibility depends on the first
    // visible item, not on the scroll distance.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        private var scrollY: Int = 0

        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrollY += dy
            Logger.error("hhh---,onScrolled dy = $dy")
            Logger.error("hhh---,onScrolled scrollY = $scrollY")
            // This cast expects the layout's RecyclerView to use a LinearLayoutManager; any other
            // manager type would throw here.
            val linearLayoutManager = recyclerView?.layoutManager as LinearLayoutManager
            val firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
            // For example, if the first visible item is at index 3 the button is shown, and back
            // at index 0 it is hidden.
            if (firstVisiblePosition > 0) {
                showTopButton()
            } else {
                hideTopButton()
            }
        }
    }

    private fun showTopButton() {
        if (iv_top.visibility != View.VISIBLE) {
            iv_top.visibility = View.VISIBLE
        }
    }

    // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
    private fun hideTopButton() {
        if (iv_top.visibility == View.VISIBLE) {
            iv_top.visibility = View.INVISIBLE
        }
    }

    private fun loadCopyWriters() {
        fetchCopyWriters()
    }

    // On success, texts whose key matches one of the six known names are copied onto the adapter,
    // and other keys are ignored. On errcode != 0 or a network failure, only the error view is set
    // and goods are not requested.
    private fun fetchCopyWriters() {
        val apiService = App.ApiHolder.apiService
        RequestExecutor.execute(apiService.searchByCode("cutPrice"), object : ResponseObserver<CopyWriterMaps>(this, false) {
            public override fun handleResponse(response: Response<CopyWriterMaps>) {
                super.handleResponse(response)
                if (response.errcode != 0) {
                    ptrLayout?.setError(response.errmsg, response.errcode)
                } else {
                    val data = response.data
                    val copyWriterMaps = data.copyWriterMaps
                    for (copyWriter in copyWriterMaps) {
                        // An entry with a null key is skipped instead of failing the whole
                        // response.
                        val key = copyWriter.key ?: continue
                        when (key) {

                            "exchangeSucRedbagTitle" -> mAdapter.confirmDialogTitle = copyWriter.value
                            "exchangeSucRedbagContent" -> mAdapter.confirmDialogContent = copyWriter.value
                            "exchangeDialogTitle" -> mAdapter.exchangeDialogTitle = copyWriter.value
                            "exchangeDialogContent" -> mAdapter.exchangeDialogContent = copyWriter.value
                            "useDialogTitle" -> mAdapter.useDialogTitle = copyWriter.value
                            "useDialogContent" -> mAdapter.useDialogContent = copyWriter.value
                        }
                    }
                    // Goods load only after the texts are in place, so the adapter's dialogs
                    // already have their content when rows appear.
                    getGoods()
                }
            }

            public override fun onError(e: Throwable) {
                super.onError(e)
                ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    private fun getGoods(isRefresh: Boolean = false) {
        val apiService = App.ApiHolder.apiService
        // Requests 20 items for the page index held by ptrLayout; isRefresh is passed on to
        // ResponseObserver and defaults to false for every caller here.
        RequestExecutor.execute(apiService.getMyBargainPages(ptrLayout.pageIndex, 20), object : ResponseObserver<MyBargainGoodsRet>(this, isRefresh) {
            public override fun handleResponse(response: Response<MyBargainGoodsRet>) {
                super.handleResponse(response)
                if (response.errcode != 0) {
                    ptrLayout?.setError(response.errmsg, response.errcode)
                } else {
                    // The server time is stored before the records are set, so the rows are bound
                    // against the server's clock rather than the device's.
                    mAdapter.currentTime = response.serverTime
                    val data = response.data
                    ptrLayout?.setResultData(response.data.records, data.total)
                }
            }

            public override fun onError(e: Throwable) {
                super.onError(e)
                ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    // The greenrobot EventBus calls this method because of its onEvent name. The host must be a
    // BargainUI or the cast throws. When the host's current item is 1, the changed row is updated
    // in place, and only if the event carries data. Otherwise the list restarts at page 1 through
    // a full reload of texts and goods.
    fun onEvent(bargainEvent: BargainEvent) {
        var bargainUI: BargainUI = activity as BargainUI
        if (bargainUI.currentItem() == 1) {
            if (bargainEvent.data != null) {
                mAdapter.updateItem(bargainEvent.data)
            }
        } else {
            ptrLayout.pageIndex = 1
            loadCopyWriters()
        }
    }

    // Unregistering here stops bargain events from reaching this fragment after its views are
    // gone.
    override fun onDestroyView() {
        ptrLayout.recyclerView.removeOnScrollListener(scrollListener)
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        Logger.info("hhh---,onDestroyView")
    }
}
