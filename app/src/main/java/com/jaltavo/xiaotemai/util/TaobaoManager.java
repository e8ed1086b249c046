/*
 * Sends every Taobao jump through one flow. login first requires an app login, then an Alibc
 * (Taobao) login, then binds the Alibc session to the app server and caches it in UserPrefs, and
 * only then calls the listener's onBindSuccess. openItem, openUrl, openCart and openOrders differ
 * in the listener they pass, which opens a page through AlibcTrade.show. A loading dialog shared
 * by these calls is shown before a jump and dismissed after a delay or on failure. The open type
 * is fixed at construction: Native if Taobao is installed, H5 otherwise.
 */
package com.jaltavo.xiaotemai.util;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.StatEvent;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.TaokeHeightRet;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 淘宝跳转管理.
 *
 */
public final class TaobaoManager {
    private ToolbarActivity activity;

    /**
     * 打开目标后关闭加载框的延迟时间.
     */
    private final long delayMillis;

    /**
     * 打开类型。
     */
    private OpenType openType;

    /**
     * Created once in the constructor and reused, so each later show reopens this same dialog
     * instance.
     */
    private DialogFactory.CustomDialog loadingDialog;

    /**
     * 构造方法。
     *
     * @param baseActivity 当前baseActivity
     */
    public TaobaoManager(ToolbarActivity baseActivity) {
        super();
        this.activity = baseActivity;
        // 2000 ms: after a page is requested, the loading dialog stays up for two more seconds
        // before the scheduled dismiss runs.
        this.delayMillis = 2000L;
        this.openType = OpenType.Native;
        this.loadingDialog = DialogFactory.INSTANCE.createTaoBaoDialog(this.activity, null);
        // Final open type: Native when com.taobao.taobao is installed, H5 otherwise; the check
        // runs once, so an install or removal during this manager's life is not seen.
        this.openType = isTaobaoInstalled() ? OpenType.Native : OpenType.H5;
    }

    /**
     * 打开百川宝贝详情页.
     *
     * @param id 淘宝商品ID
     */
    private final void showItemDetail(final String id) {
        // With the H5 open type no dismiss is scheduled here.
        if (this.openType == OpenType.Native) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    loadingDialog.dismiss();
                }
            }, this.delayMillis);
        }
        AlibcDetailPage page = new AlibcDetailPage(id);

        Logger.info("hhh---,id = " + id);


        // 三方应用标识，打开详情传入的extraParams
        Map<String, String> exParams = new HashMap<>();
        // Passed to AlibcTrade.show next to the taoke params; openUrl, TaobaoCartsAction and
        // TaobaoOrdersAction set the same entry.
        exParams.put("isv_code", "appisvcode");

        AlibcShowParams showParams = new AlibcShowParams(this.openType, false);
        AlibcTaokeParams taokeParams = new AlibcTaokeParams();
        // Pid, adzone id and app key are read from UserPrefs on each call, so updated values apply
        // to the next jump without rebuilding the manager.
        taokeParams.pid = UserPrefs.getTaokePid();
        taokeParams.adzoneid = UserPrefs.getTaokeAdzoneId();
        taokeParams.extraParams = new HashMap<>();
        taokeParams.extraParams.put("taokeAppkey", UserPrefs.getTaokeAppKey());
        AlibcTrade.show(this.activity, page, showParams, taokeParams, exParams, new LoggingTradeCallback());


    }

    /**
     * 打开我的订单.
     */

    public final void openOrders() {
        MobclickAgent.onEvent(this.activity, StatEvent.taobao_order_click.getEventId());
        // showDialog true and sendCode false: if Taobao is already authorised, the orders page
        // opens at once with no progress dialog.
        login(new TaobaoOrdersAction(), true, false);
    }

    /**
     * 退出TaoBao并解绑账号.
     */
    public final void logout(final TaobaoListener listener) {
        // The SDK logout runs first, and the server unbind is requested only after it succeeds; a
        // logout failure just shows a toast.
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.INSTANCE.show("解绑失败,请重试");
            }

            @Override
            public void onSuccess(int code) {
                RequestExecutor.execute(App.ApiHolder.getApiService().unbindTaobaoAccount(), new ResponseObserver(activity, true, false) {
                        @Override
                        public void handleResponse(Response response) {
                            super.handleResponse(response);
                            // Only errcode 0 clears the cached nickname, avatar, openId and
                            // openSid; other codes show the server message and keep them.
                            if (response.errcode == 0) {
                                UserPrefs.setTaobaoNickName("");
                                UserPrefs.setTaobaoAvatar("");
                                UserPrefs.setTaobaoOpenId("");
                                UserPrefs.setTaobaoOpenSId("");

                                ToastUtil.INSTANCE.show("解绑成功");
                                // Unbind success is reported through onCodeSent, not
                                // onBindSuccess; listener must not be null here, since it is
                                // called without a check.
                                listener.onCodeSent();
                            } else {
                                ToastUtil.INSTANCE.show(response.errmsg);
                            }
                        }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        ToastUtil.INSTANCE.show("解绑失败,请重试");
                    }

                });
            }
        });
    }

    /**
     * 登录。
     * @param listener 授权成功后的回调
     * @param showDialog 是否显示进度框
     * @param sendCode 为true时即使已授权也重新授权
     */
    public final void login(final TaobaoListener listener, boolean showDialog, boolean sendCode) {

        // Without an app login the login screen opens and the listener is never called.
        if (!UserPrefs.isLoggedIn()) {
            LoginUI.launcher.start(this.activity, "", false);
            return;
        }
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // Already authorised and no forced re-authorisation: skip the SDK and the server bind and
        // report success at once.
        if (alibcLogin.isLogin() && !sendCode) {
            if (listener != null) {
                listener.onBindSuccess();
            }
            return;
        }
        final DialogFactory.CustomDialog dialog = DialogFactory.INSTANCE.createProgressDialog(this.activity);
        // Reached only when Alibc is not logged in or sendCode is true. sendCode false means not
        // logged in, so the dialog shows; sendCode true while logged in skips it; sendCode true
        // while logged out shows it. In effect it shows when showDialog is true and Alibc is not
        // logged in.
        if (showDialog && (!sendCode || !alibcLogin.isLogin())) {
            dialog.show();

        }
        alibcLogin.showLogin(new AlibcLoginCallback() {

            @Override
            public void onFailure(int code, String msg) {
                Logger.info("hhh---,登录失败: code = " + code + "\nmsg = " + msg);


                // Both dialogs are closed, since openItem and openUrl may have shown the shared
                // loading dialog before calling login.
                ToastUtil.INSTANCE.show("授权失败,请重试");
                dialog.dismiss();
                loadingDialog.dismiss();

            }

            @Override
            public void onSuccess(int code) {
                final Session session = AlibcLogin.getInstance().getSession();
                Logger.info("hhh---,获取淘宝用户信息: " + session.nick);
                // The session fields are sent to the server to bind the Taobao account to the app
                // user; UserPrefs is updated only after the server accepts the bind.
                RequestExecutor.execute(App.ApiHolder.getApiService().bindTaobaoAccount(session.nick, session.avatarUrl, session.openId, session.openSid), new ResponseObserver(activity, false) {

                        @Override
                        public void handleResponse(Response response) {
                            super.handleResponse(response);
                            // The progress dialog closes on any response; on success the shared
                            // loading dialog is left for the listener's jump to dismiss.
                            dialog.dismiss();
                            if (response.errcode == 0) {
                                UserPrefs.setTaobaoNickName(session.nick);
                                UserPrefs.setTaobaoAvatar(session.avatarUrl);
                                UserPrefs.setTaobaoOpenId(session.openId);
                                UserPrefs.setTaobaoOpenSId(session.openSid);
                                // A null listener is allowed: the bind is still cached, but
                                // nothing opens.
                                if (listener != null) {
                                    listener.onBindSuccess();
                                    return;
                                }
                                return;
                            }


                            ToastUtil.INSTANCE.show(response.errmsg);
                            loadingDialog.dismiss();
                        }
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        ToastUtil.INSTANCE.show("授权失败,请重试");
                        dialog.dismiss();
                        loadingDialog.dismiss();

                    }
                });
            }
        });
    }
    /**
     * 通过id打开淘宝宝贝详情。
     * @param taoBaoId 淘宝ID
     */
    public final void openItem(final String taoBaoId) {
        // Shown before login so it covers authorisation and bind; it is closed by the delayed
        // dismiss in showItemDetail (Native) or by login's failure paths.
        loadingDialog.show();
        login(new TaobaoListener() {


            @Override
            public void onCodeSent() {

            }

            @Override
            public void onBindSuccess() {
                // Null or any value other than "0" opens the plain item detail page.
                String jumpMode = UserPrefs.getJumpMode();
                if (jumpMode == null) {

                    showItemDetail(taoBaoId);
                    return;
                }

                // Switches on the string's hash; 48 is "0".hashCode(), and the equals check below
                // separates a real "0" from other strings with the same hash.
                switch (jumpMode.hashCode()) {
                    case 48:
                        if (jumpMode.equals("0")) {
                            // Mode "0": ask the server for a coupon click URL for this item before
                            // jumping.
                            RequestExecutor.execute(App.ApiHolder.getApiService().getTaokeHeightClickUrl(taoBaoId), new ResponseObserver(activity, false) {

                                @Override
                                public void handleResponse(Response response) {
                                    super.handleResponse(response);
                                    if (response.errcode == 0) {
                                        // Missing data or an empty coupon URL falls back to the
                                        // plain detail page.
                                        if (response.data == null || TextUtils.isEmpty(((TaokeHeightRet) response.data).getCoupon_click_url())) {
                                            showItemDetail(taoBaoId);
                                            return;
                                        }
                                        StringBuilder sb = new StringBuilder();
                                        // The coupon URL is URL-encoded as the backurl query
                                        // value, so its own ? and & characters stay inside that
                                        // parameter.
                                        sb.append("https://jump.example/taobao?backurl=");
                                        try {
                                            sb.append(URLEncoder.encode(((TaokeHeightRet) response.data).getCoupon_click_url(), "UTF-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            // UTF-8 is a charset every Java platform must support,
                                            // so this branch is not expected to run.
                                            throw new RuntimeException(e);
                                        }

                                        // With no WebView, openUrl uses the manager's openType;
                                        // its login call returns at once because the session was
                                        // just bound.
                                        openUrl(sb.toString(), null, null, null);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                    // A request error also falls back to the plain detail page.
                                    showItemDetail(taoBaoId);
                                }
                            });
                            return;
                        }
                        showItemDetail(taoBaoId);
                        return;
                    default:
                        showItemDetail(taoBaoId);
                }
            }
        }, false, false);
    }

    /**
     * 通过url打开淘宝页面，传入webView时以h5方式打开。
     * @param url 页面地址
     */
    public final void openUrl(final String url, final WebView webView, final WebViewClient client, final WebChromeClient chromeClient) {

        // Checked here as well as in login, so the loading dialog is not shown for a user who is
        // sent to the login screen.
        if (!UserPrefs.isLoggedIn()) {
            LoginUI.launcher.start(this.activity, "", false);
            return;
        }
        // The dialog is shown only for jumps into the installed Taobao app; with a WebView, or
        // without Taobao, the page loads as H5 without it.
        if (webView == null && isTaobaoInstalled()) {
            this.loadingDialog.show();

        }
        login(new TaobaoListener() {



            @Override
            public void onCodeSent() {
            }

            @Override
            public void onBindSuccess() {
                // Unlike showItemDetail, this dismiss is scheduled for every open type, so a
                // dialog shown by openItem also closes after delayMillis.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        loadingDialog.dismiss();
                    }
                }, delayMillis);

                AlibcPage page = new AlibcPage(url);
                Logger.info("hhh---,url = " + url);


                // 三方应用标识，打开页面传入的extraParams
                Map<String, String> exParams = new HashMap<String, String>();
                exParams.put("isv_code", "appisvcode");

                AlibcShowParams showParams = new AlibcShowParams(openType, false);
                // A supplied WebView forces H5 so the page loads into it with the given clients;
                // otherwise the manager's openType applies.
                if (webView != null) {
                    showParams.setOpenType(OpenType.H5);
                }
                AlibcTaokeParams taokeParams = new AlibcTaokeParams();
                taokeParams.pid = UserPrefs.getTaokePid();
                taokeParams.adzoneid = UserPrefs.getTaokeAdzoneId();
                taokeParams.extraParams = new HashMap<>();
                taokeParams.extraParams.put("taokeAppkey", UserPrefs.getTaokeAppKey());
                AlibcTrade.show(activity, webView, client, chromeClient, page, showParams, taokeParams, exParams, new LoggingTradeCallback());
            }
        }, false, false);

    }

    /**
     * 跳转到购物车.
     */

    public final void openCart() {
        MobclickAgent.onEvent(this.activity, StatEvent.taobao_shop_click.getEventId());
        // Same login flow as openOrders; TaobaoCartsAction then opens the cart on the current
        // activity.
        login(new TaobaoCartsAction(), true, false);
    }

    /**
     * 判断手机是否安装淘宝
     *
     * @return 已安装返回true
     */

    public final boolean isTaobaoInstalled() {
        boolean isInstalled = false;
        try {
            // getApplicationInfo throws when the package is missing; that or any other exception
            // leaves the result false.
            isInstalled = App.ApiHolder.getInstance().getPackageManager().getApplicationInfo("com.taobao.taobao", 0) != null;
        } catch (Exception e) {
        }
        return isInstalled;
    }

    /**
     * Shared by every AlibcTrade.show call in this package; it only logs, so no trade result
     * reaches the UI.
     */
    public static final class LoggingTradeCallback implements AlibcTradeCallback {
        @Override // com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
        public void onFailure(int code, String msg) {

            Logger.info("hhh---,code =" + code + "+\n+msg = " + msg);


        }


            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {


                Logger.info("hhh---,result =" + alibcTradeResult);


    }
    }

    /**
     * onBindSuccess comes from login after authorisation and bind, or at once if already
     * authorised; onCodeSent comes from logout after a successful server unbind.
     */
    public interface TaobaoListener {
        void onBindSuccess();
        void onCodeSent();
    }
}
