/*
 * Renders a scrolling shopping feed that mixes a banner carousel, a five-column icon grid, a sized
 * image, goods cards and a four-column category grid in one RecyclerView. `convert` reads each
 * row's view type, casts the item to the matching data class and hands it to a per-type bind
 * method. Taps either open a goods screen, show login, or pass an app scheme to
 * `WebSchemeRedirect` with the home screen as context. `bgColor` is read at bind time by the
 * rectangular grid and its nested adapter, so set it before those rows bind.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.StatEvent
import com.jaltavo.xiaotemai.WebSchemeRedirect
import com.jaltavo.xiaotemai.banner.BannerImageLoader
import com.jaltavo.xiaotemai.bean.GoodsRet
import com.jaltavo.xiaotemai.bean.NavigationRet
import com.jaltavo.xiaotemai.bean.SaveMoneyData
import com.jaltavo.xiaotemai.customview.CenterImageSpan
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.ui.activity.GoodsDetailUI
import com.jaltavo.xiaotemai.ui.activity.JumpPinDuoDuoUI
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.util.DisplayUtil
import com.jaltavo.xiaotemai.util.PriceFormatter
import com.jaltavo.xiaotemai.util.UserPrefs
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner

/**
 * Each item's `itemType` must be one of the numbers registered below, and its class must match the
 * cast used for that number in `convert`.
 */
class GoodsAdapter(list: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {
    init {
        // These type numbers are the same ones `convert` switches on, so a change here must be
        // mirrored there.
        addItemType(1, R.layout.layout_banner)
        addItemType(2, R.layout.layout_category)
        addItemType(3, R.layout.layout_img)
        addItemType(4, R.layout.layout_goods)
        addItemType(5, R.layout.layout_rect_category)
    }

    private var url: String = ""
    private var bgColor = ""
    private var cid = ""

    fun setCid(cid: String) {
        this.cid = cid
    }

    fun setBgColor(bgColor: String) {
        this.bgColor = bgColor
    }

    fun setUrl(url: String) {
        this.url = url
    }

    /**
     * Fills a goods card with its image, a platform-tagged title, prices, a sales count and the
     * savings amount, then sets what a tap opens.
     */
    private fun convertGoods(helper: BaseViewHolder, goods: GoodsRet.RecordsBean) {
        helper.getView<SimpleDraweeView>(R.id.sdv_image).setImageURI(goods.image)

        // Platform 1 shows the Taobao icon when `goodsStore` is 0 and the Tmall icon otherwise;
        // every other platform shows the PinDuoDuo icon.
        val iconRes = if (goods.platformType == 1) {
            if (goods.goodsStore == 0)
                R.mipmap.icon_taobao3x
            else
                R.mipmap.icon_tmall3x
        } else {
            R.mipmap.pinduoduo3x
        }
        val span = CenterImageSpan(mContext, iconRes, DynamicDrawableSpan.ALIGN_BASELINE)
        // The leading asterisk is a placeholder that the span on index 0..1 replaces with the
        // icon, and the space keeps the icon apart from the title.
        val spannableString = SpannableString("* " + goods.title)
        spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        helper.getView<TextView>(R.id.tv_title).text = spannableString

        // `couponPrice` is parsed as a number, so a non-numeric string throws here. Only the
        // integer part is shown, for example "5.50" becomes "5元". INVISIBLE keeps the space the
        // prices take in the layout.
        if (goods.couponPrice.toDouble() > 0) {
            helper.getView<TextView>(R.id.tv_coupon_price).text = "${goods.couponPrice.split(".")[0]}元"
            helper.getView<TextView>(R.id.tv_default_price).text = "￥${goods.defaultPrice}"
            helper.getView<TextView>(R.id.tv_default_price).paint.isAntiAlias = true
            // Assigning `flags` replaces all paint flags, so anti-aliasing is set again together
            // with strike-through.
            helper.getView<TextView>(R.id.tv_default_price).paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
            helper.getView<TextView>(R.id.tv_coupon_price).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_default_price).visibility = View.VISIBLE
        } else {
            helper.getView<TextView>(R.id.tv_coupon_price).visibility = View.INVISIBLE
            helper.getView<TextView>(R.id.tv_default_price).visibility = View.INVISIBLE
        }
        // The cost price is shown as an integer part and exactly two decimals, truncated rather
        // than rounded. For example, "12" gives "12" and ".00", "12.5" gives ".50", and "12.345"
        // gives ".34".
        val costPriceSplit = goods.costPrice.split(".")
        helper.getView<TextView>(R.id.tv_cost_price1).text = costPriceSplit[0]
        if (costPriceSplit.size == 1) {
            helper.getView<TextView>(R.id.tv_cost_price2).text = ".00"
        } else {
            val decimals = StringBuilder()
            decimals.append(".")
            if (costPriceSplit[1].length == 1) {
                decimals.append(costPriceSplit[1]).append("0")
            } else if (costPriceSplit[1].length == 2) {
                decimals.append(costPriceSplit[1])
            } else {
                decimals.append(costPriceSplit[1].substring(0, 2))
            }
            helper.getView<TextView>(R.id.tv_cost_price2).text = decimals.toString()
        }
        val sale = StringBuilder()
        // Counts of 100000 or more use integer division, so 123456 shows as 12万件. Counts below
        // 10000 are shown as they are. Counts in between are passed as a fraction, for example
        // 25000 becomes "2.5", and go through `PriceFormatter`.
        when {
            goods.sale >= 100000 -> {
                sale.append("已售").append(goods.sale / 10000).append("万件")
            }
            goods.sale < 10000 -> {
                sale.append("已售").append(goods.sale).append("件")
            }
            else -> {
                sale.append("已售").append(PriceFormatter.format((goods.sale / 10000f).toString())).append("万件")
            }
        }
        helper.getView<TextView>(R.id.tv_sale).text = sale.toString()
        helper.getView<TextView>(R.id.tv_save_money).text = "存入金+${goods.saveMoney}"
        // Platform 1 opens the detail screen by `goodsId`; any other platform opens the PinDuoDuo
        // screen by `numIid`.
        helper.getView<LinearLayout>(R.id.layout_good).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (goods.platformType == 1) {
                    GoodsDetailUI.start(mContext, goods.goodsId)
                } else {
                    JumpPinDuoDuoUI.launcher.start(mContext, "", goods.numIid)
                }
            }
        })
    }

    /**
     * Sets up the carousel with a five-second delay and starts it each time the row binds.
     */
    private fun convertBanner(helper: BaseViewHolder, banner: SaveMoneyData.Banner) {
        val images = banner.list.map { it.img }
        helper.getView<Banner>(R.id.banner).run {
            setDelayTime(5000)
            setImageLoader(BannerImageLoader())
            setImages(images)
            setIndicatorGravity(6)
            start()
            // `it` is the tapped page position. It is logged as the event parameter and used to
            // index `banner.list`, so the images and the list stay aligned because both come from
            // the same list. `homeUI!!` throws if the home screen is not set.
            setOnBannerListener {
                MobclickAgent.onEvent(this@GoodsAdapter.mContext, StatEvent.savemoney_banner_click.eventId,
                        StatEvent.savemoney_banner_click.toParamMap(it.toString()))
                WebSchemeRedirect.handleSchemeString(App.ApiHolder.instance.homeUI!!, banner.list[it].appUrl, true)
            }
        }
    }

    /**
     * Sizes the image from the item's dp height and margins converted to pixels. The cast requires
     * the image's parent to be a LinearLayout, otherwise it throws ClassCastException.
     */
    private fun convertImg(helper: BaseViewHolder, img: SaveMoneyData.Img) {
        val sdv = helper.getView<SimpleDraweeView>(R.id.iv_img)
        val lp = sdv.layoutParams as LinearLayout.LayoutParams
        lp.height = DisplayUtil.getInstance(App.ApiHolder.instance).dpToPx(img.height)
        lp.setMargins(DisplayUtil.getInstance(App.ApiHolder.instance).dpToPx(img.marginL),
                DisplayUtil.getInstance(App.ApiHolder.instance).dpToPx(img.marginT),
                DisplayUtil.getInstance(App.ApiHolder.instance).dpToPx(img.marginR),
                DisplayUtil.getInstance(App.ApiHolder.instance).dpToPx(img.marginB))
        sdv.layoutParams = lp
        // A bundled resource is used when the item says it is local, otherwise the remote URL is
        // loaded.
        if (img.isLocalRes) {
            sdv.setImageResource(img.localRes)
        } else {
            val url = img.imgUrl
            sdv.setImageURI(url)
        }
        // A user who is not logged in is sent to login and the scheme is not opened.
        sdv.setOnClickListener {
            if (!UserPrefs.isLoggedIn()) {
                LoginUI.launcher.start(App.ApiHolder.instance.homeUI!!, "", false)
                return@setOnClickListener
            }
            WebSchemeRedirect.handleSchemeString(App.ApiHolder.instance.homeUI!!, img.appUrl, true)
        }
    }

    /**
     * Each bind creates a new layout manager and adapter for the nested grid. Nested scrolling is
     * turned off so that only the outer list scrolls.
     */
    private fun convertNavigation(helper: BaseViewHolder, navigation: SaveMoneyData.Navigation) {
        val navigationList = helper.getView<RecyclerView>(R.id.rc_list)
        navigationList.setHasFixedSize(true)
        navigationList.isNestedScrollingEnabled = false
        navigationList.layoutManager = GridLayoutManager(mContext, 5)
        val data = navigation.navigation
        val categoryAdapter = CategoryAdapter(data)
        navigationList.adapter = categoryAdapter
    }

    /**
     * Same as the icon grid but with four columns, plus an optional background. `Color.parseColor`
     * throws IllegalArgumentException for a non-empty string it cannot parse.
     */
    private fun convertRectNavigation(helper: BaseViewHolder, navigation: SaveMoneyData.RectNavigation) {
        val navigationList = helper.getView<RecyclerView>(R.id.rc_list)
        navigationList.setHasFixedSize(true)
        navigationList.isNestedScrollingEnabled = false
        navigationList.layoutManager = GridLayoutManager(mContext, 4)
        val data = navigation.navigation
        val categoryAdapter = RectCategoryAdapter(data)
        navigationList.adapter = categoryAdapter
        if (!TextUtils.isEmpty(bgColor)) {
            navigationList.setBackgroundColor(Color.parseColor(bgColor))
        }
    }

    /**
     * Unknown view types bind nothing. A mismatch between the type and the item class throws
     * ClassCastException at the cast.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            5 -> convertRectNavigation(helper, item as SaveMoneyData.RectNavigation)
            3 -> convertImg(helper, item as SaveMoneyData.Img)
            2 -> convertNavigation(helper, item as SaveMoneyData.Navigation)
            1 -> {
                convertBanner(helper, item as SaveMoneyData.Banner)
            }
            4 -> convertGoods(helper, item as GoodsRet.RecordsBean)
            else -> {
            }
        }
    }

    //金刚位
    inner class CategoryAdapter(tempData: List<NavigationRet>) : BaseQuickAdapter<NavigationRet, BaseViewHolder>(R.layout.item_goods_kind, tempData) {
        /**
         * The analytics event records the tapped cell's layout position, and only after the login
         * check has passed.
         */
        override fun convert(helper: BaseViewHolder, item: NavigationRet) {
            helper.getView<TextView>(R.id.tv).text = item.title
            helper.getView<SimpleDraweeView>(R.id.sdv).setImageURI(item.imgUrl)
            helper.itemView.setOnClickListener {
                if (!UserPrefs.isLoggedIn()) {
                    LoginUI.launcher.start(App.ApiHolder.instance.homeUI!!, "", false)
                    return@setOnClickListener
                }
                MobclickAgent.onEvent(App.ApiHolder.instance.homeUI!!, StatEvent.savemoney_category_click.eventId,
                        StatEvent.savemoney_category_click.toParamMap(helper.layoutPosition.toString()))
                WebSchemeRedirect.handleSchemeString(App.ApiHolder.instance.homeUI!!, item.scheme, true)
            }
        }
    }


    /**
     * As an inner class it reads the outer `bgColor` when each cell binds, so a colour set later
     * shows only on cells bound after that.
     */
    inner class RectCategoryAdapter(tempData: List<NavigationRet>) : BaseQuickAdapter<NavigationRet, BaseViewHolder>(R.layout.item_rect_goods_kind, tempData) {
        override fun convert(helper: BaseViewHolder, item: NavigationRet) {
            // An empty colour leaves the cell background as the layout defines it.
            if (!TextUtils.isEmpty(bgColor)) {
                helper.itemView.setBackgroundColor(Color.parseColor(bgColor))
            }
            helper.getView<SimpleDraweeView>(R.id.sdv).setImageURI(item.imgUrl)
            helper.getView<TextView>(R.id.tv).text = item.title
            helper.itemView.setOnClickListener {
                if (!UserPrefs.isLoggedIn()) {
                    LoginUI.launcher.start(App.ApiHolder.instance.homeUI!!, "", false)
                    return@setOnClickListener
                }
                WebSchemeRedirect.handleSchemeString(App.ApiHolder.instance.homeUI!!, item.scheme, true)
            }
        }
    }
}
