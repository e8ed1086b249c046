/*
 * Runs the app's launch-time requests for a StartView and reports each result through its
 * callbacks. requestStartInfo sends the screen size to the start endpoint; on errcode 0 it copies
 * fields of StartRet into AppGlobals singletons and UserPrefs, then decides whether a
 * launch-screen ad is due. fetchStartConfig chains two navigation queries: "mine_bottom" is
 * requested only after "mine_top" succeeded, and both lists go into AppGlobals.NavigationCache. A
 * non-zero errcode or a transport error leads to startError or onCodeSent instead of the success
 * callback.
 */
package com.jaltavo.xiaotemai.account

import android.text.TextUtils
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.api.BaseNetView
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.NavigationRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.StartRet
import com.jaltavo.xiaotemai.util.AppGlobals
import com.jaltavo.xiaotemai.util.DateUtils
import com.jaltavo.xiaotemai.util.ImageFetcher
import com.jaltavo.xiaotemai.util.PopupAdState
import com.jaltavo.xiaotemai.util.ScreenTools
import com.jaltavo.xiaotemai.util.UserPrefs

/**
 * mActivity is handed to every ResponseObserver built here, except in uploadPushToken, whose
 * parameter of the same name shadows it.
 */
class StartPresenter(private val view: StartView, private var mActivity: BaseNetView) {

    interface StartView {
        fun showMainPage(skipAd: Boolean)
        fun startError(showVerStatus: Boolean = false)
        fun onCodeSent()
        fun onBindSuccess()
    }

    /**
     * In the handlers below, each path ends in exactly one call: showMainPage, startError(true)
     * for a server stop, or startError() for an error code or network failure.
     */
    fun requestStartInfo() {
        RequestExecutor.execute(App.ApiHolder.apiService
                .getStart(ScreenTools.instance(App.ApiHolder.instance).screenWidth.toString(),
                        ScreenTools.instance(App.ApiHolder.instance).screenHeight.toString()),
                object : ResponseObserver<StartRet>(mActivity, false) {
                    override fun handleResponse(response: Response<StartRet>) {
                        super.handleResponse(response)
                        if (response.errcode == 0) {
                            // When document is null, giftText keeps whatever value it held before.
                            if ((response.data as StartRet).document != null) {
                                val giftText = (response.data as StartRet).document.newUserRedpackTxt
                                AppGlobals.NewUserGift.instance.giftText = giftText
                            }
                            //设备的唯一id
                            val deviceId = (response.data as StartRet).deviceId
                            // An empty deviceId keeps the stored one, which SignInterceptor later
                            // sends as the deviceId query parameter.
                            if (!TextUtils.isEmpty(deviceId)) {
                                UserPrefs.setDeviceId(deviceId)
                            }
                            val stopServer = (response.data as StartRet).stopServer
                            // Any non-zero code returns here, so nothing below is written to
                            // preferences and showMainPage is not called.
                            if (stopServer.code != 0) {
                                ToastUtil.show(stopServer.msg)
                                view.startError(true)
                                return
                            }
                            val iosVertifyVerCode = (response.data as StartRet).iosVertifyVerCode
                            // mode is replaced only when the server's version string equals the
                            // running app version; otherwise it keeps its previous value.
                            if (TextUtils.equals(iosVertifyVerCode,
                                            AppGlobals.AppVersion.instance.version)) {
                                AppGlobals.instance.mode = (response.data as StartRet).iosVertify
                            }
                            //微信认证信息
                            AppGlobals.WxConfig.instance.setAppId((response.data as StartRet).wxAppid)
                            //版本更新
                            val update = (response.data as StartRet).update
                            UserPrefs.setNewVersion(update.verCode)
                            // 淘客发展
                            val taoke = (response.data as StartRet).taoke
                            UserPrefs.setTaokePid(taoke.pid)
                            UserPrefs.setTaokeAppKey(taoke.appKey)
                            UserPrefs.setTaokeAdzoneId(taoke.adzoneId)
                            PopupAdState.lowVerCode = update.lowVerCode

                            val screenAdBean = (response
                                    .data as StartRet).appScreen
                            var isLaunchScreenAd = false
                            if (screenAdBean != null) {
                                // parseDate may give null, which makes ?.time null and the
                                // fallback below 0.
                                val adStart = DateUtils.parseDate(screenAdBean.startTime, "yyyy-MM-dd HH:mm:ss")?.time
                                val adEnd = DateUtils.parseDate(screenAdBean.endTime, "yyyy-MM-dd HH:mm:ss")?.time
                                //当前的服务器时间
                                val serverTime = response.serverTime
                                //在有效期内，显示启动页广告
                                if (serverTime in (adStart ?: 0L)..(adEnd ?: 0L)) {
                                    isLaunchScreenAd = true
                                    //展示启动页广告
                                    UserPrefs.setScreenAdInfo(screenAdBean)
                                    ImageFetcher.loadBitmap(screenAdBean.imgUrl, null)
                                } else {
                                    // Clearing the stored ad outside its window stops a stale ad
                                    // from staying in preferences.
                                    UserPrefs.setScreenAdInfo(null)
                                }
                            } else {
                                UserPrefs.setScreenAdInfo(null)
                            }
                            //记录下现在用的是正常模式还是嘿马模式
                            UserPrefs.setSearchMode((response
                                    .data as StartRet).searchMode)
                            // skipAd is true exactly when no ad is inside its window.
                            view.showMainPage(!isLaunchScreenAd)

                        } else {
                            view.startError()
                            ToastUtil.show(response.errmsg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view.startError()
                        ToastUtil.show("网络连接错误，正在重试连接")
                    }
                })
    }

    /**
     * The observer overrides nothing, so the response is not used here.
     */
    fun uploadPushToken(mActivity: BaseNetView) {
        val jpushToken = UserPrefs.getJpushToken()
        RequestExecutor.execute(App.ApiHolder.apiService.addDeviceToken(jpushToken),
                object : ResponseObserver<String>(mActivity, false, false) {})
    }

    /**
     * Success is reported only when both requests succeed. If the second request fails, the
     * "mine_top" list already stored stays in the cache.
     */
    fun fetchStartConfig() {
        RequestExecutor.execute(App.ApiHolder.apiService.queryNavigationByCode("mine_top"),
                object : ResponseObserver<List<NavigationRet>>(mActivity, false) {
                    override fun handleResponse(response: Response<List<NavigationRet>>) {
                        super.handleResponse(response)
                        if (response.errcode == 0) {
                            AppGlobals.NavigationCache.instance
                                    .navigations = (response.data) as ArrayList<NavigationRet>
                            // Nesting this request in the first one's success handler orders the
                            // two calls.
                            RequestExecutor.execute(App.ApiHolder.apiService.queryNavigationByCode("mine_bottom"),
                                    object : ResponseObserver<List<NavigationRet>>(mActivity, false) {
                                        override fun handleResponse(response: Response<List<NavigationRet>>) {
                                            super.handleResponse(response)
                                            if (response.errcode == 0) {
                                                AppGlobals.NavigationCache.instance
                                                        .recentNavigations = (response.data) as ArrayList<NavigationRet>
                                                // onBindSuccess is the success signal. onCodeSent is
                                                // called on every failure path, whether an error
                                                // code or onError, at either step.
                                                view.onBindSuccess()
                                            } else {
                                                view.onCodeSent()
                                                ToastUtil.show(response.errmsg)
                                            }
                                        }

                                        override fun onError(e: Throwable) {
                                            super.onError(e)
                                            view.onCodeSent()
                                        }
                                    })
                        } else {
                            view.onCodeSent()
                            ToastUtil.show(response.errmsg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view.onCodeSent()
                        ToastUtil.show("网络连接错误，正在重试连接")
                    }
                })
    }
}
