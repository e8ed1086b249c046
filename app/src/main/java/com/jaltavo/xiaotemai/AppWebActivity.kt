/*
 * Opens a given web address inside this screen's WebView. start packs the address and an optional
 * toolbar color into the launch extras, and onCreate reads them back under the same keys. onCreate
 * then wires page progress and page title to the toolbar and loads the page. Back presses walk the
 * page history before they close the screen.
 */
package com.jaltavo.xiaotemai

import android.content.Context
import android.os.Bundle
import android.support.annotation.ColorRes
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jaltavo.xiaotemai.util.ActivityNavigator
import kotlinx.android.synthetic.main.activity_app_web.*

/**
 * 应用内网页：在 WebView 中打开一个网址（服务协议、关于我们、外部链接），标题取网页标题
 */
class AppWebActivity : ToolbarActivity() {

    companion object {
        /**
         * @param url 要打开的网址
         * @param themeRes 标题栏颜色（@ColorRes），0 表示保持默认样式
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, url: String, @ColorRes themeRes: Int = 0) {
            // The keys "url" and "themeRes" must match the reads in onCreate. A themeRes of 0 is
            // the default and leaves the toolbar color unchanged.
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putInt("themeRes", themeRes)
            ActivityNavigator.startActivity(context, AppWebActivity::class.java, false, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_web)
        val themeRes = intent.getIntExtra("themeRes", 0)
        if (themeRes != 0) {
            setToolbarColor(themeRes)
        }
        wvWeb.settings.javaScriptEnabled = true
        wvWeb.settings.domStorageEnabled = true
        // With a plain WebViewClient set, links the user follows stay inside this WebView instead
        // of going to another app.
        wvWeb.webViewClient = WebViewClient()
        wvWeb.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                webLoading.progress = newProgress
                // The bar hides once progress reaches 100 and shows again when a new load reports
                // progress below that.
                webLoading.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                setToolbarTitle(title)
            }
        }
        wvWeb.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (wvWeb.canGoBack()) {
            wvWeb.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        wvWeb.destroy()
        super.onDestroy()
    }
}
