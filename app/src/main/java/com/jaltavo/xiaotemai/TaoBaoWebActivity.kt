/*
 * Hosts a web page inside an activity, injects jQuery and a page script into cart and order-list
 * pages, and turns the script's callbacks into a horizontal strip of goods below the page. Page
 * script calls JsBridge.onClickCb, which hands JSON to updateCartData. That method merges or
 * removes items in the goods list shown by CartAdapter, and shows or hides the strip by resizing
 * rl_container against containerHeight. Tapping an item asks the server whether it can be saved,
 * caches the answer per item href in AppGlobals and moves the item to the front. Some link
 * prefixes go to TaobaoManager instead of the WebView, and others start its login before
 * reloading.
 */
package com.jaltavo.xiaotemai

import android.graphics.PixelFormat
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.GoodData
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.AppGlobals
import com.jaltavo.xiaotemai.util.DisplayUtil
import com.jaltavo.xiaotemai.util.Logger
import com.jaltavo.xiaotemai.util.StringUtil
import com.jaltavo.xiaotemai.util.TaobaoManager
import com.jaltavo.xiaotemai.util.UserPrefs
import kotlinx.android.synthetic.main.taobao_web_activity.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Expects the extras "url" and "themeRes" that start puts in the bundle; onCreate reads them with
 * !!, so an intent without extras ends in an exception.
 */
class TaoBaoWebActivity : ToolbarActivity() {

    /**
     * 淘宝web页面
     */

    private var url: String? = null
    //购物车初始高度
    private var containerHeight = 0
    /**
     * Items currently in the strip, newest first; hideCartList replaces this list, while
     * updateCartData and the item click handler change it in place.
     */
    private var goods = ArrayList<GoodData>()
    /**
     * Built once around the initial goods list; because hideCartList swaps goods for a new list,
     * every change is followed by setNewData or notifyDataSetChanged so the adapter shows the
     * current contents.
     */
    private val cartAdapter = CartAdapter(goods)

    companion object {
        // Only a logged-in user reaches the page; otherwise the login screen opens and this
        // activity is not started. The bundle keys must match the ones onCreate reads.
        fun start(context: ToolbarActivity, url: String, themeRes: Int) {
            if (!UserPrefs.isLoggedIn()) {
                LoginUI.launcher.start(context, "", false)
                return
            }
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putInt("themeRes", themeRes)
            ActivityNavigator.startActivity(context, TaoBaoWebActivity::class.java, false, bundle)
        }
    }

    override fun onBackPressed() {
        // Back steps through the WebView history first and clears the title, which onPageFinished
        // sets again for the previous page; the activity closes only when there is no history
        // left.
        if (wvWeb.canGoBack()) {
            setToolbarTitle("")
            wvWeb.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.taobao_web_activity)
        setToolbarColor(intent.extras!!.getInt("themeRes"))
        url = intent.extras!!.getString("url") ?: ""
        // Refresh reloads at once, sets the bar to 1 so it shows before the first progress
        // callback and empties the strip. It then runs the login flow, reloading a second time if
        // binding succeeds.
        setRefreshImage(R.mipmap.icon_shuaxin3x, View.OnClickListener {
            wvWeb.reload()
            webLoading.visibility = View.VISIBLE
            webLoading.progress = 1
            hideCartList()
            TaobaoManager(this).login(object : TaobaoManager.TaobaoListener{
                override fun onBindSuccess() {
                    wvWeb.reload()
                }
                override fun onCodeSent() {
                }
            }, false, true)
        })
        initWebView()
        setCloseButton(R.mipmap.close, View.OnClickListener { finish() })
        setToolbarTitle("淘宝")
        // Any tap on the guide overlay dismisses it with a fade.
        rlGuideContainer.setOnClickListener {
            rlGuideContainer.visibility = View.GONE
            rlGuideContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out_300))
        }
    }

    /**
     * 初始化webview
     */
    private fun initWebView() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        // A null or empty url leaves nothing to show, so the activity closes before any WebView
        // setup.
        if (StringUtil.nullToEmpty(url) == "") {
            Logger.debug("空url")
            finish()
            return
        }
        // The height is read in a posted runnable because the view is not laid out yet during
        // onCreate; containerHeight is the full height that the strip resizing subtracts from and
        // later restores.
        rl_container.post {
            containerHeight = rl_container.height
        }
        // Exposes JsBridge to page script under the name xiaotemai; JavaScript is enabled below so
        // that the injected code and the bridge can run at all.
        wvWeb.addJavascriptInterface(JsBridge(), "xiaotemai")
        val settings = wvWeb.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true

        rv_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_list.adapter = cartAdapter

        val webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                Logger.info("hhh---,onPageFinished ：$url")
                // Titles containing the listed marker or a raw address are replaced by a fixed
                // label; a null title gives an empty one.
                setToolbarTitle(when {
                    view.title?.contains("爱淘宝") == true || view.title?.contains("http") == true -> "淘宝"
                    else -> view.title ?: ""
                })
                //注入jq js;为js注入jq类
                fun jqueryScript() = "var s = document.createElement('script');" + "s.innerHTML = ${loadJqueryJs()}" + ";" + "document.getElementsByTagName('body')[0].appendChild(s);"
                // The jQuery asset text goes into an inline script tag appended to body. The page
                // script is evaluated only in the callback, after that first evaluation returns,
                // so jQuery is already defined when it runs. Cart and order-list pages get both
                // scripts, the listed detail and click prefixes keep the strip as it is, and any
                // other page empties and hides it.
                when {
                    url.contains("cart.html") -> {
                        view.evaluateJavascript(jqueryScript(), object : ValueCallback<String> {
                            override fun onReceiveValue(value: String?) {
                                view.evaluateJavascript(loadTaobaoJs(), ValueCallback<String> { })
                            }
                        })
                    }
                    url.contains("olist.html") -> {
                        view.evaluateJavascript(jqueryScript()) {
                            view.evaluateJavascript(loadTaobaoJs(), null)
                        }
                    }
                    url.startsWith("https://mclick.simba.taobao.com")
                            || url.startsWith("https://uland.taobao.com/coupon/edetail")
                            || url.startsWith("https://h5.m.taobao.com/awp/core/detail.htm")
                            || url.startsWith("https://detail.m.tmall.com")
                            || url.startsWith("https://ju.taobao.com")
                            || url.startsWith("https://click.mz.simba.taobao.com")
                    -> {
                    }
                    else -> {
                        hideCartList()
                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Logger.info("hhh---,shouldOverrideUrlLoading $url")
                //判断是支持打开？打开，否则拦截;
                when {
                    // Addresses in the first prefix group are opened through
                    // TaobaoManager.openUrl, and returning true stops the WebView from loading
                    // them. The second group starts the login flow and reloads the address once
                    // binding succeeds. That branch does not return, so super still lets the
                    // WebView load the address right away.
                    url?.startsWith("https://mclick.simba.taobao.com") == true
                            || url?.startsWith("https://uland.taobao.com/coupon/edetail") == true
                            || url?.startsWith("https://h5.m.taobao.com/awp/core/detail.htm") == true
                            || url?.startsWith("https://detail.m.tmall.com") == true
                            || url?.startsWith("https://click.mz.simba.taobao.com") == true
                    -> {
                        TaobaoManager(this@TaoBaoWebActivity).openUrl(url!!, null, null, null)
                        return true
                    }
                    url?.startsWith("https://h5.m.taobao.com/mlapp") == true
                            || url?.startsWith("https://login.m.taobao.com") == true
                            || url?.startsWith("https://h5.m.taobao.com/mlapp/olist") == true
                            || url?.startsWith("https://h5.m.taobao.com/fav") == true
                    -> {
                        TaobaoManager(this@TaoBaoWebActivity).login(object : TaobaoManager.TaobaoListener {
                            override fun onBindSuccess() {
                                view?.loadUrl(url!!)
                            }

                            override fun onCodeSent() {
                            }
                        }, false, true)
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        val webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar is shown only for progress 1 through 99: 0 and 100 both hide it, so a
                // finished load at 100 removes it, and 50 shows it half full.
                if (1 > newProgress || 99 < newProgress) {
                    webLoading.visibility = View.GONE// 加载完网页进度条消失
                } else {
                    webLoading.visibility = View.VISIBLE// 开始加载网页时显示进度条
                    webLoading.progress = newProgress//设置进度值
                }
            }
        }

        wvWeb.webViewClient = webViewClient
        wvWeb.webChromeClient = webChromeClient
        // url is non-null here because the empty check above has passed.
        wvWeb.loadUrl(url!!)

        // If the starting address is in the login group, the same login-then-reload flow used in
        // shouldOverrideUrlLoading runs alongside the first load.
        when {
            url?.startsWith("https://h5.m.taobao.com/mlapp") == true
                    || url?.startsWith("https://login.m.taobao.com") == true
                    || url?.startsWith("https://h5.m.taobao.com/mlapp/olist") == true
                    || url?.startsWith("https://h5.m.taobao.com/fav") == true
            -> TaobaoManager(this).login(object : TaobaoManager.TaobaoListener {
                override fun onBindSuccess() {
                    wvWeb.loadUrl(url!!)
                }

                override fun onCodeSent() {
                }
            }, false, true)
        }
    }

    /**
     * 读取assets中的jq_min.js
     */
    private fun loadJqueryJs(): String {
        // Reads the whole asset in 1 KB chunks until read returns -1. On IOException only the
        // stack trace is printed and the empty string is returned.
        var getJsStr = ""
        try {
            val input: InputStream = assets.open("jq_min.js")
            val buffer = ByteArray(1024)
            val baos = ByteArrayOutputStream()
            var len = 0
            while (input.read(buffer).also { len = it } > 0) {
                baos.write(buffer, 0, len)
            }
            // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
            getJsStr = baos.toString()
            input.close()
            baos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Logger.info("hhh---,getJsStr = $getJsStr")
        return getJsStr
    }

    /**
     * 读取淘宝注入js，本地文件存在时优先使用
     */
    private fun loadTaobaoJs(): String {
        var getJsStr = ""
        try {
            // A file at AppGlobals.instance.jsPath takes precedence over the bundled asset, and
            // its existence is checked again on every injection.
            val input: InputStream = if (File(AppGlobals.instance.jsPath).exists()) {
                Logger.info("hhh---,js exists = true")
                FileInputStream(File(AppGlobals.instance.jsPath))
            } else {
                assets.open("android_taobao.js")
            }
            val buffer = ByteArray(1024)
            val baos = ByteArrayOutputStream()
            var len = 0
            while (input.read(buffer).also { len = it } > 0) {
                baos.write(buffer, 0, len)
            }
            getJsStr = baos.toString()
            input.close()
            baos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Logger.info("hhh---,getJsStr = $getJsStr")
        return getJsStr
    }

    /**
     * 隐藏购物车列表
     */
    private fun hideCartList() {
        // Empties the strip's data first. The resize runs only while the strip is showing, so
        // repeated calls do not replay the slide-out animation.
        goods = ArrayList()
        cartAdapter.setNewData(goods)
        if (rv_list.visibility != View.GONE) {
            rv_list.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out))
            rv_list.visibility = View.GONE
            // Setting the strip height to 0 and the container back to containerHeight undoes the
            // split made in updateCartData.
            rv_list.layoutParams.height = 0
            rl_container.layoutParams.height = containerHeight
        }
    }

    /**
     * 更新购物车列表
     */
    private fun updateCartData(src: String?, isAdd: Boolean) {
        // Parsing runs on the calling thread, which for JsBridge is not the main thread. The
        // tempData snapshot is applied to goods inside a post, so all list and view changes happen
        // on the main thread.
        val data = Gson().fromJson<ArrayList<GoodData>>(src, object : TypeToken<ArrayList<GoodData>>() {}.type)
        val tempData = data.toList()
        rl_container.post {
            // Adding skips items that goods already contains, by GoodData equality, and puts the
            // rest at the front in their given order; for example, goods [A,B] plus payload [C,A]
            // becomes [C,A,B].
            if (isAdd) {
                val list = ArrayList<GoodData>()
                tempData.forEach {
                    if (!goods.contains(it)) {
                        list.add(it)
                    }
                }
                goods.addAll(0, list)
            } else {
                // Removing drops every goods element equal to one in the payload; payload items
                // not in goods are ignored.
                goods.removeAll(tempData)
            }
            cartAdapter.setNewData(goods)
            if (isAdd) {
                // Scrolls so that the newly added items at the front are visible.
                rv_list.smoothScrollToPosition(0)
            }
            // The strip takes dpToPx(70) pixels and the container loses the same amount. For
            // example, with containerHeight 1600 and dpToPx(70) returning 210, the container
            // becomes 1390. The visibility checks keep the animations from replaying on every
            // callback.
            if (goods.size > 0) {
                if (rv_list.visibility != View.VISIBLE) {
                    rv_list.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in))
                    rv_list.visibility = View.VISIBLE
                    rv_list.layoutParams.height = DisplayUtil.getInstance(this).dpToPx(70)
                    rl_container.layoutParams.height = containerHeight - DisplayUtil.getInstance(this).dpToPx(70)
                }
            } else {
                if (rv_list.visibility != View.GONE) {
                    rv_list.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out))
                    rv_list.visibility = View.GONE
                    rv_list.layoutParams.height = 0
                    rl_container.layoutParams.height = containerHeight
                }
            }

            // The first guide shows once, on the first cart callback after its flag is set,
            // whether that callback added or removed items; the flag is cleared right away.
            if (UserPrefs.isTaobaoShopGuide1() == true) {
                rlGuideContainer.visibility = View.VISIBLE
                rlGuideContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in_300))
                ivGuide.setImageResource(R.mipmap.dianjicunru3x)
                UserPrefs.setTaobaoShopGuide1(false)
            }

        }
    }

    /**
     * 销毁webview
     */
    private fun destroyWebView() {
        // Stops loading, turns off JavaScript and swaps in a plain WebViewClient, so this
        // activity's page and progress handlers receive no more callbacks. It then destroys the
        // view and removes it from its parent.
        if (wvWeb != null) {
            wvWeb.stopLoading()
            wvWeb.clearView()
            wvWeb.settings.javaScriptEnabled = false
            wvWeb.webChromeClient = null
            wvWeb.webViewClient = WebViewClient()
            wvWeb.removeAllViews()
            wvWeb.destroy()
            val parent = wvWeb.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(wvWeb)
            }
        }
    }

    /**
     * 移动列表item
     */
    fun <T> moveItem(list: MutableList<T>?, from: Int, to: Int) {
        // Moves the element at from to position to and shifts the elements in between by one. For
        // example, [a,b,c,d] with from 0 and to 2 gives [b,c,a,d], and from 3 and to 0 gives
        // [d,a,b,c]. Equal indices leave the list unchanged, and out-of-range indices throw from
        // the list access.
        if (list == null) throw IllegalStateException("The list can not be empty...")
        val temp = list[from]
        if (from < to) {
            for (i in from until to) {
                list[i] = list[i + 1]
            }
            list[to] = temp
        }
        if (from > to) {
            for (i in from downTo to + 1) {
                list[i] = list[i - 1]
            }
            list[to] = temp
        }
    }

    override fun onDestroy() {
        // WebView teardown runs before super.onDestroy.
        destroyWebView()
        super.onDestroy()
        System.gc()
        Logger.info("hhh---,onDestroy")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Applies the same history-first back handling as onBackPressed at the key event and
        // consumes the event when the WebView can go back.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvWeb.canGoBack()) {
            setToolbarTitle("")
            wvWeb.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Binds each GoodData to an image and a status tag whose text and colors come from
     * AppGlobals.instance.cache, keyed by item href. A cached 1 gives the yellow style, any other
     * cached value gives the gray style, and no entry gives the black style.
     */
    private inner class CartAdapter(tempData: List<GoodData>) : BaseQuickAdapter<GoodData, BaseViewHolder>(R.layout.item_goods_cart, tempData) {
        override fun convert(helper: BaseViewHolder, item: GoodData) {
            helper.getView<SimpleDraweeView>(R.id.sdv).setImageURI(item.img)
            Logger.info("hhh---,img = ${item.img}")

            if (AppGlobals.instance.cache.containsKey(item.href)) {
                if (AppGlobals.instance.cache.getValue(item.href).toInt() == 1) {
                    helper.getView<TextView>(R.id.tv_status).text = "可存入"
                    helper.getView<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.yellow_top_circle)
                    helper.getView<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.red_ff5944))
                } else {
                    helper.getView<TextView>(R.id.tv_status).text = "不可存入"
                    helper.getView<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.gray_top_circle)
                    helper.getView<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.white))
                }
            } else {
                helper.getView<TextView>(R.id.tv_status).text = "点击存入"
                helper.getView<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.black_top_circle)
                helper.getView<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.white))
            }
            // A tap hides the guide and asks the server whether this href and title can be saved;
            // the answer is cached so that later binds show it.
            helper.itemView.setOnClickListener {
                rlGuideContainer.visibility = View.GONE
                RequestExecutor.execute(App.ApiHolder.apiService.canSaveByGoodsNum(item.href, item.title),
                        object : ResponseObserver<JsonObject>(this@TaoBaoWebActivity, true) {
                            override fun handleResponse(response: Response<JsonObject>) {
                                super.handleResponse(response)
                                Logger.info("hhh---,canSaveByGoodsNum = $response")
                                // errcode 0 caches 1 and opens the item through TaobaoManager. The
                                // second guide appears 3000 ms later, only once, because its flag
                                // is cleared immediately rather than when the guide shows.
                                if (response.errcode == 0) {
                                    AppGlobals.instance.cache.put(item.href, 1)
                                    TaobaoManager(this@TaoBaoWebActivity).openItem(item.href)//openItem
                                    if (UserPrefs.isTaobaoShopGuide2() == true) {
                                        rlGuideContainer.postDelayed({
                                            rlGuideContainer.visibility = View.VISIBLE
                                            rlGuideContainer.startAnimation(AnimationUtils.loadAnimation(this@TaoBaoWebActivity, R.anim.alpha_in_300))
                                            ivGuide.setImageResource(R.mipmap.kecunru3x)
                                        }, 3000)
                                        UserPrefs.setTaobaoShopGuide2(false)
                                    }
                                } else if (response.errcode == 130001) {
                                    // errcode 130001 caches 2, which binds with the gray style.
                                    // The third guide shows once, and later taps get a toast
                                    // instead. Other codes show the server message and cache
                                    // nothing, so the item keeps its previous status.
                                    AppGlobals.instance.cache.put(item.href, 2)
                                    if (UserPrefs.isTaobaoShopGuide3() == true) {
                                        rlGuideContainer.visibility = View.VISIBLE
                                        rlGuideContainer.startAnimation(AnimationUtils.loadAnimation(this@TaoBaoWebActivity, R.anim.alpha_in_300))
                                        ivGuide.setImageResource(R.mipmap.bukecunru3x)
                                        UserPrefs.setTaobaoShopGuide3(false)
                                    } else {
                                        ToastUtil.show("不可存入")
                                    }
                                } else {
                                    ToastUtil.show(response.errmsg)
                                    rlGuideContainer.visibility = View.GONE
                                }
                                // Whatever the outcome, the tapped item moves to the front, a full
                                // rebind picks up the new cache value, and the strip scrolls to
                                // it.
                                if (goods.contains(item)) moveItem(goods, goods.indexOf(item), 0)
                                cartAdapter.notifyDataSetChanged()
                                rv_list.smoothScrollToPosition(0)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                // A failed request leaves the cache and the list order unchanged.
                                ToastUtil.show("找不到网络了\n“别紧张，试试看刷新页面”")
                            }

                        })
            }
        }
    }

    /**
     * js注入接口
     */
    inner class JsBridge {
        /**
         * 通信：Android -- js
         */
        @JavascriptInterface
        fun onClickCb(src: String, isAdd: Boolean) {
            Logger.info("hhh---,onClickCb = $src add = $isAdd")
            // Called from page script through the name registered in initWebView; src is a JSON
            // array of GoodData, and isAdd chooses between merging and removal. It runs on a
            // WebView background thread, which is why updateCartData posts its view work.
            updateCartData(src, isAdd)
        }
    }
}
