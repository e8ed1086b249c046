/*
 * Turns in-app links into screen launches. Each RouteTarget path is registered in one shared
 * UriMatcher under authority "app", using the constant's ordinal as its code. handleWebClick
 * matches a URI, maps the code back to a RouteTarget, and starts that screen, reading query
 * parameters where needed. handleUri and handleSchemeString are entry points that delegate to it.
 * A URI with no route returns false, unless ignoreTopActivity is set; then unknown app links get a
 * toast and well-formed URLs open in AppWebActivity.
 */
package com.jaltavo.xiaotemai

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.ui.activity.BargainDetailUI
import com.jaltavo.xiaotemai.ui.activity.BargainUI
import com.jaltavo.xiaotemai.ui.activity.DailyCollarUI
import com.jaltavo.xiaotemai.ui.activity.EmployeeUI
import com.jaltavo.xiaotemai.ui.activity.FeedBackUI
import com.jaltavo.xiaotemai.ui.activity.FriendStoreMoneyUI
import com.jaltavo.xiaotemai.ui.activity.GoodsDetailUI
import com.jaltavo.xiaotemai.ui.activity.MoneyDetailUI
import com.jaltavo.xiaotemai.ui.activity.MsgCenterUI
import com.jaltavo.xiaotemai.ui.activity.OrderDetailUI
import com.jaltavo.xiaotemai.ui.activity.PddChannelListUI
import com.jaltavo.xiaotemai.ui.activity.PingDuoDuoListUI
import com.jaltavo.xiaotemai.ui.activity.RedBagUI
import com.jaltavo.xiaotemai.ui.activity.TbCheapListUI
import com.jaltavo.xiaotemai.ui.activity.WelcomeUI
import com.jaltavo.xiaotemai.util.AppGlobals
import com.jaltavo.xiaotemai.util.Logger
import com.jaltavo.xiaotemai.util.NoProguard
import com.jaltavo.xiaotemai.util.TaobaoManager
import com.jaltavo.xiaotemai.util.UserPrefs
import com.jaltavo.xiaotemai.util.WeChatMiniAppShare
import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern

class WebSchemeRedirect private constructor() : NoProguard {
    /**
     * A null path becomes the empty string. Only NONE has one, and NONE is never registered.
     */
    enum class RouteTarget(path: String?) {

        NONE(null),
        MAIN("/main"),
        PLATINUM("/platinum"),
        GOLD("/gold"),
        EARN("/earn"),
        EARN_DETAIL("/earnDetail"),
        STORE_MONEY_DETAIL("/storeMoneyDetail"),
        PUTFORWARD("/putForward"),
        ORDER_DETAIL("/orderDetail"),
        SAVE_MONEY("/saveMoney"),
        ACTIVE_INVITE_RANK("/activeInviteRank"),
        ACTIVE_EVERYDAY_SHARE("/activeEveryDayShare"),
        GOODES_DETAIL("/goodesDetail"),
        SHOP_CART("/shopCart"),
        SHOP_ORDER("/shopOrder"),
        TAOBAO_WEB("/taobaoWeb"),
        PIN_DUO_DUO("/pinduoduo"),
        RED_BAG("/redBag"),
        FEED_BACK("/feedBack"),
        NINE_NINE_TB_SHOP("/nineNineTbShop"),
        CHANNEL_PDD_SHOP("/channelPddShop"),
        BARGAIN("/bargain"),
        BARGAIN_DETAIL("/bargainDetail"),
        MSG("/msg"),
        ABOUT("/about"),
        MINA_APP("/minapp"),
        ;

        private val path: String
        private val authority: String

        init {
            this.path = path ?: ""
            this.authority = OPENURL_AUTHORITY
        }

        fun getPath(): String {
            return path
        }

        fun getAuthority(): String {
            return authority
        }

    }

    companion object {
        private val OPENURL_AUTHORITY = "app"

        private val ID_PATTERN: Pattern = Pattern.compile("/(\\d+)")
        /**
         * match() returns NO_MATCH (-1) for an unregistered URI. UriMatcher does not check the
         * scheme, only the authority and path segments.
         */
        private val URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH)

        /**
         * Moves the task that holds the given activity in front. The context is used only to get
         * the ActivityManager.
         */
        private fun bringTaskToFront(context: Context, activity: Activity) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.moveTaskToFront(activity.taskId, 0)

        }

        /**
         * UriMatcher paths are given without a leading slash, so "/main" is registered as "main".
         * NONE is skipped by the caller, so the empty path never reaches path[0].
         */
        private fun addUriMapping(authority: String, path: String?, code: Int) {
            var path = path
            if (null != path && path[0] == '/') {
                path = path.substring(1)
            }
            URI_MATCHER.addURI(authority, path, code)
        }

        init {
            // every route is matched by its ordinal
            for (target in RouteTarget.values()) {
                if (target == RouteTarget.NONE) continue
                // NONE has ordinal 0, so the codes run from MAIN = 1 to MINA_APP = 25.
                // Registration and lookup both use ordinals, so reordering the constants keeps
                // them in step.
                addUriMapping(target.getAuthority(), target.getPath(), target.ordinal)
            }
        }

        /**
         * bundle and useTitle are passed through; requestCode takes handleWebClick's default.
         */
        fun handleUri(context: Activity, uri: Uri, bundle: Bundle?, ignoreTopActivity: Boolean, singleTop: Boolean, useTitle: Boolean): Boolean {
            return handleWebClick(context, uri, bundle, ignoreTopActivity, singleTop, useTitle)
        }

        @JvmOverloads
        fun handleSchemeString(context: Activity, schemeStr: String?, ignoreTopActivity: Boolean, requestCode: Int = R.color.white): Boolean {
            if (TextUtils.isEmpty(schemeStr)) {
                return false
            }

            var uri = Uri.parse(schemeStr)
            return handleWebClick(context, uri, null, ignoreTopActivity, false, false, requestCode)

        }

        fun handleWebClick(context: Activity, uri: Uri, bundle: Bundle?, ignoreTopActivity: Boolean, singleTop: Boolean, useTitle: Boolean = false, requestCode: Int = R.color.white): Boolean {


            Logger.info("bundle = $bundle")
            var b = bundle ?: Bundle()
            var intent = Intent()
            intent.setData(uri)
            val matchCode = URI_MATCHER.match(uri)

            // The bounds check sends -1 (no match) to NONE, the only branch below that does not
            // return.
            var target = if (matchCode >= 0 && matchCode < RouteTarget.values().size)
                RouteTarget.values()[matchCode]
            else
                RouteTarget.NONE

            Logger.info("hhh---,handleWebClick = $target")
            when (target) {
                RouteTarget.NONE -> {}
                RouteTarget.MAIN -> {
                    // Without a stored device id the welcome screen is opened. Otherwise the task
                    // of App's current activity is brought forward, and `!!` throws if there is
                    // none.
                    if (TextUtils.isEmpty(UserPrefs.getDeviceId())) {
                        var launch = Intent()
                        launch.setClass(context, WelcomeUI::class.java)
                        context.startActivity(launch)
                    } else {
                        bringTaskToFront(context, App.ApiHolder.instance.currentActivity!!)
                    }
                    return true
                }
                RouteTarget.PLATINUM -> {
                    FriendStoreMoneyUI.start(context, FriendStoreMoneyUI.platinumType)
                    return true
                }
                RouteTarget.GOLD -> {
                    FriendStoreMoneyUI.start(context, FriendStoreMoneyUI.goldType)
                    return true
                }
                RouteTarget.EARN -> {
                    // EARN and SAVE_MONEY both go through App's startPage, with a new empty bundle
                    // rather than the caller's.
                    App.ApiHolder.instance.startPage(0, Bundle())
                    return true
                }
                RouteTarget.EARN_DETAIL -> {
                    MoneyDetailUI.launcher.start(context, 0)
                    return true
                }
                RouteTarget.STORE_MONEY_DETAIL -> {
                    MoneyDetailUI.launcher.start(context, 1)
                    return true
                }
                RouteTarget.PUTFORWARD -> {
                    MoneyDetailUI.launcher.start(context, 2)
                    return true
                }
                RouteTarget.ORDER_DETAIL -> {
                    // A missing id is passed on as null here, while GOODES_DETAIL below turns it
                    // into "".
                    var orderId = uri.getQueryParameter("id")
                    OrderDetailUI.Companion.openOrderDetail(context, orderId)
                    return true
                }
                RouteTarget.SAVE_MONEY -> {
                    App.ApiHolder.instance.startPage(1, Bundle())
                    return true
                }
                RouteTarget.ACTIVE_INVITE_RANK -> {
                    EmployeeUI.start(context)
                    return true
                }
                RouteTarget.ACTIVE_EVERYDAY_SHARE -> {
                    DailyCollarUI.openDailyCollar(context)
                    return true
                }
                RouteTarget.GOODES_DETAIL -> {
                    var itemId = uri.getQueryParameter("id")
                    GoodsDetailUI.start(context, itemId ?: "")
                    return true
                }
                RouteTarget.SHOP_CART -> {
                    // Both cart and order routes need the caller to be a ToolbarActivity, or the
                    // cast throws.
                    TaobaoManager(context as ToolbarActivity).openCart()
                    return true
                }
                RouteTarget.SHOP_ORDER -> {
                    TaobaoManager(context as ToolbarActivity).openOrders()
                    return true
                }
                RouteTarget.TAOBAO_WEB -> {
                    var url = uri.getQueryParameter("url")
                    // requestCode is passed through to the web screen; a missing url becomes "".
                    TaoBaoWebActivity.start(context as ToolbarActivity, url ?: "", requestCode)

                    return true
                }
                RouteTarget.PIN_DUO_DUO -> {
                    PingDuoDuoListUI.companion.start(context)
                    return true
                }
                RouteTarget.RED_BAG -> {
                    var type = uri.getQueryParameter("type")
                    // A missing or non-numeric type gives 0, e.g. "3" gives 3 and "abc" gives 0.
                    RedBagUI.companion.start(context, type?.toIntOrNull() ?: 0)
                    return true
                }
                RouteTarget.FEED_BACK -> {
                    FeedBackUI.Companion.launch(context)
                    return true
                }
                RouteTarget.NINE_NINE_TB_SHOP -> {
                    TbCheapListUI.Companion.start(context)
                    return true
                }
                RouteTarget.CHANNEL_PDD_SHOP -> {
                    // The category is read from the "type" parameter and may be null.
                    var catID = uri.getQueryParameter("type")
                    PddChannelListUI.Companion.start(context, catID)
                    return true
                }
                RouteTarget.BARGAIN -> {
                    BargainUI.start(context)
                    return true
                }
                RouteTarget.BARGAIN_DETAIL -> {
                    BargainDetailUI.openDetail(context, uri.getQueryParameter("id") ?: "")
                    return true
                }
                RouteTarget.MSG -> {
                    MsgCenterUI.Companion.openMsgCenter(context)
                    return true
                }
                RouteTarget.ABOUT -> {
                    // Ignores the query and appends the running app version to the page address.
                    AppWebActivity.start(context, "https://m.store.example/about.html?ver=" + AppGlobals.AppVersion.instance.getVersion(), R.color.red_ff5944)
                    return true
                }
                RouteTarget.MINA_APP -> {
                    var path = uri.getQueryParameter("path")
                    var appId = uri.getQueryParameter("wxid")
                    Logger.info("hhh---,mina-app-path = $path")
                    // A missing path or wxid is passed as "".
                    WeChatMiniAppShare.launchMiniProgram(path ?: ""
                            , appId ?: "")

                    return true
                }
            }

            // From here on the URI matched no route, and only callers that set ignoreTopActivity
            // get a fallback.
            if (ignoreTopActivity) {

                var url = uri.toString()
                if (url.startsWith("xiaotemai://app/")) {
                    ToastUtil.show("请安装新版后重试")
                    return true
                }


                // When singleTop is set, the current task is left where it is.
                if (!singleTop) bringTaskToFront(context, App.ApiHolder.instance.currentActivity!!)

                try {
                    val schme = uri.toString()
                    // only well-formed URLs are opened in the web page
                    URL(schme)
                    AppWebActivity.start(context, schme, requestCode)
                    return true
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }

            }
            // false tells the caller that nothing was opened.
            return false
        }


    }

}
