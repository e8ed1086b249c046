/*
 * A goods search screen that shows hot keywords and a saved search history as tag flows, then
 * switches to a paged result list once a search runs. Every entry point goes through search: the
 * keyboard action, the search button, a tapped tag, or a searchKey extra. search cleans the
 * keyword, moves it to the front of the history, saves up to ten entries as JSON in preferences
 * and calls fetchGoods. fetchGoods reads the page index from ptrLayout and the type and order from
 * the type selector. onCreate must run initData before initViews, because the tag adapters and the
 * selector are built from hotKey, historyList and typeList.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.statusbar.util.StatusBarUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.StatEvent
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.GoodsRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.TypeData
import com.jaltavo.xiaotemai.customview.TypeSelectorLayout
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.adapter.GoodsAdapter
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.KeyboardUtil
import com.jaltavo.xiaotemai.util.PreferenceHelper
import com.umeng.analytics.MobclickAgent
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_search.*
import java.util.LinkedList

class SearchPinDuoDuoUI : ToolbarActivity() {

    /**
     * Keywords from the "hotKey" extra. The first entry is the hint and the fallback term when the
     * input is empty.
     */
    private lateinit var hotKey: ArrayList<String>
    /**
     * History held in memory, most recent first. The history tag adapter wraps this same list, so
     * changes show after notifyDataChanged.
     */
    private lateinit var historyList: ArrayList<String>
    /**
     * Sort options handed to the type selector, filled once in initData and applied again after
     * each successful load.
     */
    private val typeList = ArrayList<TypeData>()
    private lateinit var mAdapter: GoodsAdapter

    /**
     * The current query, which fetchGoods sends with every page request, so loading more pages
     * keeps the last searched term.
     */
    private var keyword = ""

    /**
     * Requests one page of 20 goods with the current keyword. A zero errcode sends the records and
     * total to ptrLayout; any other errcode becomes an error state carrying the server message.
     */
    private fun fetchGoods(refresh: Boolean) {
        val call = App.ApiHolder.apiService.getGoodses(
                ptrLayout.pageIndex,
                layout_type_selector.type,
                layout_type_selector.order,
                keyword,
                "", "2", 20
        )
        RequestExecutor.execute(call, object : ResponseObserver<GoodsRet>(this, refresh) {
            override fun handleResponse(t: Response<GoodsRet>) {
                super.handleResponse(t)
                if (t.errcode != 0) {
                    ptrLayout.setError(t.errmsg, t.errcode)
                } else {
                    t.data.let {
                        it as GoodsRet
                        ptrLayout.setResultData(it.records, it.total)
                    }
                    layout_type_selector.setTypeList(typeList)
                    KeyboardUtil.hideKeyboard(this@SearchPinDuoDuoUI)
                }
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // Every failure in the call is shown as the same error message with code 404,
                // whatever the actual cause.
                ptrLayout.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }
        })
    }

    private fun initData() {
        // Both extras are asserted non-null, so starting this screen without a "hotKey" list
        // throws here; launch always supplies one.
        hotKey = intent.extras!!.getStringArrayList("hotKey")!!
        edittext.hint = if (hotKey.size > 0) hotKey[0] else ""
        historyList = loadHistory()
        if (historyList.size > 0) {
            ll_history_container.visibility = View.VISIBLE
        } else {
            ll_history_container.visibility = View.GONE
        }
        typeList.add(TypeData(true, true, "synthesize")) // 综合排序
        typeList.add(TypeData(false, true, "sale")) // 销量优先
        typeList.add(TypeData(false, false, "price")) // 价格优先
        typeList.add(TypeData(false, true, "ticket")) // 券后价优先
    }

    private fun initViews() {
        // The status bar tint and translucency are applied only on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setColor(this, Color.TRANSPARENT, ll_search_container)
            StatusBarUtil.setTranslucentStatus(this)
        }

        layout_type_selector.setBackgroundColor(resources.getColor(R.color.white))
        layout_type_selector.setTypeList(typeList)

        mAdapter = GoodsAdapter(ArrayList())
        ptrLayout.setAdapter(this, mAdapter)
        // Refresh and load-more both call fetchGoods(false) and neither sets pageIndex here, so
        // the page requested is whatever ptrLayout holds at that moment.
        ptrLayout.setPtrListener(object : PullToRefreshLayout.OnPtrListener {


            override fun onRefresh() {
                fetchGoods(false)
            }

            override fun onLoadMore() {
                fetchGoods(false)
            }
        })
        ptrLayout.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast assumes the list uses a LinearLayoutManager; any other layout manager
                // would throw here.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // The back-to-top button appears once the first visible item position reaches 8.
                // At position 7 it is hidden, at 8 it is shown.
                iv_top.visibility = if (layoutManager.findFirstVisibleItemPosition() >= 8) View.VISIBLE else View.INVISIBLE
            }
        })
        ptrLayout.setEmptyRes(R.mipmap.peitu_wujieguo3x, "没有搜索结果\n换个关键词试试吧~")
        iv_top.setOnClickListener { ptrLayout.recyclerView.scrollToPosition(0) }
        iv_top.visibility = View.INVISIBLE
        // A sort change resets to page 1, passes refresh=true, unlike the other fetches, and
        // scrolls back to the top.
        layout_type_selector.setTypeClickListener(object : TypeSelectorLayout.TypeClickListener {
            override fun onTypeClickListener() {
                ptrLayout.pageIndex = 1
                fetchGoods(true)
                ptrLayout.recyclerView.scrollToPosition(0)
            }

        })

        flow_history.setAdapter(object : TagAdapter<String>(historyList) {
            override fun getCount(): Int {
                // Shows at most 10 tags even if the list is longer. With 12 entries, only the 10
                // most recent appear.
                return if (super.getCount() > 10) {
                    10
                } else {
                    super.getCount()
                }
            }

            override fun getView(parent: FlowLayout, position: Int, s: String): View {
                val tagTextView =
                        LayoutInflater.from(this@SearchPinDuoDuoUI).inflate(R.layout.item_flow, parent, false) as TextView
                tagTextView.text = this.getItem(position)
                return tagTextView
            }
        })
        // The position indexes historyList directly, which lines up because the adapter wraps that
        // same list.
        flow_history.setOnTagClickListener { view, position, _ ->
            search(historyList[position])
            true
        }

        flow_hotspot.setAdapter(object : TagAdapter<String>(hotKey) {
            override fun getView(parent: FlowLayout?, position: Int, s: String): View {
                val tagTextView =
                        LayoutInflater.from(this@SearchPinDuoDuoUI).inflate(R.layout.item_flow, parent, false) as TextView
                tagTextView.text = this.getItem(position)
                return tagTextView
            }
        })

        flow_hotspot.setOnTagClickListener { view, position, parent ->
            search(hotKey[position])
            true
        }
        initSearchInput()
        back.setOnClickListener {
            KeyboardUtil.hideKeyboard(this)
            // The keyboard is hidden first and finish waits 300 ms before running.
            Handler().postDelayed({ finish() }, 300)
        }

        tv_search.setOnClickListener {
            // The selector state is reset before searching. The trimmed input is used, or the
            // first hot keyword when the input is blank.
            layout_type_selector.setState(0, true)
            search(
                    if (edittext.text.toString().trim().isEmpty() && hotKey.size > 0) {
                        hotKey[0]
                    } else {
                        edittext.text.toString().trim()
                    }
            )
        }

        iv_clean_history.setOnClickListener {
            // With no history, a toast is shown and no dialog opens.
            if (historyList.size == 0) {
                ToastUtil.show("暂无需要清空的记录")
                return@setOnClickListener
            }
            val dialog = DialogFactory.createConfirmDialog(
                    this@SearchPinDuoDuoUI, "", "", "", ""
            )
            dialog.show()
            dialog.setPositiveClickListener(View.OnClickListener {
                // The cleared list is saved as well, so the stored JSON becomes an empty array and
                // loadHistory returns an empty list on the next start.
                historyList.clear()
                saveHistory(historyList)
                val adapter = flow_history.adapter
                adapter?.notifyDataChanged()
                dialog.dismiss()
                ll_history_container.visibility = View.GONE
            })
            dialog.setNegativeClickListener(View.OnClickListener { dialog.dismiss() })
        }
    }

    private fun initSearchInput() {
        edittext.imeOptions = EditorInfo.IME_ACTION_SEARCH
        KeyboardUtil.showKeyboard(this)
        // Fires on the IME search action or on a hardware Enter key. For key events only ACTION_UP
        // runs the search; other actions return true so the event is consumed, and the search runs
        // once per press.
        edittext.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (event != null && event.action != KeyEvent.ACTION_UP) {
                    return@setOnEditorActionListener true
                }
                // The input is not trimmed on this path. Empty input falls back to the first hot
                // keyword, or to "" when there is none, and search then shows the empty-content
                // toast.
                search(if (edittext.text.toString().isEmpty()) if (hotKey.size > 0) {
                    hotKey[0]
                } else {
                    ""
                } else {
                    edittext.text.toString()
                })
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        iv_clean.setOnClickListener {
            edittext.setText("")
            iv_clean.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolbar()
        setContentView(R.layout.activity_search)
        initData()
        initViews()
        // An initial search runs only when the caller passed a non-empty searchKey.
        if (!TextUtils.isEmpty(intent.extras!!.getString("searchKey"))) {
            search(intent.extras!!.getString("searchKey")!!)
        }
    }

    fun saveHistory(datalist: ArrayList<String>) {
        if (datalist.size < 0) {
            return
        }
        // Saved as a JSON array under the "pinduoduo_history" key, the same key loadHistory reads.
        val strJson = Gson().toJson(datalist)
        PreferenceHelper.getInstance().putString("pinduoduo_history", strJson)
    }

    /**
     * The emptiness check runs on the raw content, before quotes and spaces are stripped.
     */
    fun search(content: String) {
        keyword = content
        if (!TextUtils.isEmpty(keyword)) {
            // Every single quote and every space is removed. For example, "red shoe's" becomes
            // "redshoes", and that is the term shown, stored and sent.
            keyword = keyword.replace("\'".toRegex(), "")
            keyword = keyword.replace(" ".toRegex(), "")
            edittext.setText(keyword)
            edittext.setSelection(keyword.trim().length) // 将光标移至文字末尾
            Handler().postDelayed({
                KeyboardUtil.hideKeyboard(this@SearchPinDuoDuoUI)
            }, 100)
            // A repeated term moves to the front. For example, [a, b, c] searched with b becomes
            // [b, a, c].
            if (historyList.contains(keyword)) {
                historyList.remove(keyword)
            }
            historyList.add(0, keyword)
            // Only the first 10 entries are saved, but historyList keeps growing in memory for as
            // long as this screen is alive.
            val newList = ArrayList<String>()
            newList.addAll(if (historyList.size > 10) {
                historyList.subList(0, 10)
            } else {
                historyList
            })
            saveHistory(newList)
            val adapter = flow_history.adapter
            adapter?.notifyDataChanged()
            ll_history_container.visibility = View.VISIBLE
            // The keyword panel is replaced by the results panel, and the history container is
            // shown because the list now has at least one entry.
            ll_container.visibility = View.GONE
            ll_result_container.visibility = View.VISIBLE
            fetchGoods(false)
        } else {
            ToastUtil.show("搜索内容不能为空")
        }
    }

    fun loadHistory(): ArrayList<String> {
        val historyList = ArrayList<String>()
        // An empty or missing stored value yields an empty list without parsing.
        val strJson = PreferenceHelper.getInstance().getString("pinduoduo_history", "")
        if (TextUtils.isEmpty(strJson)) {
            return historyList
        }
        // The stored JSON is read as a LinkedList and copied into a new ArrayList in the same
        // order, most recent first.
        val type = object : TypeToken<LinkedList<String>>() {}.type
        val savedList = Gson().fromJson<LinkedList<String>>(strJson, type) as LinkedList<String>
        for (item in savedList) {
            historyList.add(item)
        }
        return historyList
    }

    companion object {
        /**
         * Logs an analytics event on every launch, then passes hotKey and searchKey as extras. The
         * default empty searchKey means no initial search.
         */
        fun launch(context: Context, hotKey: ArrayList<String>, searchKey: String = "") {
            MobclickAgent.onEvent(context, StatEvent.savemoney_search_click.eventId)
            val bundle = Bundle()
            bundle.putStringArrayList("hotKey", hotKey)
            bundle.putString("searchKey", searchKey)
            ActivityNavigator.startActivity(context, SearchPinDuoDuoUI::class.java, false, bundle)
        }
    }
}
