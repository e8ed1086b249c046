/*
 * Shows one product's detail page, opened by goods id, as a scrolling list with a header and
 * detail pictures, plus a share-for-reward flow. onCreate starts a strict chain of requests:
 * loadCopyWriters fills the copy text fields, then loadShareInfo picks the share dialog text, then
 * loadGoodsDetail fills the list and sets the coupon price. Each step starts only when the one
 * before it succeeds, because later steps and fillPlaceholders read the fields the earlier steps
 * set. Scrolling the list fades the title bar and shows or hides the bottom bar. A
 * WeixinReturnEvent delivered through EventBus records a finished share with the server and shows
 * a toast.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.StatEvent
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.GoodsDetailRet
import com.jaltavo.xiaotemai.bean.GoodsShowRet
import com.jaltavo.xiaotemai.bean.MiniAppShareItem
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.ShareRet
import com.jaltavo.xiaotemai.bean.event.WeixinReturnEvent
import com.jaltavo.xiaotemai.customview.GoodsDetailTop
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.DisplayUtil
import com.jaltavo.xiaotemai.util.Logger
import com.jaltavo.xiaotemai.util.TaobaoManager
import com.jaltavo.xiaotemai.util.UserPrefs
import com.jaltavo.xiaotemai.util.WeChatMiniAppShare
import com.umeng.analytics.MobclickAgent
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_goods_detail.*
import java.util.Random
import kotlin.math.pow

/**
 * Starts with no toolbar. It uses its own title view and two back buttons, whose opacities are
 * swapped by setTitleAlpha.
 */
class GoodsDetailUI : ToolbarActivity() {
    /**
     * Null until the user first opens the share dialog; onEvent cancels it only when it exists.
     */
    private var shareDialog: DialogFactory.CustomDialog? = null
    /**
     * Comes from the "goodsId" extra. It is sent to getGoodsDetail and replaces "{id}" in the
     * share path.
     */
    private var goodsId = ""

    /**
     * These copy strings start empty. loadCopyWriters fills them by key, and any key the server
     * leaves out keeps its empty value.
     */
    private var saveNotice = ""
    private var saveNoticeTitle = ""
    private var shareNum = ""
    private var shareBtn = ""
    private var shareSuccess = ""
    private var shareDialogBtn = ""
    private var shareDialogDesc2 = ""
    private var shareDialogDesc1 = ""
    /**
     * Set to either shareDialogDesc1 or shareDialogDesc2, first by loadShareInfo and again after
     * each successful share in onEvent.
     */
    private var shareDialogContent = ""
    private var shareDialogTitle = ""
    /**
     * The coupon price as text from the detail response. It fills the {tickePrice} placeholder, so
     * it stays empty until loadGoodsDetail succeeds.
     */
    private var couponPrice = ""
    private var shareTitle = ""
    private var shareDesc = ""
    private var sharePath = ""
    /**
     * The product image URL, added to the share item's image set.
     */
    private var image = ""

    private lateinit var adapter: GoodsDetailAdapter
    /**
     * Backs the adapter. Index 0 is the detail response itself, used as the header, and every
     * later entry is one detail picture.
     */
    private var items = ArrayList<MultiItemEntity>()

    companion object {
        // Users who are not logged in go to the login screen and this page does not open; the
        // click statistic is recorded only for logged-in users.
        fun start(context: Context, goodsId: String) {
            if (!UserPrefs.isLoggedIn()) {
                LoginUI.launcher.start(context, "", false)
                return
            }
            MobclickAgent.onEvent(context, StatEvent.goodsdetail_click.getEventId())
            val bundle = Bundle()
            bundle.putString("goodsId", goodsId)
            ActivityNavigator.startActivity(context, GoodsDetailUI::class.java, false, bundle)
        }
    }

    /**
     * Plays the scale, fade and slide-in animations together.
     */
    private fun showBottomContainer() {
        val bottomLayout = findViewById<LinearLayout>(R.id.ll_bottom_container)!!
        // The visibility check means the animation runs only when the state changes, not on every
        // scroll callback.
        if (bottomLayout.visibility != View.VISIBLE) {
            bottomLayout.visibility = View.VISIBLE
            bottomLayout.clearAnimation()
            val animationSet = AnimationSet(true)
            animationSet.addAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in))
            animationSet.addAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in))
            animationSet.addAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_1s))
            bottomLayout.startAnimation(animationSet)
        }
    }

    /**
     * The bar becomes INVISIBLE rather than GONE, so the layout around it does not shift.
     */
    private fun hideBottomContainer() {
        val bottomLayout = findViewById<LinearLayout>(R.id.ll_bottom_container)!!
        if (bottomLayout.visibility == View.VISIBLE) {
            bottomLayout.visibility = View.INVISIBLE
            bottomLayout.clearAnimation()
            val animationSet = AnimationSet(true)
            animationSet.addAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_gone))
            animationSet.addAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out))
            animationSet.addAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out_1s))
            bottomLayout.startAnimation(animationSet)
        }
    }

    private fun readGoodsId() {
        // The activity must be started with extras, as start does; without them the !! throws. A
        // missing key gives an empty id.
        val bundle = intent.extras!!
        goodsId = bundle.getString("goodsId") ?: ""
    }

    private fun loadCopyWriters() {
        // This is the first step of the load chain, and the reload button restarts the chain here.
        // The false flag passed to ResponseObserver is kept the same in every request of this
        // class.
        RequestExecutor.execute(App.ApiHolder.apiService.searchByCode("goodsDetail"), object : ResponseObserver<CopyWriterMaps>(this, false) {
            override fun handleResponse(t: Response<CopyWriterMaps>) {
                super.handleResponse(t)
                if (t.errcode != 0) {
                    loading_frame.failedLoading(t.errmsg, t.errcode)
                } else {
                    val data = t.data as CopyWriterMaps
                    // Unknown keys are ignored, and a repeated key keeps the last value.
                    data.copyWriterMaps.forEach { bean ->
                        when (bean.key) {
                            "share_title" -> {
                                // The share title and the share description use the same copy
                                // text.
                                shareTitle = bean.value
                                shareDesc = bean.value
                            }
                            "share_num" -> shareNum = bean.value
                            "share_btn" -> shareBtn = bean.value
                            "share_success" -> shareSuccess = bean.value
                            "save_notice" -> saveNotice = bean.value
                            "save_notice_title" -> saveNoticeTitle = bean.value
                            "share_dialog_title" -> shareDialogTitle = bean.value
                            "share_dialog_desc1" -> shareDialogDesc1 = bean.value
                            "share_dialog_desc2" -> shareDialogDesc2 = bean.value
                            "share_dialog_btn" -> shareDialogBtn = bean.value
                            "share_path" -> sharePath = bean.value
                        }
                    }
                    // Runs only after every copy field is set, because loadShareInfo copies
                    // shareDialogDesc1 or shareDialogDesc2.
                    loadShareInfo()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Network failures at any step show this fixed message with code 404, so the
                // reload button can start the chain again.
                loading_frame.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }

            // Each onNext passes the response to handleResponse, so success and server errors are
            // both handled there.
            override fun onNext(t: Response<CopyWriterMaps>) {
                handleResponse(t)
            }

        })
    }

    private fun loadShareInfo() {
        RequestExecutor.execute(App.ApiHolder.apiService.getShareGoodsShow(), object : ResponseObserver<GoodsShowRet>(this, false) {
            override fun handleResponse(t: Response<GoodsShowRet>) {
                super.handleResponse(t)
                if (t.errcode != 0) {
                    loading_frame.failedLoading(t.errmsg, t.errcode)
                } else {
                    val ret = t.data as GoodsShowRet
                    // A copyWriter value of 1 picks the first text; any other value picks the
                    // second.
                    shareDialogContent = if (ret.copyWriter == 1) {
                        shareDialogDesc1
                    } else {
                        shareDialogDesc2
                    }
                    // Last step of the chain; the list stays behind the loading frame until this
                    // request succeeds.
                    loadGoodsDetail()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                loading_frame.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }

            override fun onNext(t: Response<GoodsShowRet>) {
                handleResponse(t)
            }
        })
    }

    private fun loadGoodsDetail() {
        // Any non-zero errcode keeps the page on the loading frame and shows the server message.
        RequestExecutor.execute(App.ApiHolder.apiService.getGoodsDetail(goodsId), object : ResponseObserver<GoodsDetailRet>(this, false) {
            override fun handleResponse(t: Response<GoodsDetailRet>) {
                super.handleResponse(t)
                when (t.errcode) {
                    0     -> {
                        val detail = t.data as GoodsDetailRet

                        tv_title.text = "商品详情"
                        tv_title.isSelected = true
                        loading_frame.visibility = View.GONE

                        // Clearing before adding stops a reload from adding a second header and a
                        // second set of pictures.
                        items.clear()
                        // The detail object is added as the header entry. dispatchConvert casts
                        // view type 0 to GoodsDetailRet, so this entry must report type 0.
                        items.add(t.data as MultiItemEntity)
                        items.addAll(detail.goodsDetailDtos)
                        adapter.setNewData(items)
                        image = detail.image
                        couponPrice = detail.couponPrice.toString()
                        // For example, with couponPrice 5 the coupon strip shows "5" and its dates
                        // and the plain buy button is hidden. With 0 or less, only the buy button
                        // shows. Both open the same item by numIid.
                        if (detail.couponPrice > 0) {
                            rl_coupon_container.visibility = View.VISIBLE
                            tv_coupon_price.text = detail.couponPrice.toString()
                            tv_coupon_duration.text = detail.couponStart + " - " + detail.couponEnd
                            tv_buy.visibility = View.GONE
                            rl_coupon_container.setOnClickListener {
                                TaobaoManager(this@GoodsDetailUI).openItem(detail.numIid)
                            }
                        } else {
                            rl_coupon_container.visibility = View.GONE
                            tv_buy.visibility = View.VISIBLE
                            tv_buy.setOnClickListener {
                                TaobaoManager(this@GoodsDetailUI).openItem(detail.numIid)
                            }
                        }
                    }
                    else -> {
                        loading_frame.failedLoading(t.errmsg, t.errcode)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                loading_frame.failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404)
            }

            override fun onNext(t: Response<GoodsDetailRet>) {
                handleResponse(t)
            }
        })
    }

    private fun showShareDialog() {
        MobclickAgent.onEvent(this, StatEvent.goodsdetail_share_btn_click.getEventId())
        // The results are written back into the fields, so the title and content keep their filled
        // text for later dialogs.
        shareDialogTitle = fillPlaceholders(shareDialogTitle)
        shareDialogContent = fillPlaceholders(shareDialogContent)
        // The button listener builds the share item only when it is tapped, so it uses the values
        // the fields hold at that moment.
        shareDialog = DialogFactory.createShareGoodsDialog(this, shareDialogTitle,
                shareDialogContent, shareDialogBtn, View.OnClickListener {
            val shareItem = MiniAppShareItem()
            shareItem.desc = fillPlaceholders(shareDesc)
            shareItem.title = fillPlaceholders(shareTitle)
            shareItem.imgSet.add(image)
            // For example, a path "pages/g?id={id}" with goodsId "42" becomes "pages/g?id=42".
            shareItem.path = sharePath.replace("{id}", goodsId)
            // The outcome comes back later as a WeixinReturnEvent to onEvent.
            WeChatMiniAppShare.shareWithRandomImage(shareItem, this@GoodsDetailUI)
            MobclickAgent.onEvent(this@GoodsDetailUI, StatEvent.goodsdetail_share_real_click.getEventId())
        })
        shareDialog!!.show()
    }

    // Fades the title in and the outer back button out as the list scrolls
    fun setTitleAlpha(alpha: Float) {
        // Past full opacity: the title and inner back button are fully shown and the outer back
        // button is hidden.
        if (alpha > 1f) {
            tv_title.alpha = 1f
            iv_back_out.alpha = 0f
            iv_back_in.alpha = 1f
            return
        }

        // Above the top of the list the outer back button shows alone. Note that 0 itself falls
        // through to the general case, which gives the same result.
        if (alpha < 0) {
            tv_title.alpha = 0f
            iv_back_out.alpha = 1f
            iv_back_in.alpha = 0f
            return
        }

        tv_title.alpha = alpha
        iv_back_in.alpha = alpha
        // The tenth power makes the outer button fade quickly. For example, alpha 0.5 gives a
        // title at 0.5 and an outer button at 0.5^10 ≈ 0.001.
        iv_back_out.alpha = (1 - alpha).pow(10);
    }

    // Fills the {shareNum}, {saveMoney} and {tickePrice} placeholders of a copywriter text
    fun fillPlaceholders(text: String): String {
        // {saveMoney} is shareBtn divided by shareNum, both parsed as numbers. For example, "10"
        // and "5" give "2.0". Both strings must parse, so this relies on the copy text being
        // loaded.
        return text
                .replace("{shareNum}", shareNum)
                .replace("{saveMoney}", (shareBtn.toDouble() / shareNum.toDouble()).toString())
                .replace("{tickePrice}", couponPrice)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        // The title bar is 44dp plus the status bar height, and its top padding keeps the text
        // below the status bar.
        tv_title.height = DisplayUtil.getInstance(this).dpToPx(44) + DisplayUtil.getStatusBarHeight(this)
        // The 60dp side padding keeps the title text clear of the back buttons at the left.
        tv_title.setPadding(DisplayUtil.getInstance(this).dpToPx(60), DisplayUtil.getStatusBarHeight(this), DisplayUtil.getInstance(this).dpToPx(60), 0)
        val backOutParams = RelativeLayout.LayoutParams(iv_back_out.layoutParams)
        backOutParams.setMargins(DisplayUtil.getInstance(this).dpToPx(3), DisplayUtil.getStatusBarHeight(this), 0, 0)
        iv_back_out.layoutParams = backOutParams

        val backInParams = RelativeLayout.LayoutParams(iv_back_in.layoutParams)
        backInParams.setMargins(DisplayUtil.getInstance(this).dpToPx(5), DisplayUtil.getStatusBarHeight(this), 0, 0)
        iv_back_in.layoutParams = backInParams

        hideToolbar()
        // Sets the start state: hidden title and inner back button, fully visible outer back
        // button.
        setTitleAlpha(0f)
        readGoodsId()
        // Registration must come before any share can finish, so onEvent receives the WeChat
        // result. onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // The request starts before the adapter is created below. It relies on the response
        // arriving after onCreate returns, because loadGoodsDetail uses adapter.
        loadCopyWriters()

        loading_frame.visibility = View.VISIBLE
        // Reload restarts the whole chain from the copy text, not only the step that failed.
        loading_frame.reloadButton.setOnClickListener {
            loading_frame.startLoading()
            loadCopyWriters()
        }

        adapter = GoodsDetailAdapter(items)
        rv_detail.adapter = adapter
        rv_detail.layoutManager = LinearLayoutManager(this)
        rv_detail.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = rv_detail.layoutManager as LinearLayoutManager

                // The bottom bar shows only once the header at position 0 has scrolled fully out
                // of view.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    showBottomContainer()
                } else {
                    hideBottomContainer()
                }

                val first = layoutManager.findFirstVisibleItemPosition()
                val firstVisibleChildView = layoutManager.findViewByPosition(first)
                val itemHeight = firstVisibleChildView.height
                // The scroll distance is estimated by treating each earlier item as the same
                // height as the first visible one.
                val topHeight = (first) * (itemHeight)
                val scrollHeight = topHeight - firstVisibleChildView.top
                // The title is fully shown after 500px. For example, position 0 with top -250
                // gives 250/500 = 0.5, and position 2 with height 300 and top -100 gives 700/500 =
                // 1.4, which setTitleAlpha limits.
                val alpha = (scrollHeight) / 500f
                Logger.info("hhh---,alpha = $alpha")
                setTitleAlpha(alpha)
            }
        })
        iv_top.setOnClickListener {
            rv_detail.scrollToPosition(0)
        }
        iv_back_out.setOnClickListener {
            onBackPressed()
        }

        iv_back_in.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the destroyed activity gets no more share
        // events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this when WeChat returns from a share. The statistic below is recorded for
     * every return code, but only code 0 continues.
     */
    fun onEvent(event: WeixinReturnEvent) {
        MobclickAgent.onEvent(this, StatEvent.goodsdetail_share_suceess.getEventId())
        if (event.returnCode == 0) {
            if (shareDialog != null) shareDialog!!.cancel()
            RequestExecutor.execute(App.ApiHolder.apiService.shareGoodsNoDistinctGroup(), object : ResponseObserver<ShareRet>(this, false) {
                override fun handleResponse(t: Response<ShareRet>) {
                    super.handleResponse(t)
                    when (t.errcode) {
                        0     -> {
                            val ret = t.data as ShareRet
                            // The first text is used while the server's share count has not passed
                            // the configured shareNum; otherwise the second is used.
                            shareDialogContent = if (ret.shareNum <= shareNum.toInt() && Random().nextInt(1) == 0) {
                                shareDialogDesc1
                            } else {
                                shareDialogDesc2
                            }
                            // Within the configured count, the toast shows the reward text with
                            // {saveMoney} filled. For example, shareBtn "10" and shareNum "5" give
                            // "2.0". Past the count, a plain sent message is shown.
                            if (ret.shareNum <= shareNum.toInt()) {
                                ToastUtil.show(shareSuccess.replace("{saveMoney}", (shareBtn.toDouble() / shareNum.toDouble()).toString()))
                            } else {
                                ToastUtil.show(R.string.send_success)
                            }
                        }
                        else -> {

                        }
                    }
                }

                override fun onNext(t: Response<ShareRet>) {
                    handleResponse(t)
                }
            })
        }
    }

    /**
     * Uses two view types: 0 for the header layout and 1 for one detail picture per row.
     */
    inner class GoodsDetailAdapter(list: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {

        /**
         * The view type picks which cast and binder to use; any other type is left unbound.
         */
        protected fun dispatchConvert(helper: BaseViewHolder, item: MultiItemEntity) {
            when (helper.itemViewType) {
                0   -> {
                    bindTopItem(helper, item as GoodsDetailRet)
                }
                1   -> {
                    bindPicItem(helper, item as GoodsDetailRet.GoodsDetailDtosBean)
                }
            }
        }

        private fun bindPicItem(helper: BaseViewHolder, bean: GoodsDetailRet.GoodsDetailDtosBean) {
            // The picture row's root view must be a SimpleDraweeView, as the cast requires.
            val image = helper.itemView as SimpleDraweeView
            loadPicture(image, bean, DisplayUtil.getInstance(this@GoodsDetailUI).getScreenWidth())
        }

        private fun bindTopItem(helper: BaseViewHolder, data: GoodsDetailRet) {
            val top = helper.getView<GoodsDetailTop>(R.id.layout_goods_detail_top)
            // The header gets shareBtn and three callbacks: buy opens the item, save shows the
            // notice dialog, and earn opens the share dialog.
            top.setData(data, shareBtn, object : GoodsDetailTop.ItemClickListener {
                override fun onBuyClick() {
                    TaobaoManager(this@GoodsDetailUI).openItem(data.numIid)
                }

                override fun onSaveClick() {
                    DialogFactory.createCloseDialog(this@GoodsDetailUI, saveNoticeTitle, saveNotice).show()
                }

                override fun onEarnClick() {
                    showShareDialog()
                }
            })
        }

        /**
         * The library calls this for every row, and it only forwards to dispatchConvert.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
            dispatchConvert(helper, item)
        }

        private fun loadPicture(view: SimpleDraweeView, bean: GoodsDetailRet.GoodsDetailDtosBean, screenWidth: Int) {
            val layoutParams = view.layoutParams
            // When the server gives both sizes, they are used directly as layout pixels and the
            // image loads at once.
            if (bean.height > 0 && bean.width > 0) {
                layoutParams.width = bean.width
                layoutParams.height = bean.height
                view.layoutParams = layoutParams
                view.setImageURI(bean.detaiMsg)
            } else {
                // Without usable sizes, ImageSizeListener gets the layout params, the screen width
                // and the view, and the image loads through a Fresco controller.
                val builder = Fresco.newDraweeControllerBuilder()
                builder.setControllerListener(ImageSizeListener(layoutParams, screenWidth, bean, view))
                builder.setUri(Uri.parse(bean.detaiMsg))
                view.controller = builder.build()
            }
        }

        /**
         * The type numbers registered here must match the cases in dispatchConvert.
         */
        init {
            addItemType(0, R.layout.item_detail_top)
            addItemType(1, R.layout.item_detail_pic)
        }
    }
}
