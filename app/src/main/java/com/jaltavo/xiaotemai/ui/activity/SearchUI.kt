/*
 * An activity for running goods searches, which only opens through the companion start() for a
 * logged-in user. It shows hot-keyword tags and saved history tags, and a suggestion list that
 * fills while the user types. Each search goes through search(), which cleans the keyword, records
 * it in the history and hands it to SearchWebUI. It also hosts a paged goods list: requestGoods()
 * loads pages from the current keyword and the TypeSelectorLayout's type and order into the
 * PullToRefreshLayout. onCreate must run initData before initViews, because the tag adapters wrap
 * hotKeys and historyList.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.statusbar.util.StatusBarUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.StatEvent
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.GoodsRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.TypeData
import com.jaltavo.xiaotemai.customview.TypeSelectorLayout
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.ui.adapter.GoodsAdapter
import com.jaltavo.xiaotemai.ui.adapter.SearchResultAdapter
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.KeyboardUtil
import com.jaltavo.xiaotemai.util.PreferenceHelper
import com.jaltavo.xiaotemai.util.UserPrefs
import com.umeng.analytics.MobclickAgent
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import java.util.LinkedList

class SearchUI : ToolbarActivity() {
	/**
	 * Hot keywords from the "hotKey" extra; the first entry serves as the input hint and as the
	 * fallback when the user searches with empty text.
	 */
	private lateinit var hotKeys: ArrayList<String>
	/**
	 * Search history, newest first, stored as a JSON array under the "history" preference key.
	 */
	private lateinit var historyList: ArrayList<String>
	private lateinit var autoAdapter: SearchResultAdapter
	private lateinit var resultAdapter: GoodsAdapter
	/**
	 * Sort options given to the type selector; filled once in initData and set on the selector
	 * again after every successful goods load.
	 */
	private val typeDataList = ArrayList<TypeData>()
	/**
	 * Keyword from the last search() call, after quotes and spaces are stripped; requestGoods
	 * sends it with every page request.
	 */
	private var keyword = ""

	/**
	 * Requests one page of goods using the PullToRefreshLayout's current pageIndex and the
	 * selector's type and order; showLoading is passed to ResponseObserver.
	 */
	private fun requestGoods(showLoading: Boolean) {
		val ptrLayout = findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!
		val typeSelector = findViewById<TypeSelectorLayout>(R.id.layout_type_selector)!!
		val observable = App.ApiHolder.apiService.getGoodses(
				ptrLayout.pageIndex,
				typeSelector.type,
				typeSelector.order,
				keyword, "", "1", 20)

		RequestExecutor.execute(observable, object : ResponseObserver<GoodsRet>(this, showLoading) {
			override fun handleResponse(data: Response<GoodsRet>) {
				super.handleResponse(data)
				// A nonzero errcode shows the server message and code in the list's error view,
				// and no data is applied.
				if (data.errcode != 0) {
					findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.setError(data.errmsg, data.errcode)
					return
				}
				val retData = data.data as GoodsRet

				// On success the records and total go to the refresh layout, the type list is set
				// again and the keyboard is hidden.
				findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.setResultData(retData.records, retData.total)
				findViewById<TypeSelectorLayout>(R.id.layout_type_selector)!!.setTypeList(typeDataList)
				KeyboardUtil.hideKeyboard(this@SearchUI)
			}

			// onNext forwards to handleResponse, so each emitted response takes the errcode check
			// above.
			override fun onNext(data: Response<GoodsRet>) = handleResponse(data)
			// On a transport failure, a fixed no-network message is shown with code 404.
			override fun onError(errorMsg: Throwable) {
				super.onError(errorMsg)
				findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
			}
		})
	}

	private fun initData() {
		// Both !! operators throw if the extras or "hotKey" are absent; start() always puts this
		// key, so launching through it meets the precondition.
		hotKeys = intent.extras!!.getStringArrayList("hotKey")!!
		val hint = if (hotKeys.size > 0) hotKeys[0] else "搜索"
		findViewById<EditText>(R.id.edittext)!!.setHint(hint)
		// The history container is shown only when at least one saved entry exists.
		historyList = loadHistory()
		if (historyList.size > 0) {
			findViewById<LinearLayout>(R.id.ll_history_container)!!.visibility = View.VISIBLE
		} else {
			findViewById<LinearLayout>(R.id.ll_history_container)!!.visibility = View.GONE

		}
		// Four sort entries in a fixed order; only the first has its first flag set.
		typeDataList.add(TypeData(true, true, "synthesize"))
		typeDataList.add(TypeData(false, true, "sale"))
		typeDataList.add(TypeData(false, false, "price"))
		typeDataList.add(TypeData(false, true, "ticket"))
	}

	private fun initViews() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setColor(this, Color.TRANSPARENT, findViewById<LinearLayout>(R.id.ll_search_container)!!)
			StatusBarUtil.setTranslucentStatus(this)
		}

		findViewById<TypeSelectorLayout>(R.id.layout_type_selector)!!.setTypeList(typeDataList)
		resultAdapter = GoodsAdapter(ArrayList())
		// Pull-to-refresh and load-more both call requestGoods without a loading dialog and rely
		// on whatever pageIndex the layout holds at that moment.
		findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.setAdapter(this, resultAdapter)
		findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.setPtrListener(object : PullToRefreshLayout.OnPtrListener {
			override fun onRefresh() {
				requestGoods(false)
			}

			override fun onLoadMore() {
				requestGoods(false)
			}
		})
		findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
				val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
				// The back-to-top button appears once the first visible row is at position 8 or
				// later, e.g. after scrolling past eight goods; otherwise it stays invisible but
				// keeps its space.
				if (firstVisibleItemPosition >= 8) {
					findViewById<ImageView>(R.id.iv_top)!!.visibility = View.VISIBLE
				} else {
					findViewById<ImageView>(R.id.iv_top)!!.visibility = View.INVISIBLE
				}
			}
		})
		findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.setEmptyRes(R.mipmap.peitu_wujieguo3x, "没有搜索结果\n换个关键词试试吧~")
		findViewById<ImageView>(R.id.iv_top)!!.setOnClickListener(
				object : View.OnClickListener {
					override fun onClick(v: View?) {
						findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!.recyclerView.scrollToPosition(0)
					}
				})
		findViewById<ImageView>(R.id.iv_top)!!.visibility = View.INVISIBLE

		// Changing the sort resets paging to page 1, reloads with a loading dialog and jumps the
		// list back to the top.
		findViewById<TypeSelectorLayout>(R.id.layout_type_selector)!!.setTypeClickListener(object : TypeSelectorLayout.TypeClickListener {
			override fun onTypeClickListener() {
				val pullToRefreshLayout = findViewById<PullToRefreshLayout>(R.id.ptrLayout)!!
				pullToRefreshLayout.pageIndex = 1
				requestGoods(true)
				pullToRefreshLayout.recyclerView.scrollToPosition(0)
			}
		})

		findViewById<TagFlowLayout>(R.id.flow_history)!!.adapter = object : TagAdapter<String>(historyList) {
			// Shows at most 10 history tags even if the in-memory list holds more; e.g. 12 entries
			// display as the first 10.
			override fun getCount(): Int {
				if (super.getCount() > 10) {
					return 10
				}
				return super.getCount()
			}

			override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
				val tv = LayoutInflater.from(this@SearchUI).inflate(R.layout.item_flow, parent, false) as TextView
				tv.text = this.getItem(position)
				return tv
			}
		}

		findViewById<TagFlowLayout>(R.id.flow_history)!!.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
			override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
				// A history tag tap searches that entry, which moves it to the front of the
				// history.
				search(historyList[position])
				return true
			}
		})

		findViewById<TagFlowLayout>(R.id.flow_hotspot)!!.adapter = object : TagAdapter<String>(hotKeys) {
			override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
				val tv = LayoutInflater.from(this@SearchUI).inflate(R.layout.item_flow, parent, false) as TextView
				tv.text = this.getItem(position)
				return tv
			}
		}

		findViewById<TagFlowLayout>(R.id.flow_hotspot)!!.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
			override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
				search(hotKeys[position])
				return true
			}
		})
		initAutoList()
		initSearchInput()
		findViewById<ImageView>(R.id.back)!!.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				KeyboardUtil.hideKeyboard(this@SearchUI)
				// The keyboard is hidden first and finish() runs 300 ms later; finish() is
				// overridden below and may only close the suggestion list.
				android.os.Handler().postDelayed({
					finish()
				}, 300L)
			}
		})

		findViewById<TextView>(R.id.tv_search)!!.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// Calls setState(0, true) on the type selector before the search.
				findViewById<TypeSelectorLayout>(R.id.layout_type_selector)!!.setState(0, true)
				// Trimmed empty input falls back to the first hot keyword; with no hot keywords
				// the empty string reaches search(), which shows a toast.
				val key = if (findViewById<EditText>(R.id.edittext)!!.text.toString().trim().isEmpty() && hotKeys.size > 0) {
					hotKeys[0]
				} else {
					findViewById<EditText>(R.id.edittext)!!.text.toString().trim()
				}
				search(key)
			}
		})
		findViewById<ImageView>(R.id.iv_clean_history)!!.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// With no history, a toast is shown and no dialog opens.
				if (historyList.size == 0) {
					ToastUtil.show("暂无需要清空的记录")
					return
				}
				val dialog = DialogFactory.createConfirmDialog(this@SearchUI, "确定清空搜索记录？", "", "确定", "取消")
				dialog.show()
				dialog.setPositiveClickListener(object : View.OnClickListener {
					override fun onClick(v: View?) {
						// Confirming clears the list, saves the empty list, refreshes the tag view
						// and hides the history section.
						historyList.clear()
						saveHistory(historyList)
						val baseAdapter = findViewById<TagFlowLayout>(R.id.flow_history)!!.adapter
						if (baseAdapter != null) {
							baseAdapter.notifyDataChanged()
						}
						dialog.dismiss()
						findViewById<LinearLayout>(R.id.ll_history_container)!!.visibility = View.GONE
					}
				})
				dialog.setNegativeClickListener(View.OnClickListener { dialog.dismiss() })
			}
		})
	}

	// 搜索输入框监听
	private fun initSearchInput() {
		// The keyboard's action key is set to Search, so onEditorAction below receives
		// IME_ACTION_SEARCH.
		findViewById<EditText>(R.id.edittext)!!.imeOptions = EditorInfo.IME_ACTION_SEARCH
		KeyboardUtil.showKeyboard(this)
		findViewById<EditText>(R.id.edittext)!!.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

			}

			// Each text change fires a suggestion request for the whole current text; the clear
			// button and suggestion list are visible only while the text is non-empty.
			override fun afterTextChanged(s: Editable?) {
				if ((s?.toString() ?: "").length > 0) {
					findViewById<ImageView>(R.id.iv_clean)!!.visibility = View.VISIBLE
				} else {
					findViewById<ImageView>(R.id.iv_clean)!!.visibility = View.GONE
				}
				RequestExecutor.execute(App.ApiHolder.apiService.searchGoodsByKeyword(s?.toString() ?: ""), object : ResponseObserver<ArrayList<String>>(this@SearchUI, false) {
					override fun handleResponse(data: Response<ArrayList<String>>) {
						super.handleResponse(data)
						// Suggestions are replaced only for a zero errcode and a non-empty result,
						// so an empty reply leaves the previous suggestions in place.
						if (data.errcode == 0 && (data.data as ArrayList<*>).size > 0) {
							autoAdapter.setData(data.data as List<String>, s?.toString() ?: "")
						}
					}

					override fun onNext(data: Response<ArrayList<String>>) = this.handleResponse(data)
				})
				if ((s?.length ?: 0) > 0) {
					findViewById<ListView>(R.id.auto_list)!!.visibility = View.VISIBLE
				} else {
					findViewById<ListView>(R.id.auto_list)!!.visibility = View.GONE
				}
			}
		})

		findViewById<EditText>(R.id.edittext)!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
				// Searches on the IME search action or the Enter key; for key events only
				// ACTION_UP searches, while other actions are consumed so one press searches once.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (event != null && event.action != KeyEvent.ACTION_UP)
						return true
					// Empty text falls back to the first hot keyword or to ""; the text is passed
					// untrimmed, and search() itself strips spaces.
					search(if (findViewById<EditText>(R.id.edittext)!!.text.toString().length == 0) if (hotKeys.size > 0) hotKeys[0] else "" else findViewById<EditText>(R.id.edittext)!!.text.toString())
					return true
				}
				return false
			}

		})
		findViewById<ImageView>(R.id.iv_clean)!!.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// Clearing the text also triggers afterTextChanged, which hides the suggestion
				// list.
				findViewById<EditText>(R.id.edittext)!!.setText("")
				findViewById<ImageView>(R.id.iv_clean)!!.visibility = View.GONE
			}
		})
	}

	private fun initAutoList() {
		autoAdapter = SearchResultAdapter(this, ArrayList())
		findViewById<ListView>(R.id.auto_list)!!.adapter = autoAdapter
		findViewById<ListView>(R.id.auto_list)!!.onItemClickListener = object : AdapterView.OnItemClickListener {
			override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				// Tapping a suggestion searches the entry the adapter holds at that position.
				search(autoAdapter.getEntry(position))
			}
		}
		findViewById<ListView>(R.id.auto_list)!!.setOnScrollListener(object : AbsListView.OnScrollListener {
			override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
				// Any scroll state change on the suggestion list hides the keyboard.
				KeyboardUtil.hideKeyboard(this@SearchUI)
			}

			override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
		})
	}

	/**
	 * Serialises the given list with Gson and overwrites the "history" preference, so the caller
	 * decides how many entries persist.
	 */
	fun saveHistory(datalist: ArrayList<String>) {
		if (datalist.size < 0) {
			return
		}
		val gson = Gson()
		val strJson = gson.toJson(datalist)
		PreferenceHelper.getInstance().putString("history", strJson)
	}

	// 执行搜索并记录搜索历史
	fun search(content: String) {
		// For example, "a b'c" becomes the keyword "abc".
		keyword = content
		if (!TextUtils.isEmpty(keyword)) {
			keyword = keyword.replace("'".toRegex(), "")
			keyword = keyword.replace(" ".toRegex(), "")
			// Setting the text fires afterTextChanged, which requests suggestions for the cleaned
			// keyword and shows the suggestion list.
			findViewById<EditText>(R.id.edittext)!!.setText(keyword)
			findViewById<EditText>(R.id.edittext)!!.setSelection(keyword.trim().length)
			android.os.Handler().postDelayed({
				KeyboardUtil.hideKeyboard(this)
			}, 100L)
			// Moves a repeated keyword to the front instead of duplicating it, e.g. [x, y, abc]
			// becomes [abc, x, y] after searching "abc".
			if (historyList.contains(keyword)) {
				historyList.remove(keyword)
			}
			historyList.add(0, keyword)
			val list = ArrayList<String>()
			// Only the first 10 entries are saved; the in-memory historyList is not trimmed.
			list.addAll(if (historyList.size > 10) historyList.subList(0, 10) else historyList)
			saveHistory(list)
			findViewById<TagFlowLayout>(R.id.flow_history)!!.adapter?.notifyDataChanged()
			findViewById<LinearLayout>(R.id.ll_history_container)!!.visibility = View.VISIBLE
			findViewById<ListView>(R.id.auto_list)!!.visibility = View.VISIBLE
			findViewById<LinearLayout>(R.id.ll_container)!!.visibility = View.VISIBLE
			findViewById<LinearLayout>(R.id.ll_result_container)!!.visibility = View.GONE
			// SearchWebUI receives the original content argument, not the stripped keyword.
			SearchWebUI.Companion.search(this@SearchUI, content)
		} else {
			ToastUtil.show("搜索内容不能为空")
		}
	}

	/**
	 * When the suggestion list is visible, the first finish() call only hides it, and a second
	 * call closes the activity.
	 */
	override fun finish() {
		if (findViewById<ListView>(R.id.auto_list)!!.visibility == View.VISIBLE) {
			findViewById<ListView>(R.id.auto_list)!!.visibility = View.GONE
		} else {
			super.finish()
		}
	}

	/**
	 * Returns an empty list when nothing is stored; otherwise Gson parses the JSON as a LinkedList
	 * and its entries are copied into a new ArrayList in stored order.
	 */
	fun loadHistory(): ArrayList<String> {
		val list = ArrayList<String>()
		val strJson = PreferenceHelper.getInstance().getString("history", "")
		if (TextUtils.isEmpty(strJson)) {
			return list
		}
		val gson = Gson()
		val type = object : TypeToken<LinkedList<String>>() {

		}.type
		val savedList = gson.fromJson<LinkedList<String>>(strJson, type)
		val history = ArrayList<String>()
		for (item in savedList) {
			history.add(item)
		}
		return history
	}

	/**
	 * setContentView must come before initData and initViews, which both look up views; a
	 * non-empty "searchKey" extra starts a search right away.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		hideToolbar()
		setContentView(R.layout.activity_search)
		initData()
		initViews()
		if (!TextUtils.isEmpty(intent.extras!!.getString("searchKey"))) {
			search(intent.extras!!.getString("searchKey")!!)
		}
	}

	companion object {
		/**
		 * A user who is not logged in is sent to the login screen, and the search screen is not
		 * opened; otherwise an analytics event is logged and both extras are put in the bundle.
		 */
		fun start(context: Context, hotKey: ArrayList<String>, searchKey: String = "") {
			if (!UserPrefs.isLoggedIn()) {
				LoginUI.launcher.start(context, "", false)
				return
			}
			MobclickAgent.onEvent(context, StatEvent.savemoney_search_click.eventId)
			val bundle = Bundle()
			bundle.putStringArrayList("hotKey", hotKey)
			bundle.putString("searchKey", searchKey)
			ActivityNavigator.startActivity(context, SearchUI::class.java, false, bundle)
		}
	}
}
