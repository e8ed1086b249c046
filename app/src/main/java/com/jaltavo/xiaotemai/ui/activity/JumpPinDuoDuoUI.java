package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.ApiService;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.PinDuoDuoLinkRet;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.DialogFactory;
import com.jaltavo.xiaotemai.util.Logger;
import com.jaltavo.xiaotemai.util.StringUtil;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.jaltavo.xiaotemai.util.WeChatMiniAppShare;

import java.util.HashMap;


public final class JumpPinDuoDuoUI extends ToolbarActivity
{
    /**
     * Shared entry point, so other screens call launcher.start instead of building the intent
     * themselves.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * Stays empty until the link request succeeds; initWebView does not load anything while it is
     * empty.
     */
    private String url = "";
    /**
     * Built in onCreate before the request is sent, so the response handler and WebView callbacks
     * can always dismiss it; its DismissCallback finishes this activity.
     */
    private DialogFactory.CustomDialog dialog;
    private HashMap viewCache;

    /**
     * Must run after url is set: with an empty url it only dismisses the dialog, otherwise it
     * enables JavaScript, DOM storage and script-opened windows, installs both clients and starts
     * the load.
     */
    private final void initWebView()
    {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        CharSequence safeUrl = StringUtil.nullToEmpty(this.url);
        if (TextUtils.equals(safeUrl, ""))
        {
            Logger.debug("空url");
            this.dialog.dismiss();
            return;
        }
        WebView webView = (WebView)findViewCached(R.id.wvWeb);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // In dialog mode the progress bar is left alone, since the dialog is what the user
                // sees.
                if (WeChatMiniAppShare.INSTANCE.getApi().isWXAppInstalled())
                    return;
                ProgressBar webLoading = (ProgressBar)JumpPinDuoDuoUI.this.findViewCached(R.id.webLoading);
                // Only values 1 to 99 show the bar; 0 and 100 hide it, so a finished load at 100
                // removes the bar that onCreate made visible at 1.
                if ((1 <= newProgress) && (99 >= newProgress))
                {
                    webLoading.setVisibility(View.VISIBLE);
                    webLoading.setProgress(newProgress);
                }
                else
                {
                    webLoading.setVisibility(View.GONE);

                }
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String pageUrl)
            {
                Logger.info("hhh---,onPageFinished");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Cancelling stops the load of the page with the certificate error, and the
                // activity then closes rather than staying on an empty WebView.
                handler.cancel();
                Logger.info("hhh---,onReceivedSslError");
                JumpPinDuoDuoUI.this.finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl)
            {
                try
                {
                    Logger.info("hhh---,shouldOverrideUrlLoading url = " + requestUrl);
                    Intent intent;
                    if ((requestUrl != null) && (requestUrl.startsWith("weixin://")))
                    {
                        intent = Intent.parseUri(requestUrl, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        startActivity(intent);
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                JumpPinDuoDuoUI.this.dialog.dismiss();
                            }
                        }, 1000L);
                        return true;
                    }
                    if ((requestUrl != null) && (requestUrl.startsWith("pinduoduo://")))
                        return true;
                    // Any other URL is loaded in this same WebView; returning true stops the
                    // default handling from loading it a second time, and the delayed dismissal
                    // below still runs one second later.
                    if (view != null)
                        view.loadUrl(requestUrl);
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            JumpPinDuoDuoUI.this.dialog.dismiss();
                        }
                    }, 1000L);
                    return true;
                }
                catch (Throwable thrown)
                {
                    // parseUri can throw the checked URISyntaxException and startActivity fails
                    // when no app matches; either propagates out of the callback unwrapped.
                    throw rethrowUnchecked(thrown);
                }
            }

            // rethrows a checked exception without declaring or wrapping it
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
            {
                throw (T) thrown;
            }
        });
        ((WebView)findViewCached(R.id.wvWeb)).loadUrl(this.url);
        Logger.error("hhh---,JumpPinDuoDuo url = " + this.url);
    }

    /**
     * Stops and clears the page, turns off JavaScript and detaches both clients before destroy(),
     * then removes the view from its parent. findViewCached returns the one cached instance each
     * time, and the local webView keeps the parent reachable after destroy().
     */
    private final void releaseWebView()
    {
        if (findViewCached(R.id.wvWeb) != null)
        {
            ((WebView)findViewCached(R.id.wvWeb)).stopLoading();
            ((WebView)findViewCached(R.id.wvWeb)).clearView();
            WebView webView = (WebView)findViewCached(R.id.wvWeb);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(false);
            ((WebView)findViewCached(R.id.wvWeb)).setWebChromeClient(null);
            ((WebView)findViewCached(R.id.wvWeb)).setWebViewClient(null);
            ((WebView)findViewCached(R.id.wvWeb)).removeAllViews();
            ((WebView)findViewCached(R.id.wvWeb)).destroy();
            ViewParent parent = webView.getParent();
            if (parent != null)
                ((ViewGroup)parent).removeView(findViewCached(R.id.wvWeb));
        }
    }

    /**
     * Same lazy id-to-view cache as the other screens; a null lookup is cached as null and looked
     * up again next time.
     */
    @Override
    public View findViewCached(int id)
    {
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        View cachedView = (View)this.viewCache.get(id);
        if (cachedView == null)
        {
            cachedView = findViewById(id);
            this.viewCache.put(id, cachedView);
        }
        return cachedView;
    }

    /**
     * When isWXAppInstalled() is true, the stay animation in both directions replaces the default
     * exit transition, matching the one used on entry in onCreate.
     */
    @Override
    public void finish()
    {
        super.finish();
        if (WeChatMiniAppShare.INSTANCE.getApi().isWXAppInstalled())
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_pinduoduo);
        setToolbarTitle("拼多多");
        // The dialog is created first so that every later failure path has something to dismiss;
        // its onDismiss callback closes this screen.
        this.dialog = DialogFactory.INSTANCE.createPinduoduoDialog(this, new DialogFactory.CustomDialog.DismissCallback()
        {
            @Override
            public void onDismiss()
            {
                JumpPinDuoDuoUI.this.finish();
            }
        });

        // Dialog mode makes the content transparent and shows the dialog; otherwise the WebView
        // fills the white container and the progress bar starts at 1 so it is visible before the
        // first progress callback.
        if (WeChatMiniAppShare.INSTANCE.getApi().isWXAppInstalled())
        {
            makeContentTransparent();
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay);
            this.dialog.show();
        }
        else
        {
            WebView webView = (WebView)findViewCached(R.id.wvWeb);
            webView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            webView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            ((RelativeLayout)findViewCached(R.id.rl_container)).setBackgroundColor(getResources().getColor(R.color.white));
            ProgressBar webLoading = (ProgressBar)findViewCached(R.id.webLoading);
            webLoading.setVisibility(View.VISIBLE);
            webLoading.setProgress(1);
        }
        ApiService apiService = App.ApiHolder.getApiService();
        // Reads numIid from the extras that Launcher.start puts in; getExtras() returns null when
        // the intent carries no extras at all.
        String numIid = getIntent().getExtras().getString("numIid");
        RequestExecutor.execute(apiService.getPddLink("", numIid), new ResponseObserver(this, false)
        {
            @Override
            public void handleResponse(Response t)
            {
                super.handleResponse(t);
                // Only errcode 0 with a non-null payload counts as success; errcode 0 with null
                // data dismisses the dialog just like an error code.
                if ((t.errcode == 0) && (t.data != null))
                {
                    String link;
                    // Uses the same isWXAppInstalled() test as onCreate: the WeApp web view URL in
                    // dialog mode, the mobile short URL in plain WebView mode.
                    if (WeChatMiniAppShare.INSTANCE.getApi().isWXAppInstalled())
                    {
                        link = ((PinDuoDuoLinkRet)t.data).getWeAppWebViewUrl();
                    }
                    else
                    {
                        link = ((PinDuoDuoLinkRet)t.data).getMobileShortUrl();
                    }
                    JumpPinDuoDuoUI.this.url = link;
                    JumpPinDuoDuoUI.this.initWebView();
                }
                else
                {
                    JumpPinDuoDuoUI.this.dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                // A failed request ends the same way as a rejected one, by dismissing the dialog.
                JumpPinDuoDuoUI.this.dialog.dismiss();
            }
        }
                );
    }

    @Override
    protected void onDestroy()
    {
        // The WebView is released before super.onDestroy(); System.gc() afterwards only requests a
        // collection.
        releaseWebView();
        super.onDestroy();
        System.gc();
        Logger.info("hhh---,onDestroy");
    }

    /**
     * Login gate: without a logged-in user it opens the login screen and drops cid and numIid, so
     * the caller has to start again after login; otherwise both ids go into the extras bundle.
     */
    public static final class Launcher
    {
        private Launcher()
        {
        }

        public final void start(Context context, String cid, String numIid)
        {
            if (!UserPrefs.isLoggedIn())
            {
                LoginUI.launcher.start(context, "", false);
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putString("cid", cid);
                bundle.putString("numIid", numIid);
                ActivityNavigator.startActivity(context, JumpPinDuoDuoUI.class, false, bundle);
            }
        }
    }
}
