/*
 * Shows a search results page in an in-app WebView and decides where the links it opens should go.
 * Companion.search builds the search URL from a keyword and the stored pid, then starts the
 * activity with that URL as the "url" extra. onCreate copies the extra into the url field, and
 * initWebView then wipes cookies and cache, installs the progress and navigation clients and loads
 * the page. Links on two specific Taobao hosts are handed to TaobaoManager instead of being loaded
 * here. Back presses walk the WebView history first, and onDestroy tears the view down through
 * destroyWebView.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.Logger;
import com.jaltavo.xiaotemai.util.TaobaoManager;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.net.URLEncoder;
import java.util.HashMap;

public final class SearchWebUI extends ToolbarActivity {
    public static final Companion Companion = new Companion();
    /**
     * Map from view id to view, created on first use and filled by _$_findCachedViewById; it keeps
     * returning the WebView even after destroyWebView detaches it from the layout.
     */
    private HashMap viewCache;
    /**
     * Page to load. onCreate sets it from the launching extra before initWebView reads it, and it
     * is never null because a missing extra becomes an empty string.
     */
    private String url = "";

    public static final class Companion {
        private Companion() {
        }

        public static void search(Context context, String searchKey) {
            try {
                // The keyword is URL-encoded as UTF-8, so "red shoe" becomes "red+shoe"; the pid
                // from UserPrefs is appended unencoded.
                String reqUrl = "https://ai.m.taobao.com/search.html?q=" + URLEncoder.encode(searchKey, "UTF-8") + "&pid=" + UserPrefs.getTaokePid();
                Bundle bundle = new Bundle();
                bundle.putString("url", reqUrl);
                // The URL travels as the "url" extra, which onCreate reads back.
                ActivityNavigator.startActivity(context, SearchWebUI.class, false, bundle);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions (such as from URLEncoder.encode) without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private final void initWebView() {
        getWindow().setSoftInputMode(18);
        // Cookies and cache are wiped before the first load, so a search page starts with no
        // cookies left over from earlier visits.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        ((WebView) _$_findCachedViewById(R.id.wvWeb)).clearCache(true);
        WebView webView = (WebView) _$_findCachedViewById(R.id.wvWeb);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        // With LOAD_NO_CACHE set and the cache already cleared, every load is fetched from the
        // network.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress from 1 to 99 shows the bar at that value, while 0 or 100 hides it; for
                // example, 45 shows the bar at 45 and 100 removes it once the page is done.
                if (1 > newProgress || 99 < newProgress) {
                    ProgressBar webLoading = (ProgressBar) SearchWebUI.this._$_findCachedViewById(R.id.webLoading);
                    webLoading.setVisibility(View.GONE);
                    return;
                }
                ProgressBar webLoading = (ProgressBar) SearchWebUI.this._$_findCachedViewById(R.id.webLoading);
                webLoading.setVisibility(View.VISIBLE);
                webLoading.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.info("hhh---,onPageFinished = " + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.info("hhh---,onReceivedSslError");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never navigates on its own: ordinary
                // links are loaded into this same view by hand, links on the two listed hosts go
                // to TaobaoManager, and tbopen links are not opened anywhere.
                if (!url.startsWith("https://uland.taobao.com")
                        && !url.startsWith("https://s.click.taobao.com")) {
                    // Taobao app deep links are swallowed, everything else stays in this WebView
                    if (url.startsWith("tbopen://")) {
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                }
                new TaobaoManager((ToolbarActivity) SearchWebUI.this).openUrl(url, null, null, null);
                return true;
            }
        });
        ((WebView) _$_findCachedViewById(R.id.wvWeb)).loadUrl(this.url);
    }

    /**
     * Detaches the WebView from its parent, stops loading, wipes cookies, cache and history, drops
     * both clients and destroys the view; the null check covers a layout without wvWeb. The later
     * lookups still work only because the cache holds the view after it leaves the hierarchy,
     * where findViewById would no longer find it.
     */
    private final void destroyWebView() {
        if ((WebView) _$_findCachedViewById(R.id.wvWeb) != null) {
            WebView webView = (WebView) _$_findCachedViewById(R.id.wvWeb);
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView((WebView) _$_findCachedViewById(R.id.wvWeb));
            }
            ((WebView) _$_findCachedViewById(R.id.wvWeb)).stopLoading();
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            ((WebView) _$_findCachedViewById(R.id.wvWeb)).clearCache(true);
            ((WebView) _$_findCachedViewById(R.id.wvWeb)).clearHistory();
            ((WebView) _$_findCachedViewById(R.id.wvWeb)).clearView();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            // Unhooking both clients means no later progress or navigation callback runs the
            // handlers set in initWebView, which look up views of this finishing activity.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            ((WebView) _$_findCachedViewById(R.id.wvWeb)).removeAllViews();
            ((WebView) _$_findCachedViewById(R.id.wvWeb)).destroy();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        // Each id is looked up once with findViewById and then served from viewCache; a null
        // result is stored too, and since it reads back as null, that id is looked up again on the
        // next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and closes the activity only when
        // there is no page left to go back to.
        if (((WebView) _$_findCachedViewById(R.id.wvWeb)).canGoBack()) {
            ((WebView) _$_findCachedViewById(R.id.wvWeb)).goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_search);
        setCloseButton(R.mipmap.close, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SearchWebUI.this.finish();
            }
        });
        setToolbarTitle("淘宝");
        // The refresh button reloads the page and shows the bar at 1 straight away, before the
        // first progress callback arrives and takes it over.
        setRefreshImage(R.mipmap.icon_shuaxin3x, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((WebView) SearchWebUI.this._$_findCachedViewById(R.id.wvWeb)).reload();
                ProgressBar webLoading = (ProgressBar) SearchWebUI.this._$_findCachedViewById(R.id.webLoading);
                webLoading.setVisibility(View.VISIBLE);
                webLoading.setProgress(1);
            }
        });
        Intent intent = getIntent();
        // getExtras() must not be null, so the activity has to be started with a bundle such as
        // the one search builds; a bundle without "url" means an empty string is loaded.
        String extraUrl = intent.getExtras().getString("url");
        if (extraUrl == null) {
            extraUrl = "";
        }
        this.url = extraUrl;
        // initWebView must run after url is set, because it loads this.url at its end.
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        destroyWebView();
        super.onDestroy();
        System.gc();
        Logger.info("hhh---,onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is handled the same way as onBackPressed: when the WebView has history it
        // goes back and consumes the event, otherwise the default handling runs.
        if (keyCode != KeyEvent.KEYCODE_BACK || !((WebView) _$_findCachedViewById(R.id.wvWeb)).canGoBack()) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        ((WebView) _$_findCachedViewById(R.id.wvWeb)).goBack();
        return true;
    }
}
