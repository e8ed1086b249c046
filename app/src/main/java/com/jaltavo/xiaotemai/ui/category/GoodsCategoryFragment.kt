/*
 * Shows one category's goods as a paged, pull-to-refresh list with a sort-type selector, and keeps
 * each category's loaded items, types, total and scroll offset in the shared CategoryDetailCache
 * list. Loading starts from onActivityCreated or setUserVisibleHint and runs only after the view
 * exists and when isDataLoaded is false; a cache entry matching categoryId and categoryType is
 * restored first, otherwise getGoods asks the API. Successful responses are applied after a short
 * delay and copied into fragmentCache, while the scroll listener keeps that entry's offset
 * current. onDestroyView clears the flags, so a recreated view loads again.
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
import com.jaltavo.xiaotemai.bean.GoodsRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.TypeData
import com.jaltavo.xiaotemai.customview.TypeSelectorLayout
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.adapter.GoodsAdapter
import com.jaltavo.xiaotemai.util.CategoryDetailCache
import com.jaltavo.xiaotemai.util.Logger

class GoodsCategoryFragment : BaseFragment() {

    companion object {
        /**
         * Assigns categoryId and categoryType straight onto the new instance; both later key the
         * cache lookup and are sent with every goods request.
         */
        fun newInstance(categoryId: String, type: String): GoodsCategoryFragment {
            val fragment =
                GoodsCategoryFragment()
            fragment.categoryId = categoryId
            fragment.categoryType = type
            return fragment
        }
    }

    private lateinit var mAdapter: GoodsAdapter
    /**
     * Set in onCreateView and cleared in onDestroyView; guards the view!! lookups in
     * setUserVisibleHint, which can run before any view exists.
     */
    private var isViewCreated = false
    /**
     * True once data came from the cache or from any server reply, error codes included; it stops
     * a second load on later visibility changes.
     */
    private var isDataLoaded = false
    private var topBtClickListener: TopButtonClickListener? = null
    /**
     * Running sum of dy from the scroll listener, used as the list's vertical offset; reset to 0
     * by refresh, type change and the top button.
     */
    private var scrollY = 0
    private var typeList: ArrayList<TypeData> = arrayListOf()

    private var categoryId: String = ""
    private var categoryType: String = ""

    /**
     * This fragment's own cache record; it is filled from a matching entry or from a response and
     * is what gets added to CategoryDetailCache.cacheList.
     */
    private val fragmentCache = CategoryDetailCache.CategoryDetailData()

    // Restores list, types and scroll offset from the shared cache; returns true if an entry matched.
    private fun reloadFromCache(): Boolean {
        // Stops at the first entry whose name and id both match; its fields are copied into
        // fragmentCache rather than reusing the entry object.
        CategoryDetailCache.cacheList.forEach {
            if (it.categoryName == categoryType && it.categoryId == categoryId) {
                fragmentCache.items = it.items
                fragmentCache.categoryId = categoryId
                fragmentCache.categoryName = categoryType
                fragmentCache.count = it.count
                fragmentCache.types = it.types
                typeList = it.types

                view!!.findViewById<TypeSelectorLayout>(R.id.layout_type_selector)!!
                    .setTypeList(typeList)
                view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!
                    .setResultData(it.items, it.count)

                // Restores the saved offset by scrolling relative to the current position, which
                // is the top of the newly filled list.
                view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.recyclerView.scrollBy(
                    0,
                    it.scrollPosition
                )
                isDataLoaded = true
                return true
            }
        }
        return false
    }

    interface TopButtonClickListener {
        fun onTopButtonClick()
    }

    private fun initTypeList() {
        // Cleared first because onActivityCreated runs again for each new view, and appending
        // without clearing would duplicate the four entries.
        typeList.clear()
        typeList.add(
            TypeData(
                true,
                true,
                "synthesize"
            )
        )
        typeList.add(
            TypeData(
                false,
                true,
                "sale"
            )
        )
        typeList.add(
            TypeData(
                false,
                false,
                "price"
            )
        )
        typeList.add(
            TypeData(
                false,
                true,
                "ticket"
            )
        )
    }

    /**
     * Must run after onCreateView, since every lookup here dereferences view with !!.
     */
    private fun initViews() {
        showTopButton()

        mAdapter = GoodsAdapter(
            mutableListOf()
        )
        mAdapter.setCid(categoryId)
        view!!.findViewById<TypeSelectorLayout>(R.id.layout_type_selector)!!
            .setTypeList(typeList)
        view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!
            .setAdapter(activity as ToolbarActivity, mAdapter)
        view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!
            .setPtrListener(object :
                PullToRefreshLayout.OnPtrListener {
                // Load-more requests whatever pageIndex the layout holds, without the loading
                // indicator.
                override fun onLoadMore() {
                    this@GoodsCategoryFragment.getGoods(false)
                }

                override fun onRefresh() {
                    scrollY = 0
                    this@GoodsCategoryFragment.reloadGoods()
                }
            })

        view!!.findViewById<TypeSelectorLayout>(R.id.layout_type_selector)!!
            .setTypeClickListener(
                object :
                    TypeSelectorLayout.TypeClickListener {
                    override fun onTypeClickListener() {
                        scrollY = 0
                        // A type change restarts paging at page 1 and shows the loading indicator,
                        // then jumps the list back to the top.
                        view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.pageIndex =
                            1
                        this@GoodsCategoryFragment.getGoods(true)
                        view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.recyclerView.scrollToPosition(
                            0
                        )
                    }
                })

        view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.recyclerView.addOnScrollListener(
            scrollListener
        )

        view!!.findViewById<ImageView>(R.id.iv_top)!!.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The offset is zeroed by hand because scrollToPosition may not report the full
                // distance to onScrolled.
                scrollY = 0
                view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.recyclerView.scrollToPosition(
                    0
                )
                if (topBtClickListener != null) {
                    topBtClickListener!!.onTopButtonClick()
                }
            }

        })
    }

    private fun showTopButton() {
        // Visibility is only written when it actually changes; hiding uses INVISIBLE, so the
        // button keeps its layout space.
        if (view!!.findViewById<ImageView>(R.id.iv_top)!!.visibility != View.VISIBLE) {
            view!!.findViewById<ImageView>(R.id.iv_top)!!.visibility = View.VISIBLE
        }
    }

    private fun hideTopButton() {
        if (view!!.findViewById<ImageView>(R.id.iv_top)!!.visibility == View.VISIBLE) {
            view!!.findViewById<ImageView>(R.id.iv_top)!!.visibility = View.INVISIBLE
        }
    }

    private fun reloadGoods() {
        this.getGoods(false)
    }

    private fun getGoods(showLoading: Boolean) {
        // Builds the observer and fires the request with the current page, type and order; both
        // the success and error paths write to the view with null-safe calls.
        val observer = object :
            ResponseObserver<GoodsRet>(
                this,
                showLoading
            ) {
            override fun handleResponse(response: Response<GoodsRet>) {
                super.handleResponse(response)
                // The result is applied 100 ms later on a Handler bound to the calling thread's
                // looper, so the fragment may be detached by then; isAdded is checked before
                // touching anything.
                Handler().postDelayed(Runnable {

                    if (this@GoodsCategoryFragment.isAdded) {
                        // An errcode of 0 means success; any other code goes to setError with the
                        // server's message.
                        if (response.errcode == 0) {
                            val data = response.data as GoodsRet
                            view?.findViewById<PullToRefreshLayout>(R.id.ptrLayout)
                                ?.setResultData(
                                    (response.data as GoodsRet).records,
                                    data.total
                                )
                            view?.findViewById<TypeSelectorLayout>(R.id.layout_type_selector)
                                ?.setTypeList(
                                    typeList
                                )

                            val adapter =
                                view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.adapter

                            // The cache stores the adapter's whole data list after setResultData
                            // has run, not just this page's records, together with the server
                            // total.
                            fragmentCache.items = adapter.data as MutableList<MultiItemEntity>
                            fragmentCache.categoryId = categoryId
                            fragmentCache.categoryName = categoryType
                            fragmentCache.types = typeList
                            fragmentCache.count = data.total
                            // Added only when not already present, so repeated pages keep updating
                            // the same fragmentCache record instead of adding new ones.
                            if (!CategoryDetailCache.cacheList.contains(fragmentCache)) {
                                CategoryDetailCache.cacheList.add(fragmentCache)
                            }

                        } else {
                            view?.findViewById<PullToRefreshLayout>(R.id.ptrLayout)
                                ?.setError(response.errmsg, response.errcode)
                        }
                        // Set for error codes too, so a failed reply counts as loaded until the
                        // view is destroyed.
                        isDataLoaded = true
                    }
                }, 100L)

            }

            // A transport failure shows a fixed message with code 404 and leaves isDataLoaded
            // false, so the next visibility change tries again.
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.findViewById<PullToRefreshLayout>(R.id.ptrLayout)
                    ?.setError(
                        "找不到网络了\n“别紧张，试试看刷新页面”", 404
                    )
            }
        }

        RequestExecutor.execute(
            App.ApiHolder.apiService.getGoodses(
                view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.pageIndex,
                view!!.findViewById<TypeSelectorLayout>(R.id.layout_type_selector)!!.type,
                view!!.findViewById<TypeSelectorLayout>(R.id.layout_type_selector)!!.order,
                "",
                categoryId,
                categoryType, 20
            ), observer
        )
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // For example dy values of 30, 50 and -20 give scrollY 60, which disables
            // pull-to-refresh until the sum drops back to 0 or below.
            scrollY += dy
            Logger.error("hhh---,onScrolled dy = $dy")
            Logger.error("hhh---,onScrolled scrollY = $scrollY")

            view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.isEnabled = (scrollY <= 0)
            val linearManager = recyclerView?.layoutManager as LinearLayoutManager
            val firstVisiblePosition =
                linearManager.findFirstVisibleItemPosition()
            // The top button appears only once the first row has scrolled out of sight, meaning
            // the first visible position is above 0.
            if (firstVisiblePosition > 0) {
                showTopButton()
            } else {
                hideTopButton()
            }

            // Removing and then re-adding moves this fragment's record to the end of the shared
            // list with the newest offset; this happens on every scroll event, even before any
            // data has loaded.
            CategoryDetailCache.cacheList.remove(fragmentCache)
            fragmentCache.scrollPosition = scrollY
            CategoryDetailCache.cacheList.add(fragmentCache)

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isViewCreated = true
        return inflater.inflate(
            R.layout.fragment_category_detail,
            container,
            false
        )
    }

    fun setTopBtClickListener(topBtClickListener: TopButtonClickListener) {
        this.topBtClickListener = topBtClickListener
    }

    /**
     * Gives lazy loading in a pager: only a visible, already-created, not-yet-loaded page restores
     * from cache or fetches.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger.info("hhh---,setUserVisibleHint ")
        if (isVisibleToUser && isViewCreated && !isDataLoaded) {
            if (!reloadFromCache()) {
                reloadGoods()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.info("hhh---,onActivityCreated")
        initTypeList()
        initViews()

        Logger.error("hhh---,fragmentCacheList = ${CategoryDetailCache.cacheList}")
        // Covers a page that is already visible when its view is created, because
        // setUserVisibleHint may have fired while isViewCreated was still false.
        if (isAdded && !isDataLoaded) {
            if (!reloadFromCache()) {
                reloadGoods()
            }
        }
    }

    override fun onDestroyView() {
        // Detached before super.onDestroyView while view is still non-null, so the listener cannot
        // hit a missing view.
        view!!.findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.recyclerView.removeOnScrollListener(
            scrollListener
        )
        super.onDestroyView()
        Logger.info("hhh---,onDestroyView")
        // Both flags go back to false, so the next view creation restores from the cache or
        // reloads.
        isViewCreated = false
        isDataLoaded = false
    }


}
