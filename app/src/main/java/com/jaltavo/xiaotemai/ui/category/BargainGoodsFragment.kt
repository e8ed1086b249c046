/*
 * Shows bargain goods in a paged pull-to-refresh list, with a rule card as the first item. Loading
 * runs in two steps. loadCopyWriters fetches the copy for code "cutPrice" and fills the shared
 * header item, and then loadGoods fetches a page of 20 at the layout's pageIndex, putting the
 * header in front on page 1. The first load is lazy: it starts from onActivityCreated once the
 * fragment is added, or from setUserVisibleHint once the view exists. isDataLoaded is set after a
 * goods response is applied, and it stops later triggers. onDestroyView clears both flags, so a
 * recreated view loads again. A scroll listener shows or hides a back-to-top button.
 */
package com.jaltavo.xiaotemai.ui.category

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.BaseFragment
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.BargainGoodsRet
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.customview.TypeSelectorLayout
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.adapter.BargainAdapter
import com.jaltavo.xiaotemai.util.Logger

open class BargainGoodsFragment : BaseFragment() {


    private lateinit var mAdapter: BargainAdapter
    /**
     * This is true from onCreateView until onDestroyView. It keeps setUserVisibleHint from loading
     * while there is no view to fill.
     */
    private var isViewCreated: Boolean = false
    /**
     * This is set only when loadGoods applies a response, even one with a nonzero errcode. A
     * network error or a failed copy request leaves it false, so the next trigger tries again.
     */
    private var isDataLoaded: Boolean = false
    /**
     * One instance is kept across refreshes. loadCopyWriters overwrites its fields, and page 1 of
     * loadGoods puts it first in the list.
     */
    private var header: BargainAdapter.RuleItem = BargainAdapter.RuleItem()

    companion object Factory {
        fun create(): BargainGoodsFragment {
            val fragment = BargainGoodsFragment()
            return fragment
        }
    }

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        // This sums dy only for logging, and the button decision uses just the first visible
        // position.
        private var scrollY = 0

        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrollY += dy
            Logger.error("hhh---,onScrolled dy = $dy")
            Logger.error("hhh---,onScrolled scrollY = $scrollY")
            // The cast assumes the list uses a LinearLayoutManager.
            val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
            val firstPosition = layoutManager.findFirstVisibleItemPosition()

            // For example, when item 1 reaches the top the button shows, and scrolling back so the
            // header at position 0 is first hides it again.
            if (firstPosition > 0) {
                showTopButton()
            } else {
                hideTopButton()
            }
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isViewCreated = true
        return inflater.inflate(R.layout.fragment_category_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.info("hhh---,onActivityCreated")
        initArguments()
        initViews()
        // This covers a fragment that was already visible before its view existed, where
        // setUserVisibleHint could not load.
        if (isAdded && !isDataLoaded) {
            loadInitialData()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger.info("hhh---,setUserVisibleHint ")
        if (isVisibleToUser && isViewCreated && !isDataLoaded) {
            loadInitialData()
        }
    }

    override fun onDestroyView() {
        // The listener is removed before super, while the view and the list can still be reached.
        view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.recyclerView.removeOnScrollListener(scrollListener)
        super.onDestroyView()
        Logger.info("hhh---,onDestroyView")
        isViewCreated = false
        // Clearing both flags makes the next created view run the full load again.
        isDataLoaded = false

    }


    private fun initArguments() {
    }

    private fun initViews() {
        // The button starts out visible, until a scroll callback with position 0 hides it.
        showTopButton()
        mAdapter = BargainAdapter(ArrayList<MultiItemEntity>())
        val typeSelectorLayout: TypeSelectorLayout = view!!.findViewById(R.id.layout_type_selector)!!
        // The shared layout carries a type selector that this screen does not use.
        typeSelectorLayout.visibility = View.GONE

        view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.setAdapter(activity as ToolbarActivity, mAdapter)
        val layout = view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!
        layout.setPtrListener(object : PullToRefreshLayout.OnPtrListener {
            override fun onLoadMore() {

                // The page that load-more requests is whatever pageIndex the layout holds at that
                // moment.
                loadGoods(false)
            }

            override fun onRefresh() {
                // A refresh reruns both steps, so the rule card copy is fetched again too.
                loadInitialData()
            }
        })

        view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.recyclerView.addOnScrollListener(scrollListener)

        view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.setEnabled(true)


        view!!.findViewById<ImageView>(R.id.iv_top)!!.setOnClickListener {
            view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.recyclerView.scrollToPosition(0)
        }


    }

    private fun showTopButton() {
        if (view!!.findViewById<ImageView>(R.id.iv_top)!!.visibility != View.VISIBLE) {
            view!!.findViewById<ImageView>(R.id.iv_top)!!.visibility = View.VISIBLE
        }
    }

    private fun hideTopButton() {
        if (view!!.findViewById<ImageView>(R.id.iv_top)!!.visibility == View.VISIBLE) {
            view!!.findViewById<ImageView>(R.id.iv_top)!!.visibility = View.INVISIBLE
        }
    }

    private fun loadInitialData() {
        loadCopyWriters()
    }


    fun loadCopyWriters() {
        RequestExecutor.execute(App.ApiHolder.apiService.searchByCode("cutPrice"), object : ResponseObserver<Any>(this, false) {
            override fun handleResponse(response: Response<Any>) {
                super.handleResponse(response)
                // A nonzero errcode shows the server message in the layout and stops the chain, so
                // goods are not requested.
                if (response.errcode != 0) {
                    val layout = view?.findViewById<PullToRefreshLayout>(R.id.ptrLayout)
                    layout?.setError(response.errmsg, response.errcode)
                    return
                }
                val copyWriters = response.data as CopyWriterMaps
                // Keys other than the three rule keys are skipped, and a missing key leaves that
                // header field with its earlier value.
                for (item in copyWriters.copyWriterMaps) {
                    when (item.key) {
                        "cutPriceRuleBg" -> {
                            header!!.imageUrl = item.value
                        }
                        "cutPriceRuleTitle" -> {
                            header!!.title = item.value
                        }
                        "cutPriceRuleContent" -> {
                            header!!.content = item.value
                        }
                    }
                }
                // Goods are fetched only after the header is filled, so page 1 shows the current
                // rule copy.
                loadGoods(false)

            }

            // Any failure shows a fixed no-network message with code 404, and isDataLoaded is left
            // false.
            override fun onError(e: Throwable) {
                super.onError(e)

                val layout = view?.findViewById<PullToRefreshLayout>(R.id.ptrLayout)
                if (layout != null) {
                    layout!!.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                }
            }
        })
    }


    private fun loadGoods(showLoadingDialog: Boolean) {
        val layout = view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!
        // The page size is 20, and pageIndex is read when the request is built.
        RequestExecutor.execute(App.ApiHolder.apiService.getBargainGoodsPages(layout!!.pageIndex, 20), object : ResponseObserver<Any>(this, showLoadingDialog) {
            override fun handleResponse(response: Response<Any>) {
                super.handleResponse(response)
                // The result is applied 100 ms later on a new Handler for the current thread. It
                // is dropped if the fragment is no longer added by then.
                Handler().postDelayed({
                    if (isAdded) {

                        if (response.errcode != 0) {
                            val layout = view?.findViewById<PullToRefreshLayout>(R.id.ptrLayout)
                            layout?.setError(response.errmsg, response.errcode)
                            isDataLoaded = true
                            return@postDelayed
                        }
                        val goods = response.data as BargainGoodsRet
                        val layout = view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!
                        // For example, page 1 with 20 records gives a list of 21 items with the
                        // header first, while a later page passes just its 20 records along with
                        // the server's total.
                        if (layout!!.pageIndex == 1) {
                            val headList = ArrayList<Any>()
                            headList.add(header)
                            headList.addAll(goods.records)
                            val layout = view?.findViewById<PullToRefreshLayout>(R.id.ptrLayout)
                            if (layout != null) {
                                layout!!.setResultData(headList, goods.total)
                            }
                        } else {
                            val layout = view?.findViewById<PullToRefreshLayout>(R.id.ptrLayout)
                            if (layout != null) {
                                layout!!.setResultData(goods.records, goods.total)
                            }
                        }

                        isDataLoaded = true

                        return@postDelayed
                    }

                    return@postDelayed
                }, 100)
            }

            // A network failure here leaves isDataLoaded false, so a later visibility change or
            // refresh loads again.
            override fun onError(e: Throwable) {
                super.onError(e)
                val layout = view?.findViewById<PullToRefreshLayout>(R.id.ptrLayout)
                if (layout != null) {
                    layout!!.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                }
            }
        })
    }


}
