package com.jaltavo.xiaotemai.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.google.gson.JsonObject
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.WebSchemeRedirect
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.ui.category.EarnMoneyFragment
import com.jaltavo.xiaotemai.ui.category.MineFragment
import com.jaltavo.xiaotemai.ui.category.SaveMoneyFragment
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.PreferenceHelper
import com.jaltavo.xiaotemai.util.UserPrefs
import kotlinx.android.synthetic.main.activity_home.*

/**
 * 首页：底部 生钱 / 省钱 / 我的 三个标签
 */
class HomeUI : ToolbarActivity() {

    // Lazy because the synthetic views exist only after setContentView. The list position is the
    // tab index (0 生钱, 1 省钱, 2 我的), and createTab and the fragment tags rely on that order.
    private val tabs: List<View> by lazy { listOf(tab_earn, tab_save, tab_mine) }
    private var routing: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        hideToolbar()
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
        // With no EXTRA_TAB, the first tab (生钱) is shown.
        selectTab(intent.getIntExtra(EXTRA_TAB, 0))
        routeUri(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see this intent. The tab only changes when the
        // extra is present, so an intent that carries just a link keeps the current tab.
        setIntent(intent)
        if (intent.hasExtra(EXTRA_TAB)) {
            selectTab(intent.getIntExtra(EXTRA_TAB, 0))
        }
        routeUri(intent)
    }

    override fun onResume() {
        super.onResume()
        // onResume runs every time the screen comes back, so the clipboard check and the unread
        // count repeat each time.
        offerClipText()
        loadUnreadCount()
    }

    /** 剪贴板里新复制的文字（每段只提示一次）：订单号提示存入；其他拆淘口令，商品提示购买，只有标题提示搜索 */
    private fun offerClipText() {
        val text = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.coerceToText(this)?.toString()?.trim()
        // The last offered text is kept in preferences, so the same clipboard text is offered only
        // once, even across restarts. It is stored before any request, so a failed lookup is not
        // retried.
        if (text.isNullOrEmpty() || text == PreferenceHelper.getInstance().getStringOrEmpty("clip_text")) return
        PreferenceHelper.getInstance().putString("clip_text", text)
        // Only 18 or more digits count as an order number. For example, an 18-digit string opens
        // the store-order dialog with no network call.
        if (text.matches(Regex("[0-9]{18,}"))) {
            val dialog = DialogFactory.createOrderDialog(this, text)
            dialog.positiveButton!!.setOnClickListener { dialog.dismiss(); StoreOrderUI.launch(this, text) }
            dialog.show()
            return
        }
        RequestExecutor.execute(App.ApiHolder.apiService.cutTaobaoText(text), object : ResponseObserver<JsonObject>(this, false, false) {
            override fun handleResponse(response: Response<JsonObject>) {
                super.handleResponse(response)
                // No data or no title means no dialog. Without goodsId, only the title is offered
                // for search. With it, image, saveMoney and couponPrice must be present too.
                val goods = response.data ?: return
                val title = goods.get("title")?.asString ?: return
                val goodsId = goods.get("goodsId")?.asString
                val dialog = if (goodsId == null) DialogFactory.createClipTitleDialog(this@HomeUI, title)
                else DialogFactory.createShareDialog(this@HomeUI, title, goods.get("image").asString, goods.get("saveMoney").asString, goods.get("couponPrice").asString)
                dialog.positiveButton!!.setOnClickListener {
                    dialog.dismiss()
                    if (goodsId == null) SearchUI.start(this@HomeUI, ArrayList(), title) else GoodsDetailUI.start(this@HomeUI, goodsId)
                }
                dialog.show()
            }
        })
    }

    /** 启动时带来的 xiaotemai:// 链接（推送、广告、登录前要去的页面）交给路由打开 */
    private fun routeUri(intent: Intent) {
        val uri = intent.data ?: return
        // routing is set only while handleUri runs, so a login screen it starts at once can carry
        // the link (see startActivity).
        routing = uri
        WebSchemeRedirect.handleUri(this, uri, intent.extras, true, true, false)
        routing = null
    }

    /** 链接的页面要先登录时，登录页带上这个链接，登录后回到首页再打开它 */
    override fun startActivity(intent: Intent) {
        // Only intents aimed at LoginUI get the link, and only while a link is being routed.
        if (routing != null && intent.component?.className == LoginUI::class.java.name) {
            intent.putExtra("uri", routing.toString())
        }
        super.startActivity(intent)
    }

    /** 未读消息数：省钱 的消息按钮和 我的 的消息入口上的红点 */
    fun loadUnreadCount() {
        // When logged out, no request is made and the badges keep their current state.
        if (!UserPrefs.isLoggedIn()) return
        RequestExecutor.execute(App.ApiHolder.apiService.getUnreadCount(), object : ResponseObserver<String>(this, false, false) {
            override fun handleResponse(response: Response<String>) {
                super.handleResponse(response)
                // Non-numeric data is ignored. A tab that has not been added yet is null after the
                // cast, so its badge call is skipped.
                val count = response.data?.toIntOrNull() ?: return
                (supportFragmentManager.findFragmentByTag(TAB_TAG + 1) as SaveMoneyFragment?)?.updateMsgBadge(count)
                (supportFragmentManager.findFragmentByTag(TAB_TAG + 2) as MineFragment?)?.setUnreadCount(count)
            }
        })
    }

    fun selectTab(index: Int) {
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        val transaction = supportFragmentManager.beginTransaction()
        for (i in tabs.indices) {
            val fragment = supportFragmentManager.findFragmentByTag(TAB_TAG + i)
            if (i == index) {
                if (fragment == null) {
                    // A fragment is created the first time its tab is chosen. After that it is
                    // only hidden or shown, so each tab keeps its state. The tags run from
                    // "home_tab_0" to "home_tab_2".
                    transaction.add(R.id.fl_home_content, createTab(i), TAB_TAG + i)
                } else {
                    transaction.show(fragment)
                }
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
        }
        // commitNow lets the lookups below find a fragment added just now. AllowingStateLoss lets
        // the switch run even after state has been saved.
        transaction.commitNowAllowingStateLoss()
        loadUnreadCount()
        for (i in tabs.indices) {
            val fragment = supportFragmentManager.findFragmentByTag(TAB_TAG + i)
            // The selected fragment gets a visible hint of true and the others false. Fragments
            // without a view are left alone.
            if (fragment?.view != null) {
                fragment.userVisibleHint = i == index
            }
        }
    }

    // Only 0 to 2 reach here, because selectTab adds only the chosen index. Anything other than 0
    // or 1 becomes MineFragment.
    private fun createTab(index: Int): Fragment = when (index) {
        0 -> EarnMoneyFragment()
        1 -> SaveMoneyFragment()
        else -> MineFragment()
    }

    companion object {
        const val EXTRA_TAB = "tab"
        private const val TAB_TAG = "home_tab_"
    }
}
