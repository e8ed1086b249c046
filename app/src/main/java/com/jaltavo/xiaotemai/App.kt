/*
 * Sets up process-wide state when the app starts and gives the rest of the app a few helpers.
 * onCreate publishes the application through ApiHolder.instance. It takes the script and API
 * addresses from the companion fields, or from string resources when those are unset, and builds
 * the ApiService that ApiHolder.apiService hands out. A lifecycle callback keeps the live
 * activities in creation order, and currentActivity and homeUI pick the newest of each kind from
 * that list. Both ApiHolder fields are lateinit, so reading them before onCreate throws.
 */
package com.jaltavo.xiaotemai

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import com.facebook.drawee.backends.pipeline.Fresco
import com.jaltavo.xiaotemai.api.ApiService
import com.jaltavo.xiaotemai.api.SignInterceptor
import com.jaltavo.xiaotemai.ui.activity.HomeUI
import com.jaltavo.xiaotemai.util.CrashHandler
import com.qbaobei.common.util.ToastUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class App : Application() {

    /**
     * Activities in the order they were created: added on create, removed on destroy, so the
     * newest live one is last even when another is resumed.
     */
    private val activities = ArrayList<Activity>()

    /** The activity in front that runs requests, if any */
    val currentActivity: ToolbarActivity?
        get() = activities.lastOrNull { it is ToolbarActivity } as ToolbarActivity?

    /** The home screen, while it is open */
    val homeUI: HomeUI?
        get() = activities.lastOrNull { it is HomeUI } as HomeUI?

    override fun onCreate() {
        super.onCreate()
        ApiHolder.instance = this
        CrashHandler.getInstance().init(this)
        // A value set before start wins and is written back, so later reads see the address in
        // use. baseUrl, by contrast, is only read below and stays null when the resource is used.
        scriptUrl = scriptUrl ?: getString(R.string.script_url)
        ToastUtil.init(this)
        Fresco.initialize(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        // Every request passes through SignInterceptor, and the RxJava adapter lets ApiService
        // methods return Observables. Changing baseUrl after this has no effect on this instance.
        ApiHolder.apiService = Retrofit.Builder()
                .baseUrl(baseUrl ?: getString(R.string.api_base_url))
                .client(OkHttpClient.Builder().addInterceptor(SignInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
    }

    /** 回到首页并切到第 index 个标签（0 生钱、1 省钱、2 我的） */
    fun startPage(index: Int, bundle: Bundle) {
        val intent = Intent(this, HomeUI::class.java).putExtras(bundle).putExtra(HomeUI.EXTRA_TAB, index)
        // NEW_TASK is needed because this starts from the application context. CLEAR_TOP with
        // SINGLE_TOP closes the screens above an existing HomeUI and hands it the intent.
        // EXTRA_TAB is put after the bundle, so it overrides a same-named key in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    /** 调试包（debuggable）：微信小程序打开体验版 */
    fun isDebug(): Boolean = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * Returns empty text when the package has no versionName.
     */
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * JvmStatic lets Java read both as plain static fields of ApiHolder.
     */
    object ApiHolder {
        @JvmStatic
        lateinit var instance: App

        @JvmStatic
        lateinit var apiService: ApiService
    }

    companion object {
        /** The API server's address (…/v1.3.0/); a run or a test may set it before the app starts, else R.string.api_base_url */
        @JvmStatic
        var baseUrl: String? = null

        /** The Taobao script's address (android_taobao.js, fetched at the start); set like baseUrl, else R.string.script_url */
        @JvmStatic
        var scriptUrl: String? = null
    }
}
