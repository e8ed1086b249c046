/*
 * Shows a two-column, paged goods list for one category, loading pages from one of two API
 * endpoints and keeping the loaded list in a shared cache so a recreated view can reappear at its
 * old scroll offset. Instances come from create, which sets the category fields before any
 * lifecycle call. Loading starts from onActivityCreated or setUserVisibleHint, whichever first
 * finds the view created and nothing loaded, and restoreFromCache is tried before any request. The
 * scroll listener keeps a running offset that drives pull-to-refresh, the back-to-top button and
 * the cached offset, and forwards each scroll to the optional ScrollListener.
 */
package com.jaltavo.xiaotemai.ui.category

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.BaseFragment
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.GoodsRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.TypeData
import com.jaltavo.xiaotemai.customview.TypeSelectorLayout
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.adapter.CheapGoodsAdapter
import com.jaltavo.xiaotemai.util.CategoryDetailCache
import com.jaltavo.xiaotemai.util.Logger
import kotlinx.android.synthetic.main.fragment_cheap_category_detail.*

class CheapCategoryFragment : BaseFragment() {

    // Set in onCreateView and cleared in onDestroyView, so setUserVisibleHint never touches views
    // that do not exist yet.
    private var viewCreated = false
    // True once a page is shown from cache or a response is handled, so only one of the two load
    // triggers fires; onError leaves it false, so the next trigger tries again.
    private var dataLoaded = false
    private var backToTopListener: BackToTopListener? = null

    companion object {

        /**
         * Fields are assigned directly rather than through arguments; an empty pddType is what
         * lets restoreFromCache use the cache.
         */
        fun create(categoryId: String, type: String, pddType: String = "",
                   scrollCallback: ScrollListener? = null): CheapCategoryFragment {

            val fragment = CheapCategoryFragment()
            fragment.categoryId = categoryId
            fragment.type = type
            fragment.pddType = pddType
            fragment.scrollCallback = scrollCallback
            return fragment
        }
    }

    interface ScrollListener {
        fun onScrolled(dy: Int, firstCompletelyVisiblePosition: Int)
    }

    interface BackToTopListener {
        fun onBackToTop()
    }

    // Sort options for the type selector; initTypeList rebuilds it, and restoreFromCache replaces
    // it with the cached list instance.
    private var typeList = ArrayList<TypeData>()

    private var categoryId = ""

    private var type: String = ""

    private var pddType: String = ""

    private var scrollCallback: ScrollListener? = null

    private lateinit var mAdapter: CheapGoodsAdapter

    // Running sum of every dy since the list was at the top, so 0 means the top; only the
    // back-to-top button resets it.
    private var scrollY = 0

    // One entry per fragment, mutated in place and re-added to the shared cacheList, so lookups by
    // reference find the same object.
    private val cacheEntry: CategoryDetailCache.CategoryDetailData =
        CategoryDetailCache.CategoryDetailData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewCreated = true
        return inflater.inflate(R.layout.fragment_cheap_category_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.info("hhh---,onActivityCreated")
        initTypeList()
        initViews()

        Logger.error("hhh---,fragmentCacheList = ${CategoryDetailCache.cacheList}")
        // isAdded guards against a detached fragment, and a matching cache entry means no request
        // is made.
        if (isAdded && !dataLoaded && !restoreFromCache())
            loadFirstPage()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        Logger.info("hhh---,setUserVisibleHint ")

        // The hint can arrive before onCreateView; then viewCreated is false and onActivityCreated
        // does the loading instead.
        if (isVisibleToUser && viewCreated && !dataLoaded && !restoreFromCache())
            loadFirstPage()
    }

    override fun onDestroyView() {

        // Done before super, while ptrLayout can still be reached through the synthetic view
        // lookup.
        ptrLayout.recyclerView.removeOnScrollListener(onScrollListener)
        super.onDestroyView()
        Logger.info("hhh---,onDestroyView")

        // Clearing both flags lets a recreated view load again, trying the cache first.
        viewCreated = false
        dataLoaded = false
    }

    // Gives up at once for pddType lists; otherwise it restores only an entry whose type and
    // categoryId both match, copies its fields into this fragment's entry, shows the items and
    // scrolls by the stored offset, e.g. 1200 scrolls down 1200 pixels.
    private fun restoreFromCache(): Boolean {
        if (pddType.isNotEmpty()) return false

        for (cached in CategoryDetailCache.cacheList) {
            if (cached.categoryName == type && cached.categoryId == categoryId) {
                this.cacheEntry.items = cached.items
                this.cacheEntry.categoryId = categoryId
                this.cacheEntry.categoryName = type
                this.cacheEntry.count = cached.count
                this.cacheEntry.types = cached.types
                this.typeList = cached.types

                layout_type_selector.setTypeList(typeList)
                ptrLayout.setResultData(cached.items, cached.count)
                ptrLayout.recyclerView.scrollBy(0, cached.scrollPosition)
                dataLoaded = true
                return true
            }
        }
        return false
    }

    // Rebuilt from scratch on each activity creation, so a selection from an earlier view does not
    // carry over.
    private fun initTypeList() {
        typeList.clear()
        typeList.add(TypeData(true, true, "synthesize"))//综合
        typeList.add(TypeData(false, true, "sale"))//销量
        typeList.add(TypeData(false, false, "price"))//价格
        typeList.add(TypeData(false, true, "ticket"))//券后
    }

    private fun initViews() {
        // The selector is filled but stays hidden; the top button starts visible until the first
        // scroll event sets it from the first visible position.
        layout_type_selector.visibility = View.GONE
        showTopButton()

        mAdapter = CheapGoodsAdapter(ArrayList())
        mAdapter.setCategoryId(categoryId)

        //筛选的类型
        layout_type_selector.setTypeList(typeList)

        //列表
        ptrLayout.setLayoutManager(GridLayoutManager(context!!, 2))
        // The host activity must be a ToolbarActivity, or this cast throws.
        ptrLayout.setAdapter(activity as ToolbarActivity, mAdapter)
        ptrLayout.setPtrListener(object : PullToRefreshLayout.OnPtrListener {
            override fun onRefresh() {
                loadFirstPage()
            }

            override fun onLoadMore() {
                loadGoods()
            }
        })
        //类型选择监听
        layout_type_selector.setTypeClickListener(object : TypeSelectorLayout.TypeClickListener {
            override fun onTypeClickListener() {
                // Restarting at page 1 reloads the list for the newly chosen sort, with the
                // loading indicator shown.
                ptrLayout.pageIndex = 1
                loadGoods(true)

                //滚动至顶部
                ptrLayout.recyclerView.scrollToPosition(0)
            }
        })
        ptrLayout.recyclerView.addOnScrollListener(onScrollListener)
        ptrLayout.isEnabled = true

        iv_top.setOnClickListener {
            scrollY = 0
            ptrLayout.recyclerView.scrollToPosition(0)
            backToTopListener?.onBackToTop()
        }
    }

    private val onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            scrollY += dy
            Logger.error("hhh---,onScrolled dy = ${dy}")
            Logger.error("hhh---,onScrolled scrollY = ${scrollY}")

            // Pull-to-refresh is enabled only at the top, so a downward drag mid-list scrolls
            // instead of refreshing.
            ptrLayout.isEnabled = scrollY <= 0

            // GridLayoutManager extends LinearLayoutManager, so the cast holds for the manager set
            // in initViews.
            var firstVisibleItem = (recyclerView?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            if (firstVisibleItem > 0) {
                showTopButton()
            } else {
                hideTopButton()
            }
            // Removing then adding moves this entry to the end of the shared list with the latest
            // offset, even before any page has loaded.
            CategoryDetailCache.cacheList.remove(cacheEntry)
            cacheEntry.scrollPosition = scrollY
            CategoryDetailCache.cacheList.add(cacheEntry)

            scrollCallback?.let {
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                it.onScrolled(dy, layoutManager.findFirstCompletelyVisibleItemPosition())
            }
        }
    }

    private fun showTopButton() {
        if (iv_top.visibility != View.VISIBLE) {
            iv_top.visibility = View.VISIBLE
        }
    }

    private fun hideTopButton() {
        if (iv_top.visibility == View.VISIBLE) {
            iv_top.visibility = View.INVISIBLE
        }
    }

    private fun loadFirstPage() {
        loadGoods()
    }

    private fun loadGoods(showLoading: Boolean = false) {

        // Type "1" uses the endpoint keyed by categoryId and any other value the one keyed by
        // pddType; the page number comes from ptrLayout.pageIndex and the page size is 20.
        val goodsPages = if (type == "1")
            App.ApiHolder.apiService.getQingSouGoodsPages(ptrLayout.pageIndex,categoryId, 20)
        else
            App.ApiHolder.apiService.getPddChannelGoodsPages(ptrLayout.pageIndex,pddType, 20)

        RequestExecutor.execute(goodsPages, object : ResponseObserver<GoodsRet>(this, showLoading) {
            override fun handleResponse(t: Response<GoodsRet>) {
                super.handleResponse(t)
                // The response is applied after a 100 ms delay, and isAdded is checked then
                // because the fragment may have been detached meanwhile.
                Handler().postDelayed({
                    if (isAdded) {
                        if (t.errcode == 0) {
                            val data = t.data as GoodsRet
                            ptrLayout?.setResultData(data.records, data.total)
                            layout_type_selector?.setTypeList(typeList)

                            // Stores the adapter's whole data list, not just this page, so a
                            // restored view shows every page loaded so far; the contains check
                            // keeps one entry per fragment.
                            cacheEntry.items = ptrLayout.adapter.data as MutableList<MultiItemEntity>
                            cacheEntry.categoryId = categoryId
                            cacheEntry.categoryName = type
                            cacheEntry.types = typeList
                            cacheEntry.count = data.total
                            if (!CategoryDetailCache.cacheList.contains(cacheEntry))
                                CategoryDetailCache.cacheList.add(cacheEntry)

                        } else {
                            ptrLayout?.setError(t.errmsg, t.errcode)
                        }
                        dataLoaded = true
                    }
                }, 100)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // A network failure shows a fixed message with code 404, and dataLoaded stays
                // unchanged.
                ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }
}
