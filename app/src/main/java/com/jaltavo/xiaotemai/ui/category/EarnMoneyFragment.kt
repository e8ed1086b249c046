/*
 * Shows the user's earnings screen by running three requests in a chain: copywriting, then
 * banners, then a money summary, each started from the previous one's success callback. They fill
 * text, images, a progress ring and animated amounts in the inflated layout. Loading starts lazily
 * when the fragment becomes visible or resumes while dataLoaded is false, and a login or logout
 * event from EventBus clears that flag so the next visible resume reloads. After the copy loads,
 * an announcement step may show a newcomer dialog and then a gift popup, whose image URL comes
 * from the copy response; giftShown limits that popup to one showing. Every request takes an
 * isRefresh flag: true reports failures as toasts for swipe refresh, false sends them to the
 * full-screen loading layout.
 */
package com.jaltavo.xiaotemai.ui.category

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.BaseFragment
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.StatEvent
import com.jaltavo.xiaotemai.WebSchemeRedirect
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.bean.BannerRet
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.MyOwnMoney
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.event.CmdEvent
import com.jaltavo.xiaotemai.customview.CircleProgress
import com.jaltavo.xiaotemai.customview.LoadingLayout
import com.jaltavo.xiaotemai.customview.NumberAnimTextView
import com.jaltavo.xiaotemai.ui.activity.FriendStoreMoneyUI
import com.jaltavo.xiaotemai.ui.activity.HomeUI
import com.jaltavo.xiaotemai.ui.activity.MoneyDetailUI
import com.jaltavo.xiaotemai.ui.activity.StoreOrderUI
import com.jaltavo.xiaotemai.ui.activity.WithDrawAlipayUI
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.util.AppGlobals
import com.jaltavo.xiaotemai.util.AppVersion
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.DisplayUtil
import com.jaltavo.xiaotemai.util.KefuHelper
import com.jaltavo.xiaotemai.util.Logger
import com.jaltavo.xiaotemai.util.StringUtil
import com.jaltavo.xiaotemai.util.UserPrefs
import com.qbaobei.common.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import de.greenrobot.event.EventBus

/**
 * Registered with EventBus from onCreateView until onDestroyView; onEvent is the handler EventBus
 * finds by its name and CmdEvent parameter.
 */
class EarnMoneyFragment: BaseFragment() {

    /**
     * Image URL for the gift popup, taken from the "redgift" entry of the copy response; while it
     * is empty, loadBackgroundImage does nothing.
     */
    private var backgroundUrl = ""
    /**
     * Link opened from the intro banner and from the newcomer dialog's bottom view, taken from the
     * "app_video_introduce_url" copy entry.
     */
    var schemeUrl = ""

    /**
     * Set true as soon as a load chain starts, not when it succeeds, so a failed load is retried
     * only through the reload button or swipe refresh, or after a login or logout event clears it.
     */
    private var dataLoaded: Boolean = false
    // set once the gift popup has been shown (or suppressed after logout)
    private var giftShown: Boolean = false

    /**
     * Logged-out users go straight to the gift image. Logged-in users first call receiveReward and
     * get the image only when it answers errcode 0, so any other errcode or a network error shows
     * no popup.
     */
    private fun requestPopupAd() {
        if (!UserPrefs.isLoggedIn()) {
            loadBackgroundImage(backgroundUrl)
            return
        }

        RequestExecutor.INSTANCE.execute(App.ApiHolder.apiService.receiveReward(),
                object : ResponseObserver<String>(this, false, false) {
                    override fun handleResponse(response: Response<String>) {
                        super.handleResponse(response)
                        if(response.errcode == 0){
                            loadBackgroundImage(backgroundUrl)
                        }
                    }
                }, 1000L)
    }

    /**
     * Chooses what follows the copy load. Logged out: the popup is requested only when
     * AppVersion.hasShown reports false for the stored new version. Logged in with the new-guide
     * flag set: a newcomer dialog appears after 500 ms, and either of its views clears the flag
     * before requesting the popup. Any other logged-in case requests the popup directly.
     */
    private fun showAnnouncement(){
        if (!UserPrefs.isLoggedIn()) {
            if(!AppVersion.hasShown(UserPrefs.getNewVersion())){
                requestPopupAd()
            }
            return
        }

        if (UserPrefs.isNewGuide()) {
            Handler().postDelayed({
                val dialog = DialogFactory.createNewerDialog2(activity!!)
                dialog.bottomView?.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                        // An empty schemeUrl, meaning the copy had no "app_video_introduce_url"
                        // entry, just closes the dialog without redirecting.
                        if (schemeUrl.isNotEmpty()) {
                            WebSchemeRedirect.handleSchemeString(activity!!, schemeUrl, true)
                        }
                        // Clearing the flag makes every later showAnnouncement call, such as the
                        // reload after the gift dialog closes, skip this dialog and go straight to
                        // requestPopupAd.
                        UserPrefs.setNewGuide(false)
                        requestPopupAd()
                    }
                })
                dialog.topView?.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                        UserPrefs.setNewGuide(false)
                        requestPopupAd()
                    }
                })
                dialog.show()
            }, 500)

            return
        }

        requestPopupAd()
    }

    /**
     * Fetches the image through Fresco's decoded-image pipeline and shows the gift dialog on the
     * UI thread, sized from the decoded bitmap. giftShown is checked both before fetching and in
     * the callback because two requests can overlap: for a logged-out user, both the AppVersion
     * callback in onViewCreated and showAnnouncement call requestPopupAd, and only the first
     * result to arrive opens a dialog.
     */
    private fun loadBackgroundImage(imageUrl: String?) {

        if (!TextUtils.isEmpty(imageUrl)) {

            if (giftShown) {
                return
            }

            Logger.error("loadbg = " +
                    Uri.parse(StringUtil.nullToEmpty(imageUrl)))

            var request: ImageRequest? = ImageRequestBuilder.newBuilderWithSource(
                    Uri.parse(StringUtil.nullToEmpty(imageUrl))).build()

            val dataSource = Fresco.getImagePipeline().fetchDecodedImage(
                    request, null)
            dataSource.subscribe(object: BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {
                    if (giftShown) {
                        return
                    }

                    giftShown = true

                    System.gc()

                    // A null bitmap passes 0 for both height and width.
                    val dialog = DialogFactory.createNewGiftDialog(activity!!,
                            imageUrl!!, bitmap?.height ?: 0, bitmap?.width ?: 0)
                    dialog.show()

                    // Logged in: dismissing the popup switches HomeUI to tab 0 and reloads with
                    // isRefresh true. That reload reaches showAnnouncement again, but giftShown is
                    // already true, so no second popup appears. Logged out: the dialog's top view
                    // instead closes it and opens the login screen.
                    if (UserPrefs.isLoggedIn()) {
                        dialog.setOnDismissListener({
                            (activity as HomeUI).selectTab(0)
                            refreshDataInternal(true)
                        })
                    } else {
                        dialog.topView?.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(view: View) {
                                dialog.dismiss()

                                LoginUI.launcher.start(activity!!, "", false)
                            }
                        })
                    }
                }

                // A failed download leaves giftShown false, so a later call can try again.
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                }
            }, UiThreadImmediateExecutorService.getInstance())
        }
    }

    /**
     * Single entry point for loading; the chain always starts with the copy request. dataLoaded is
     * set first so that onResume and setUserVisibleHint don't start a second chain while this one
     * runs.
     */
    private fun refreshDataInternal(isRefresh: Boolean) {
        dataLoaded = true
        loadEarnMoneyCopy(isRefresh)
    }

    /**
     * Last step of the chain. Logged out: hides the loading layout and head, stops the swipe
     * spinner and shows the login prompt without any request. Logged in: shows the head and
     * requests getMyOwnMoney.
     */
    private fun loadMoneyInfo(isRefresh: Boolean) {
        if (!UserPrefs.isLoggedIn()){
            view!!.findViewById<LoadingLayout>(R.id.loading_frame)!!.setVisibility(View.GONE)
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipefreshlayout)!!.isRefreshing = false
            view!!.findViewById<LinearLayout>(R.id.ll_login_container)!!.setVisibility(View.VISIBLE)
            view!!.findViewById<LinearLayout>(R.id.ll_head)!!.setVisibility(View.GONE)
            return
        }

        view!!.findViewById<LinearLayout>(R.id.ll_login_container)!!.setVisibility(View.GONE)
        view!!.findViewById<LinearLayout>(R.id.ll_head)!!.setVisibility(View.VISIBLE)
        RequestExecutor.execute(
                App.ApiHolder.apiService.getMyOwnMoney(),
                object : ResponseObserver<Any>(this, false) {
                    override fun handleResponse(response: Response<Any>) {
                        super.handleResponse(response)

                        // The spinner stops here on both success and errcode failure, since this
                        // is the final response of a refresh.
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipefreshlayout)!!.isRefreshing = false

                        if(response.errcode != 0){

                            if(isRefresh){
                                ToastUtil.show(response.errmsg)
                            }else{
                                view!!.findViewById<LoadingLayout>(R.id.loading_frame)?.let {
                                    it.failedLoading(response.errmsg, response.errcode)
                                }
                            }

                            return
                        }

                        view!!.findViewById<LoadingLayout>(R.id.loading_frame)?.let {
                            it.setVisibility(View.GONE)
                        }


                        val money:MyOwnMoney = response.data as MyOwnMoney

                        view!!.findViewById<CircleProgress>(R.id.circle)!!.reset()
                        // The ring is reset and given a maximum of 30 before annualRate is
                        // assigned as its value.
                        view!!.findViewById<CircleProgress>(R.id.circle)!!.maxValue = 30F
                        view!!.findViewById<CircleProgress>(R.id.circle)!!.setHint("HINT")
                        view!!.findViewById<CircleProgress>(R.id.circle)!!.value = money!!.annualRate.toFloat()
                        // Equal amounts count as rising. Today 1.5 and yesterday 1.5 give 0, which
                        // shows the up arrow; today 1.0 and yesterday 1.5 give -0.5, which shows
                        // the down arrow.
                        if (money!!.todayMoney-money.yesterdayMoney>=0){
                            view!!.findViewById<ImageView>(R.id.iv_money_trend)!!.setImageResource(R.mipmap.jiantou_up)
                        }else{
                            view!!.findViewById<ImageView>(R.id.iv_money_trend)!!.setImageResource(R.mipmap.jiantou_down)
                        }
                        view!!.findViewById<NumberAnimTextView>(R.id.tv_today_money)!!.setNumberString(money!!.todayMoney.toString())
                        view!!.findViewById<NumberAnimTextView>(R.id.tv_saveMoney)!!.setNumberString(money!!.saveMoney.toString())
                        view!!.findViewById<NumberAnimTextView>(R.id.tv_cumulationMoney)!!.setNumberString(money!!.cumulationMoney.toString())
                        view!!.findViewById<NumberAnimTextView>(R.id.tv_platinumMoney)!!.setNumberString(money!!.platinumMoney.toString())
                        view!!.findViewById<NumberAnimTextView>(R.id.tv_goldenMoney)!!.setNumberString(money!!.goldMoney.toString())
                        // Prefix and postfix are set before the number, so the withdrawable
                        // balance appears with its label and currency unit.
                        view!!.findViewById<NumberAnimTextView>(R.id.tv_drawcash)!!.setPrefixString("可提现余额:")
                        view!!.findViewById<NumberAnimTextView>(R.id.tv_drawcash)!!.setPostfixString("元")
                        view!!.findViewById<NumberAnimTextView>(R.id.tv_drawcash)!!.setNumberString(money!!.drawCrash.toString())

                    }

                    // On a network failure during a refresh, a toast appears and the spinner
                    // stops. On a first load or reload, the loading layout shows its failed state
                    // with code 404.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (isRefresh){
                            ToastUtil.show("找不到网络了\n“别紧张，试试看刷新页面”")
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipefreshlayout)!!.isRefreshing = false
                        }else{
                            view!!.findViewById<LoadingLayout>(R.id.loading_frame)?.let {
                                it.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                            }
                        }
                    }
                })
    }

    /**
     * Second step. Shows active banners in a three-column grid, replacing the adapter on every
     * load, then starts loadMoneyInfo. An errcode failure or network error stops the chain here,
     * so the money section keeps its previous contents.
     */
    private fun loadBanners(isRefresh: Boolean) {
        RequestExecutor.execute(
                App.ApiHolder.apiService.getBanners("active"),
                object : ResponseObserver<Any>(this, false) {
                    override fun handleResponse(response: Response<Any>) {
                        super.handleResponse(response)

                        if(response.errcode != 0){

                            if(isRefresh){
                                ToastUtil.show(response.errmsg)
                            }else{
                                view!!.findViewById<LoadingLayout>(R.id.loading_frame)?.let {
                                    it.failedLoading(response.errmsg, response.errcode)
                                }
                            }

                            return
                        }

                        view!!.findViewById<RecyclerView>(R.id.rv_banner)!!.setHasFixedSize(true)
                        // With nested scrolling off, the grid leaves drag gestures to its
                        // scrolling parent instead of scrolling on its own.
                        view!!.findViewById<RecyclerView>(R.id.rv_banner)!!.setNestedScrollingEnabled(false)
                        view!!.findViewById<RecyclerView>(R.id.rv_banner)!!.setLayoutManager(GridLayoutManager(activity,3))
                        view!!.findViewById<RecyclerView>(R.id.rv_banner)!!.setAdapter(BannerAdapter(response.data as List<BannerRet>))

                        loadMoneyInfo(isRefresh)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (isRefresh){
                            ToastUtil.show("找不到网络了\n“别紧张，试试看刷新页面”")
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipefreshlayout)!!.isRefreshing = false
                        }else{
                            view!!.findViewById<LoadingLayout>(R.id.loading_frame)?.let {
                                it.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                            }
                        }
                    }
                })
    }

    /**
     * First step. Walks the key/value map of the "earnmoney" copy, applies known keys to views and
     * fields, and ignores unknown ones; a null key is matched as "" and so ignored.
     * showAnnouncement is called after the loop because it needs backgroundUrl and schemeUrl
     * filled. loadBanners and showAnnouncement start together, so the popup flow does not wait for
     * banners or money info.
     */
    private fun loadEarnMoneyCopy(isRefresh: Boolean) {
        RequestExecutor.execute(
                App.ApiHolder.apiService.searchByCode("earnmoney"),
                object : ResponseObserver<Any>(this, false) {
                    override fun handleResponse(response: Response<Any>) {
                        super.handleResponse(response)

                        if(response.errcode != 0){

                            if(isRefresh){
                                ToastUtil.show(response.errmsg)
                            }else{
                                view!!.findViewById<LoadingLayout>(R.id.loading_frame)?.let {
                                    it.failedLoading(response.errmsg, response.errcode)
                                }
                            }

                            return
                        }

                        val copy: CopyWriterMaps = response.data as CopyWriterMaps
                        copy.copyWriterMaps.forEach {
                            when(it.key ?: ""){
                                "active_all_title1" ->{
                                    view!!.findViewById<TextView>(R.id.tv_active_all_title1)!!.setText(it.value)
                                }
                                "active_all_title2" ->{
                                    view!!.findViewById<TextView>(R.id.tv_active_all_title2)!!.setText(it.value)
                                }
                                "video_introduce_pic" ->{
                                    view!!.findViewById<SimpleDraweeView>(R.id.sdv_banner)!!.setImageURI(it.value)
                                }
                                "redgift" -> {
                                    // Only stored here; the image is fetched later by
                                    // loadBackgroundImage.
                                    backgroundUrl = it.value
                                }
                                "app_video_introduce_url" ->{
                                    schemeUrl = it.value

                                    // The listener reads schemeUrl at click time, so a later load
                                    // with a different entry changes the target without binding a
                                    // new listener.
                                    view!!.findViewById<SimpleDraweeView>(R.id.sdv_banner)!!.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(view: View) {

                                            MobclickAgent.onEvent(context, StatEvent.introducation_h5_click.eventId)
                                            WebSchemeRedirect.handleSchemeString(activity!!, schemeUrl, true)
                                        }
                                    })
                                }
                                "app_kefu_path" -> {
                                    // Only persisted; nothing in this fragment reads it back.
                                    UserPrefs.setApkKefuPath(it.value)
                                }
                                "contact" -> {
                                    view!!.findViewById<SimpleDraweeView>(R.id.sdv_contact)!!.setImageURI(it.value)
                                }
                            }
                        }

                        loadBanners(isRefresh)

                        showAnnouncement()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (isRefresh){
                            ToastUtil.show("找不到网络了\n“别紧张，试试看刷新页面”")
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipefreshlayout)!!.isRefreshing = false
                        }else{
                            view!!.findViewById<LoadingLayout>(R.id.loading_frame)?.let {
                                it.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                            }
                        }
                    }
                })
    }

    /**
     * Registration here pairs with the unregister in onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_earn_money, container, false)
    }

    /**
     * Wires the static views once per view creation; data arrives later through
     * refreshDataInternal.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Copies the bar's current layout params and changes only the top margin, to the status
        // bar height, so the bar starts below the system status bar.
        val layoutParams = RelativeLayout.LayoutParams(view!!.findViewById<RelativeLayout>(R.id.rl_status_bar)!!.layoutParams)
        layoutParams.setMargins(0, DisplayUtil.getStatusBarHeight(activity), 0, 0)
        view!!.findViewById<RelativeLayout>(R.id.rl_status_bar)!!.setLayoutParams(layoutParams)

        view!!.findViewById<LoadingLayout>(R.id.loading_frame)?.let {
            it.setVisibility(View.VISIBLE)
        }

        // After the first-launch update check completes, logged-out users get the gift popup. If
        // the copy has not loaded yet, backgroundUrl is still empty and nothing shows.
        AppVersion(activity!!, activity!! as ToolbarActivity).checkFirstLunchUpdate(false, false, object: AppVersion.PopupAdListener{
            override fun onCompleted() {
                if (!UserPrefs.isLoggedIn()) {
                    requestPopupAd()
                }
            }
        })

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipefreshlayout)!!.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                refreshDataInternal(true)
            }
        })
        view!!.findViewById<LoadingLayout>(R.id.loading_frame)?.let {
            it.getReloadButton().setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // Ignores taps while the layout reports it is already loading, so repeated
                    // taps don't start overlapping chains. The reload uses isRefresh false, so its
                    // errors come back to this layout.
                    if (!view!!.findViewById<LoadingLayout>(R.id.loading_frame)!!.isLoading()) {
                        view!!.findViewById<LoadingLayout>(R.id.loading_frame)!!.startLoading()
                        refreshDataInternal(false)
                    }
                }
            })
        }

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipefreshlayout)!!.setColorSchemeColors(activity!!.getResources().getColor(R.color.red_ff5944))

        view!!.findViewById<TextView>(R.id.tv_alipay)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                WithDrawAlipayUI.companion.startWithdrawCheck(activity as ToolbarActivity)
            }
        })

        view!!.findViewById<TextView>(R.id.tv_store_order)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                StoreOrderUI.launch(activity as Context, "")
            }
        })

        view!!.findViewById<NumberAnimTextView>(R.id.tv_cumulationMoney)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                MoneyDetailUI.launcher.start(context!!, 0)
            }
        })
        view!!.findViewById<NumberAnimTextView>(R.id.tv_saveMoney)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                MoneyDetailUI.launcher.start(context!!, 1)
            }
        })
        view!!.findViewById<NumberAnimTextView>(R.id.tv_platinumMoney)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                FriendStoreMoneyUI.start(context!!,FriendStoreMoneyUI.platinumType)
            }
        })
        view!!.findViewById<NumberAnimTextView>(R.id.tv_goldenMoney)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                FriendStoreMoneyUI.start(context!!,FriendStoreMoneyUI.goldType)
            }
        })

        view!!.findViewById<NumberAnimTextView>(R.id.tv_today_money)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                MoneyDetailUI.launcher.start(context!!, 0)
            }

        })

        view!!.findViewById<SimpleDraweeView>(R.id.sdv_contact)!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                KefuHelper.openKefu(activity!!)
            }
        })

        view!!.findViewById<TextView>(R.id.tv_login)!!.setOnClickListener{
            LoginUI.launcher.start(context!!, "", false)
        }
        // Mode 0 shows both verify-lock sections; any other value hides them.
        if (AppGlobals.instance.mode == 0){
            view!!.findViewById<LinearLayout>(R.id.ll_verify_lock)!!.visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_verify_lock_2)!!.visibility = View.VISIBLE
        }else{
            view!!.findViewById<LinearLayout>(R.id.ll_verify_lock)!!.visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_verify_lock_2)!!.visibility = View.GONE
        }
    }


    /**
     * Starts a load when the fragment becomes the visible page and nothing has been loaded since
     * creation or since the last login or logout. dataLoaded keeps this and onResume from loading
     * twice.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && !dataLoaded) {
            refreshDataInternal(false)
        }
    }

    /**
     * Login and logout both show the loading layout and force a reload the next time the page is
     * visible. Logout sets giftShown true, so no gift popup appears after logging out; login sets
     * it false, so the popup can appear again.
     */
    fun onEvent(event: CmdEvent) {
        if (event == CmdEvent.LOGIN || event == CmdEvent.LOGOUT) {
            giftShown = event == CmdEvent.LOGOUT
            view!!.findViewById<LoadingLayout>(R.id.loading_frame)!!.setVisibility(View.VISIBLE)
            dataLoaded = false
        }
    }

    /**
     * Covers resumes while the page is already visible, such as returning after a login event has
     * cleared dataLoaded.
     */
    override fun onResume() {
        super.onResume()
        if (userVisibleHint && !dataLoaded) {
            refreshDataInternal(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Binds each banner's image and makes a tap open its appUrl through WebSchemeRedirect, passing
     * an empty string when appUrl is null. The class is inner so its click handler can reach the
     * fragment's activity.
     */
    inner class BannerAdapter(tempData: List<BannerRet>):
            BaseQuickAdapter<BannerRet, BaseViewHolder>(R.layout.item_banner, tempData) {

        override fun convert(helper: BaseViewHolder, item: BannerRet) {
            bindBanner(helper, item)
        }

        private fun bindBanner(helper: BaseViewHolder, banner:BannerRet){

            (helper.getView<View>(R.id.sdv_main) as SimpleDraweeView).setImageURI(banner.img)

            (helper.getView<View>(R.id.sdv_main) as SimpleDraweeView).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    WebSchemeRedirect.handleSchemeString(activity!!, banner.appUrl ?: "", true)

                }
            })

        }

    }
}
