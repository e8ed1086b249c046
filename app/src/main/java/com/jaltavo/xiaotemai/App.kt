package com.jaltavo.xiaotemai

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.drawee.backends.pipeline.Fresco
import com.jaltavo.xiaotemai.api.ApiService
import com.jaltavo.xiaotemai.api.SignInterceptor
import com.jaltavo.xiaotemai.ui.activity.HomeUI
import com.qbaobei.common.util.ToastUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class App : Application() {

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
        ApiHolder.apiService = Retrofit.Builder()
                .baseUrl(baseUrl ?: getString(R.string.api_base_url))
                .client(OkHttpClient.Builder().addInterceptor(SignInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
    }

    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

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
    }
}
