/*
 * Shows a paged goods list for one category and filter value. On the first page the list is headed
 * by banner, navigation, image and rect-navigation blocks, which are fetched first in a strict
 * chain: requestBanners, requestNavigation, requestCopyWriters, requestRectNavigation, then
 * loadGoods. Each step starts the next only on success, and any error stops the chain and shows an
 * error state in ptrLayout. Results and the scroll offset are kept in a shared CategoryDetailCache
 * entry, so a recreated view with a matching category id and filter value is restored without
 * requests. Loading starts from onActivityCreated or when the page becomes visible, guarded by
 * flags that onDestroyView resets.
 */
package com.jaltavo.xiaotemai.ui.category

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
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
import com.jaltavo.xiaotemai.bean.BannerRet
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.GoodsRet
import com.jaltavo.xiaotemai.bean.NavigationRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.SaveMoneyData
import com.jaltavo.xiaotemai.bean.TypeData
import com.jaltavo.xiaotemai.customview.TypeSelectorLayout
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.adapter.GoodsAdapter
import com.jaltavo.xiaotemai.util.CategoryDetailCache
import com.jaltavo.xiaotemai.util.Logger
import kotlinx.android.synthetic.main.fragment_category_detail.*

class ChoiceCategoryFragment : BaseFragment() {
    companion object Factory {
        fun create(categoryId: String): ChoiceCategoryFragment = ChoiceCategoryFragment().also {
            it.categoryId = categoryId
        }
    }

    private lateinit var adapter: GoodsAdapter
    // True from onCreateView until onDestroyView; setUserVisibleHint checks it so it never loads
    // before the views exist.
    private var viewCreated = false
    // Set once a page is restored or a goods response is handled, even one carrying an error code,
    // so later visibility changes do not request again; reset in onDestroyView.
    private var dataLoaded = false
    // Pixel offset summed from every dy. It is reset to 0 on refresh, on a type click and on the
    // top button, and it is saved in pageCache.
    private var scrollY = 0
    private var typeList: ArrayList<TypeData> = ArrayList()
    private var categoryId = ""
    // Together with categoryId this is the key matched against cached pages, and it is sent with
    // the goods request.
    private var filterValue = ""
    private val itemList = mutableListOf<MultiItemEntity>()
    // The header entities below are filled by the request chain and added to the list only on page
    // 1, and only when they hold data.
    private val banner = SaveMoneyData.Banner()
    private val courseImg = SaveMoneyData.Img()
    private val activeImg = SaveMoneyData.Img()
    private val navigation = SaveMoneyData.Navigation()
    private val rectNavigation = SaveMoneyData.RectNavigation()
    // This fragment's single entry in the shared cache, reused across loads. It is removed and
    // re-added, so the shared list carries its latest state.
    private val pageCache = CategoryDetailCache.CategoryDetailData()


    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // A positive dy scrolls down, so scrollY above 0 means away from the top. For example,
            // dy 30 then -30 brings it back to 0 and re-enables pull-to-refresh.
            scrollY += dy
            Logger.error(dy.toString() + "")
            Logger.error("hhh---,onScrolled scrollY = $scrollY")
            val layout = ptrLayout
            layout.isEnabled = scrollY <= 0

            // The cast requires the recycler to use a LinearLayoutManager.
            val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
            //获取排在第一位的 position
            val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
            // The top button shows once the first visible item is past position 0.
            if (firstItemPosition > 0) {
                showTopButton()
            } else {
                hideTopButton()
            }
            // Remove then add moves the entry to the end of the shared list with the current
            // offset, on every scroll event.
            CategoryDetailCache.cacheList.remove(pageCache)
            pageCache.scrollPosition = scrollY
            CategoryDetailCache.cacheList.add(pageCache)
        }
    }


    // Finds the first cached entry with the same filterValue and categoryId and copies its colour,
    // click url, items, count and types into pageCache and the views. It then scrolls by the saved
    // pixel offset, sets dataLoaded and returns true. It returns false when nothing matches, so
    // callers fall back to loadIndex.
    private fun restoreCachedPage(): Boolean {
        for (cached in CategoryDetailCache.cacheList) {
            if (cached.categoryName == filterValue && cached.categoryId == categoryId) {
                adapter.setBgColor(cached.title)
                adapter.setUrl(cached.description)
                pageCache.title = cached.title
                pageCache.description = cached.description

                pageCache.items = cached.items
                pageCache.categoryId = categoryId
                pageCache.categoryName = filterValue
                pageCache.count = cached.count
                pageCache.types = cached.types
                typeList = cached.types
                layout_type_selector.setTypeList(typeList)
                ptrLayout.setResultData(cached.items, cached.count)
                val layout = ptrLayout
                // The position is restored by pixel offset, not by item position.
                layout.recyclerView.scrollBy(0, cached.scrollPosition)
                dataLoaded = true
                return true
            }
        }
        return false
    }

    // Resets to the fixed four sort types in this order. A restored cached page later replaces
    // this list.
    private fun initTypeList() {
        typeList.clear()
        typeList.add(TypeData(true, true, "synthesize"))
        typeList.add(TypeData(false, true, "sale"))
        typeList.add(TypeData(false, false, "price"))
        typeList.add(TypeData(false, true, "ticket"))
    }

    // Starts with a hidden type selector and an empty adapter. It wires load-more to fetch the
    // next goods page, refresh to rerun the whole header chain, and a type click to reload goods
    // from page 1 with a loading indicator.
    private fun initViews() {
        layout_type_selector.visibility = View.GONE
        // Shown at first. The scroll listener hides it on the first scroll while the first item is
        // visible.
        showTopButton()
        adapter = GoodsAdapter(ArrayList())
        adapter.setCid(categoryId)
        layout_type_selector.setTypeList(typeList)
        ptrLayout.setAdapter(activity as ToolbarActivity, adapter)
        ptrLayout.setPtrListener(object : PullToRefreshLayout.OnPtrListener {
            override fun onLoadMore() {
                loadGoods(false)
            }

            override fun onRefresh() {
                scrollY = 0
                loadIndex()
            }
        })

        layout_type_selector.setTypeClickListener(object : TypeSelectorLayout.TypeClickListener {
            override fun onTypeClickListener() {
                scrollY = 0
                // Page 1 makes loadGoods rebuild the list with headers instead of appending.
                ptrLayout.pageIndex = 1
                loadGoods(true)
                ptrLayout.recyclerView.scrollToPosition(0)
            }
        })

        ptrLayout.recyclerView.addOnScrollListener(scrollListener)
        // Enabled at start. After that the scroll listener enables it only while scrollY is at
        // most 0.
        ptrLayout.isEnabled = true
        iv_top.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                scrollY = 0
                ptrLayout.recyclerView.scrollToPosition(0)
            }
        })
    }

    private fun showTopButton() {
        // The visibility check skips setting a value that is already in place.
        if (iv_top.visibility != View.VISIBLE) {
            iv_top.visibility = View.VISIBLE
        }
    }

    private fun hideTopButton() {
        if (iv_top.visibility == View.VISIBLE) {
            // INVISIBLE keeps the button's layout space, unlike GONE.
            iv_top.visibility = View.INVISIBLE
        }
    }

    // Entry point for a full reload. Header requests run first and goods last, so the first page
    // is built with its headers.
    private fun loadIndex() {
        requestBanners()
    }

    private fun requestBanners() {
        RequestExecutor.execute(App.ApiHolder.apiService.getBanners("index"), object : ResponseObserver<List<BannerRet>>(this, false) {
            override fun handleResponse(t: Response<List<BannerRet>>) {
                super.handleResponse(t)

                // A non-zero errcode ends the chain here, so none of the later requests are made.
                if (t.errcode != 0) {
                    ptrLayout?.setError(t.errmsg, t.errcode)
                    return
                }

                // Null or empty data leaves the banner list from an earlier load unchanged.
                if (t.data != null && !(t.data as Collection<*>).isEmpty()) {
                    banner.list = t.data
                }
                requestNavigation()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Any thrown error is shown with code 404, whatever the exception was.
                ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }

        })
    }

    private fun requestNavigation() {
        RequestExecutor.execute(App.ApiHolder.apiService.queryNavigationByCode(""), object : ResponseObserver<List<NavigationRet>>(this, false) {
            override fun handleResponse(t: Response<List<NavigationRet>>) {
                super.handleResponse(t)

                if (t.errcode != 0) {
                    ptrLayout?.setError(t.errmsg, t.errcode)
                    return
                }

                if (t.data != null && !(t.data as Collection<*>).isEmpty()) {
                    navigation.navigation = t.data
                }
                requestCopyWriters()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    // Reads key/value copy-writer pairs that set the active and course images, the adapter
    // background colour and the click url.
    private fun requestCopyWriters() {
        RequestExecutor.execute(App.ApiHolder.apiService.searchByCode("choiceSaveMoney"), object : ResponseObserver<CopyWriterMaps>(this, false) {
            override fun handleResponse(t: Response<CopyWriterMaps>) {
                super.handleResponse(t)
                if (t.errcode != 0) {
                    ptrLayout?.setError(t.errmsg, t.errcode)
                    return
                }

                // These fixed sizes and margins are set on every response, before the keys are
                // read.
                activeImg.height = 101
                activeImg.marginT = 15

                courseImg.height = 101
                courseImg.marginL = 10
                courseImg.marginR = 10

                if ((t.data as CopyWriterMaps).copyWriterMaps != null) {
                    val list = (t.data as CopyWriterMaps).copyWriterMaps

                    for (data in list) {
                        // Entries with a null key are skipped by continue, and keys not listed are
                        // ignored.
                        when (data.key ?: continue) {
                            "save_active_bg" -> {
                                // pageCache.title holds the background colour and
                                // pageCache.description holds the click url. restoreCachedPage
                                // reads them back from the same fields.
                                pageCache.title = data.value
                                adapter.setBgColor(data.value)
                            }
                            "save_active_pic" -> {
                                activeImg.imgUrl = data.value
                            }
                            "save_active_pic_click_url" -> {
                                pageCache.description = data.value
                                adapter.setUrl(data.value)
                            }
                            "save_course_pic" -> {
                                courseImg.imgUrl = data.value
                            }
                            "save_course_pic_click_url" -> {
                                courseImg.appUrl = data.value
                            }
                        }
                    }
                }
                requestRectNavigation()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    private fun requestRectNavigation() {
        RequestExecutor.execute(App.ApiHolder.apiService.queryNavigationByCode("save_active"), object : ResponseObserver<List<NavigationRet>>(this, false) {
            override fun handleResponse(t: Response<List<NavigationRet>>) {
                super.handleResponse(t)

                if (t.errcode != 0) {
                    ptrLayout?.setError(t.errmsg, t.errcode)
                    return
                }

                if (t.data != null && !(t.data as Collection<*>).isEmpty()) {
                    rectNavigation.navigation = t.data
                }
                // The chain ends by fetching the goods page at the current pageIndex without a
                // loading dialog.
                loadGoods(false)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    private fun loadGoods(showLoading: Boolean) {
        // Sends the page index, the selector's type and order, categoryId, filterValue and a page
        // size of 20.
        RequestExecutor.execute(App.ApiHolder.apiService.getGoodses(ptrLayout.pageIndex, layout_type_selector.type, layout_type_selector.order, "", categoryId, filterValue, 20), object : ResponseObserver<GoodsRet>(this, showLoading) {
            override fun handleResponse(t: Response<GoodsRet>) {
                super.handleResponse(t)
                // The result is handled after 100 ms. The isAdded check drops it if the fragment
                // was detached in the meantime.
                Handler().postDelayed({

                    if (!isAdded) {
                        return@postDelayed
                    }
                    // dataLoaded is still set on an error code, so visibility changes do not
                    // request again.
                    if (t.errcode != 0) {
                        ptrLayout?.setError(t.errmsg, t.errcode)
                        dataLoaded = true
                        return@postDelayed
                    }

                    val data = t.data as GoodsRet
                    // Page 1 rebuilds the list in a fixed order: banner, navigation, course image,
                    // active image, rect navigation, the local title image, then the records. With
                    // every header present and 20 records, that gives 26 items. On later pages
                    // itemList is appended to, while only the new records go to setResultData.
                    if (ptrLayout.pageIndex == 1) {
                        itemList.clear()
                        if (this@ChoiceCategoryFragment.banner.list != null && this@ChoiceCategoryFragment.banner.list!!.size > 0) {
                            itemList.add(this@ChoiceCategoryFragment.banner)
                        }
                        if (this@ChoiceCategoryFragment.navigation.navigation != null && navigation.navigation!!.size > 0) {
                            itemList.add(navigation)
                        }
                        if (!TextUtils.isEmpty(courseImg.imgUrl)) {
                            Logger.error("hhh---,imgUrl = ${courseImg.imgUrl}")
                            itemList.add(courseImg)
                        }
                        if (!TextUtils.isEmpty(activeImg.imgUrl)) {
                            itemList.add(activeImg)
                        }
                        if (rectNavigation.navigation != null && rectNavigation.navigation!!.size > 0) {
                            itemList.add(rectNavigation)
                        }

                        // A new local title image is created on each page-1 load.
                        val img = SaveMoneyData.Img()
                        img.isLocalRes = true
                        img.height = 16
                        img.localRes = R.mipmap.choice_of_goods_title3x
                        img.marginT = 30
                        img.marginB = 19
                        itemList.add(img)


                        itemList.addAll(data.records)
                        ptrLayout?.setResultData(itemList, data.total)
                    } else {
                        itemList.addAll(data.records)
                        ptrLayout?.setResultData(data.records, data.total)
                    }

                    layout_type_selector?.setTypeList(typeList)
                    // The cache stores the adapter's displayed data rather than itemList.
                    pageCache.items = ptrLayout.adapter.data as MutableList<MultiItemEntity>
                    pageCache.categoryId = categoryId
                    pageCache.categoryName = filterValue
                    pageCache.types = typeList
                    pageCache.count = data.total
                    // The entry is removed before it is added, so the shared list holds it once.
                    if (CategoryDetailCache.cacheList.contains(pageCache)) {
                        CategoryDetailCache.removeFromCache(pageCache)
                    }
                    CategoryDetailCache.cacheList.add(pageCache)

                    dataLoaded = true
                }, 100)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.info("hhh---,onActivityCreated ")
        initTypeList()
        initViews()
        Logger.error("hhh---,fragmentCacheList = ${CategoryDetailCache.cacheList}")
        // A matching cached page is restored first. The network load runs only when nothing was
        // loaded and no cached entry matches.
        if (isAdded && !dataLoaded && !restoreCachedPage()) {
            loadIndex()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Set before inflating, so a visibility change that arrives afterwards may start loading.
        viewCreated = true
        val view = inflater.inflate(R.layout.fragment_category_detail, container, false)
        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger.info("hhh---,setUserVisibleHint ")
        // Loads lazily when the page becomes visible, but only once its view exists.
        if (isVisibleToUser && viewCreated && !dataLoaded && !restoreCachedPage()) {
            loadIndex()
        }
    }

    override fun onDestroyView() {
        // The listener is removed so it no longer reaches the destroyed views.
        ptrLayout.recyclerView.removeOnScrollListener(scrollListener)
        super.onDestroyView()
        Logger.info("hhh---,onDestroyView")
        viewCreated = false
        // Reset so the next view creation restores from the cache or loads again.
        dataLoaded = false
    }
}
