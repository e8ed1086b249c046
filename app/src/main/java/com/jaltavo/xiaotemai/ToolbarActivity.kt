/*
 * Base screen that wraps each subclass layout in a shared toolbar frame and reports its lifecycle
 * to network code. onCreate installs the frame; after that, the overridden setContentView inflates
 * into fl_content, so a subclass must call super.onCreate before setting its layout. Every
 * lifecycle callback pushes an event into one subject, which lifecycleObservable exposes.
 * showDialog and dismissDialog drive one reusable progress dialog, and selectImage stores a
 * listener that onActivityResult later calls with the picked path.
 */
package com.jaltavo.xiaotemai

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.jaltavo.xiaotemai.api.BaseNetView
import com.jaltavo.xiaotemai.bean.event.ActivityLifeCircleEvent
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_toolbar.*
import rx.Observable
import rx.subjects.PublishSubject

/**
 * 带标题栏的基类：标题、右侧按钮、加载框，以及网络请求所需的生命周期事件
 */
open class ToolbarActivity : AppCompatActivity(), BaseNetView {

    /**
     * A PublishSubject passes on only the events sent after subscription. A subscriber added in a
     * subclass onCreate misses CREATE, which goes out at the end of this onCreate, and sees START
     * next.
     */
    private val lifecycleSubject = PublishSubject.create<ActivityLifeCircleEvent>()
    private var loadingDialog: ProgressDialog? = null
    private var pageAlive = false
    private var imageSelectedListener: PhotoPickerActivity.OnImageSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the superclass overload directly, since the overridden one below would inflate
        // into fl_content before that frame exists.
        super.setContentView(R.layout.activity_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        pageAlive = true
        lifecycleSubject.onNext(ActivityLifeCircleEvent.CREATE)
    }

    override fun setContentView(layoutResID: Int) {
        // Only the layout-id overload is redirected into the content frame under the toolbar.
        layoutInflater.inflate(layoutResID, fl_content, true)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityLifeCircleEvent.START)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        lifecycleSubject.onNext(ActivityLifeCircleEvent.RESUME)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        lifecycleSubject.onNext(ActivityLifeCircleEvent.PAUSE)
    }

    override fun onStop() {
        super.onStop()
        lifecycleSubject.onNext(ActivityLifeCircleEvent.STOP)
    }

    override fun onDestroy() {
        // The page is marked dead and the dialog dismissed before DESTROY is sent, so subscribers
        // reacting to it already see isPageAlive false.
        pageAlive = false
        dismissDialog()
        lifecycleSubject.onNext(ActivityLifeCircleEvent.DESTROY)
        super.onDestroy()
    }

    /** 从系统相册选一张图片，选好后把它的路径交给 listener */
    fun selectImage(listener: PhotoPickerActivity.OnImageSelectedListener) {
        // One listener at a time; a second call before the result replaces the first.
        imageSelectedListener = listener
        startActivityForResult(Intent(this, PhotoPickerActivity::class.java), PhotoPickerActivity.REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra(PhotoPickerActivity.EXTRA_PATH)
        // A cancelled pick, or a result for another request, leaves the listener uncalled and
        // still stored.
        if (requestCode == PhotoPickerActivity.REQUEST_CODE && resultCode == RESULT_OK && path != null) {
            imageSelectedListener?.onImageSelected(path)
        }
    }

    override fun lifecycleObservable(): Observable<ActivityLifeCircleEvent> = lifecycleSubject

    override fun showDialog(msgCanNull: String?) {
        // Created once and reused; a null message shows as empty text.
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(this)
        }
        loadingDialog?.setMessage(msgCanNull ?: "")
        loadingDialog?.show()
    }

    override fun dismissDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * True from onCreate until onDestroy starts, but false earlier once finish has been called.
     */
    fun isPageAlive(): Boolean = pageAlive && !isFinishing

    open fun findViewCached(id: Int): View? = findViewById(id)

    fun setToolbarTitle(title: String?) {
        tv_toolbar_title.text = title
    }

    fun setToolbarColor(@ColorRes colorRes: Int) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes))
        tv_toolbar_title.setTextColor(Color.WHITE)
    }

    fun hideDividerLine() {
        v_divider_line.visibility = View.GONE
    }

    fun hideToolbar() {
        toolbar.visibility = View.GONE
        hideDividerLine()
    }

    @JvmOverloads
    fun setRightTitle(title: String, listener: View.OnClickListener, color: Int = 0) {
        tv_right_title.text = title
        tv_right_title.visibility = View.VISIBLE
        tv_right_title.setOnClickListener(listener)
        // color is a color value, not a resource id like the one setToolbarColor takes, and 0
        // keeps the layout's text color. JvmOverloads gives Java callers a two-argument form.
        if (color != 0) {
            tv_right_title.setTextColor(color)
        }
    }

    fun setCloseButton(@DrawableRes resId: Int, listener: View.OnClickListener) {
        iv_toolbar_close.setBackgroundResource(resId)
        iv_toolbar_close.visibility = View.VISIBLE
        iv_toolbar_close.setOnClickListener(listener)
    }

    fun setRefreshImage(@DrawableRes resId: Int, listener: View.OnClickListener) {
        iv_toolbar_refresh.setBackgroundResource(resId)
        iv_toolbar_refresh.visibility = View.VISIBLE
        iv_toolbar_refresh.setOnClickListener(listener)
    }

    /** 内容区不留标题栏，背景透明 */
    fun makeContentTransparent() {
        hideToolbar()
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun setLightStatusBar(light: Boolean) {
        val flags = window.decorView.systemUiVisibility
        // Sets or clears only the light-status-bar flag and leaves the other flags as they were.
        window.decorView.systemUiVisibility = if (light) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
