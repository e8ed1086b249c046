/*
 * Renders a bargain-detail screen as one RecyclerView of typed rows: a goods summary with cut
 * progress and price, an action button, a countdown, a helper log list, a fixed image, and a
 * nested two-column goods grid. The constructor maps each item type number to a layout. convert
 * dispatches on the row's view type and casts the item to the matching nested class, so each
 * item's getItemType must agree with that table. The log list keeps its expanded state on the item
 * and rebinds the whole adapter when toggled. Button taps go out as a payload string to a listener
 * set from outside, while taps in the goods grid open the item directly.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.bean.BargainDetailRet
import com.jaltavo.xiaotemai.customview.CenterImageSpan
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.ui.activity.JumpPinDuoDuoUI
import com.jaltavo.xiaotemai.util.DisplayUtil
import com.jaltavo.xiaotemai.util.Logger
import com.jaltavo.xiaotemai.util.PriceFormatter
import com.jaltavo.xiaotemai.util.TaobaoManager

class BargainDetailAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    companion object

    /**
     * Receives button payloads; it stays null until setOnPayloadClickListener is called, and until
     * then button taps do nothing.
     */
    private var listener: OnPayloadClickListener? = null

    /**
     * The type numbers registered here are the ones the item classes return from getItemType, so
     * the two must change together.
     */
    constructor(list: List<MultiItemEntity>) : super(list) {
        addItemType(1, R.layout.layout_bargain_detail_good_detail)
        addItemType(2, R.layout.layout_bargain_detail_button)
        addItemType(3, R.layout.layout_bargain_detail_count_down_timer)
        addItemType(4, R.layout.layout_bargain_detail_list)
        addItemType(5, R.layout.layout_img)
        addItemType(6, R.layout.layout_bargain_detail_good_list)
    }

    /**
     * Casts the item to the class the view type implies; a view type with no branch leaves the row
     * unbound.
     */
    protected fun convertItem(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            1 -> convertGoodsDetail(helper, item as GoodsItem)
            2 -> convertButton(helper, item as ButtonItem)
            4 -> convertLogs(helper, item as LogListItem)
            5 -> convertImage(helper, item as ImageItem)
            3 -> convertCountDown(helper, item as CountDownItem)
            6 -> convertGoodsList(helper, item as GoodsListItem)
        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        convertItem(helper, item)
    }

    private fun convertButton(helper: BaseViewHolder, item: ButtonItem) {
        val tvOperation = helper.getView<View>(R.id.tv_next) as TextView
        // Only the action "act_bought" gets the yellow background; every other action, including
        // an empty one, gets red.
        if (item.action == "act_bought") {
            tvOperation.background = mContext.resources.getDrawable(R.drawable.yellow_corners_circle_bg)
        } else {
            tvOperation.background = mContext.resources.getDrawable(R.drawable.red_corners_circle_bg)
        }
        tvOperation.text = item.text
        // The button is clickable only when status is 0; any other status disables it, so the
        // listener below cannot fire.
        tvOperation.isEnabled = item.status == 0
        // Forwards the item's payload to the listener if one is set.
        tvOperation.setOnClickListener {
            listener?.onPayloadClick(item.payload)
        }
    }

    private fun convertGoodsDetail(helper: BaseViewHolder, item: GoodsItem) {
        (helper.getView<View>(R.id.sdv_good_image) as SimpleDraweeView).setImageURI(item.imageUrl)
        (helper.getView<View>(R.id.tv_name) as TextView).text = item.name

        (helper.getView<View>(R.id.sdv_image) as SimpleDraweeView).setImageURI(item.iconUrl)
        // Chooses the badge icon from platformType; any value other than 1 or 2 keeps the default
        // icon.
        var iconRes = R.mipmap.icon_taobao3x
        if (item.platformType == 1) {
            iconRes = R.mipmap.icon_tmall3x
        } else if (item.platformType == 2) {
            iconRes = R.mipmap.pinduoduo3x
        }
        val span = CenterImageSpan(mContext, iconRes, DynamicDrawableSpan.ALIGN_BASELINE)
        // The leading "*" is a placeholder that the span over index 0 to 1 replaces with the icon,
        // so the visible title starts after the space.
        val title = SpannableString("* " + item.title)
        title.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        (helper.getView<View>(R.id.tv_title) as TextView).text = title
        (helper.getView<View>(R.id.tv_sale) as TextView).text = "商品剩余库存：" + item.stock

        val seekBar = helper.getView<View>(R.id.sb) as SeekBar
        // 拦截触摸，进度条不可拖动
        seekBar.setOnTouchListener { _, _ -> true }
        // The bar only displays progress; with maxCut 10 and cutAmount 4 it shows 40 percent.
        seekBar.max = item.maxCut
        seekBar.progress = item.cutAmount
        (helper.getView<View>(R.id.tv_current) as TextView).text = "已砍" + item.cutAmount + "刀"
        (helper.getView<View>(R.id.tv_total) as TextView).text = "最高" + item.maxCut + "刀"


        // Receives the integer and fraction parts of the shown price after splitting on the
        // decimal point.
        val priceStr = ArrayList<String>()
        // Price types 2, 3 and 4 show the red-bag line and a struck-through price of costPrice
        // minus couponPrice, hide the stock line, and also subtract redBagMoney for the main
        // price; any other type shows the coupon price only.
        if (item.priceType == 2 ||
                item.priceType == 3 ||
                item.priceType == 4) {//红包商品：显示现金红包和划线价，价格名称为到手价
            (helper.getView<View>(R.id.tv_red_bag_money) as TextView).visibility = View.VISIBLE
            (helper.getView<View>(R.id.tv_red_bag_money) as TextView).text = "现金红包¥" + item.redBagMoney
            val paint = (helper.getView<View>(R.id.tv_default_price) as TextView).getPaint()
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            (helper.getView<View>(R.id.tv_default_price) as TextView).visibility = View.VISIBLE
            (helper.getView<View>(R.id.tv_default_price) as TextView).text = "￥" + PriceFormatter.format((item.costPrice.toDouble() - item.couponPrice.toDouble()).toString())
            (helper.getView<View>(R.id.tv_sale) as TextView).visibility = View.GONE
            (helper.getView<View>(R.id.tv_price_name) as TextView).text = "到手价￥"
            // Example: costPrice "30", couponPrice "5" and redBagMoney "3" give 22.0 before
            // formatting; the formatted string is split on "." to fill the two price views.
            priceStr.addAll(PriceFormatter.format((item.costPrice.toDouble() - item.couponPrice.toDouble() - item.redBagMoney.toDouble()).toString()).split("."))
        } else {
            (helper.getView<View>(R.id.tv_red_bag_money) as TextView).visibility = View.GONE
            (helper.getView<View>(R.id.tv_default_price) as TextView).visibility = View.GONE
            (helper.getView<View>(R.id.tv_sale) as TextView).visibility = View.VISIBLE
            (helper.getView<View>(R.id.tv_price_name) as TextView).text = "券后价￥"
            // The fraction view below pads or trims the second part to two digits: "17" alone
            // gives ".00", "17.5" gives ".50", and "17.567" gives ".56" by cutting, not rounding.
            priceStr.addAll(PriceFormatter.format((item.costPrice.toDouble() - item.couponPrice.toDouble()).toString()).split("."))
        }


        (helper.getView<View>(R.id.tv_cost_price1) as TextView).text = priceStr[0]
        (helper.getView<View>(R.id.tv_cost_price2) as TextView).text = if (priceStr.size == 1) ".00" else "." + if (priceStr[1].length == 1) priceStr[1] + "0" else if (priceStr[1].length == 2) priceStr[1] else priceStr[1].substring(0, 2)

    }

    /**
     * Shows the bargain count from a string resource rendered as HTML, then the expand toggle and
     * the helper rows.
     */
    private fun convertLogs(helper: BaseViewHolder, item: LogListItem) {
        (helper.getView<View>(R.id.tv_bargain_num) as TextView).text = Html.fromHtml(mContext.resources.getString(R.string.bargainNum, "" + item.bargainCount))
        val tvExpand = helper.getView<View>(R.id.tv_expand) as TextView
        val bottomLine = helper.getView<View>(R.id.bottom_line) as View
        // With two or fewer logs there is nothing to hide, so the toggle and divider are removed
        // and the loop below shows every row.
        if (item.logs.size <= 2) {
            tvExpand.visibility = View.GONE
            bottomLine.visibility = View.GONE
        } else {
            tvExpand.visibility = View.VISIBLE
            bottomLine.visibility = View.VISIBLE
            if (!item.expanded) {
                val drawable = mContext.resources.getDrawable(R.mipmap.expand)
                tvExpand.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                tvExpand.compoundDrawablePadding = 2
                tvExpand.text = "点击展开"
                // The state lives on the item, so after flipping it notifyDataSetChanged rebinds
                // all rows and this method draws the new state.
                tvExpand.setOnClickListener {
                    item.expanded = true
                    notifyDataSetChanged()
                }
            } else {
                val drawable = mContext.resources.getDrawable(R.mipmap.unexpand)
                tvExpand.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                tvExpand.compoundDrawablePadding = 2
                tvExpand.text = "点击收起"
                tvExpand.setOnClickListener {
                    item.expanded = false
                    notifyDataSetChanged()
                }
            }
        }

        val llListContainer = helper.getView<View>(R.id.ll_list_container) as LinearLayout
        // Rows are rebuilt on every bind; without clearing, a recycled view would keep its earlier
        // rows and show them twice.
        llListContainer.removeAllViews()

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        for (i in item.logs.indices) {
            // Collapsed shows only the first two logs; for example five logs show rows 0 and 1,
            // and all five once expanded.
            if (!item.expanded && i >= 2) {
                break
            }
            val log = item.logs[i]
            val view = inflater.inflate(R.layout.item_bargain_log_item, null)
            (view.findViewById<View>(R.id.iv_head) as SimpleDraweeView).setImageURI(log.headImg)
            (view.findViewById<View>(R.id.tv_name) as TextView).text = log.name
            (view.findViewById<View>(R.id.tv_desc) as TextView).text = log.docTxt
            (view.findViewById<View>(R.id.tv_money) as TextView).text = "砍掉" + log.cutPrice + "元"
            llListContainer.addView(view)
        }
    }


    /**
     * Sizes and places a local image resource; the item's height and margins are in dp and are
     * converted to pixels before being applied.
     */
    private fun convertImage(helper: BaseViewHolder, item: ImageItem) {

        val llImgContainer = helper.getView<View>(R.id.ll_img_container) as LinearLayout
        llImgContainer.setBackgroundColor(mContext.resources.getColor(R.color.bg_F4F4F4))
        val sdvImg = helper.getView<View>(R.id.iv_img) as SimpleDraweeView
        val lp = sdvImg.layoutParams as LinearLayout.LayoutParams
        lp.height = DisplayUtil.getInstance(App.ApiHolder.instance).dpToPx(item.height)
        lp.setMargins(DisplayUtil.getInstance(App.ApiHolder.instance).dpToPx(item.marginLeft),
                DisplayUtil.getInstance(App.ApiHolder.instance).dpToPx(item.marginTop),
                DisplayUtil.getInstance(App.ApiHolder.instance).dpToPx(item.marginRight),
                DisplayUtil.getInstance(App.ApiHolder.instance).dpToPx(item.marginBottom))
        // Assigning the params back makes the view pick up the changed height and margins.
        sdvImg.layoutParams = lp
        sdvImg.setImageResource(item.imageResId)
    }


    private fun convertCountDown(helper: BaseViewHolder, item: CountDownItem) {
        // An empty time leaves the three fields untouched, so they keep whatever text the view
        // already shows.
        if (item.time.length == 0) {
            return
        }
        // Expects hours, minutes and seconds joined by colons; for example "01:23:45" puts "01",
        // "23" and "45" in the three fields.
        val split = item.time.split(":")
        Logger.error("hhh---,split = " + split)
        (helper.getView<View>(R.id.tv_count_down_hour) as TextView).text = split[0]
        (helper.getView<View>(R.id.tv_count_down_min) as TextView).text = split[1]
        (helper.getView<View>(R.id.tv_count_down_second) as TextView).text = split[2]
    }

    /**
     * Each bind sets a fresh two-column grid manager and a new GoodsAdapter over the item's goods.
     */
    private fun convertGoodsList(helper: BaseViewHolder, item: GoodsListItem) {
        val goodsList = helper.getView<View>(R.id.rv) as RecyclerView
        val layoutManager = GridLayoutManager(mContext, 2)
        goodsList.layoutManager = layoutManager
        // The goods list is passed as MultiItemEntity, so each goods entry must report type 4 to
        // be drawn by the nested adapter.
        val adapter = GoodsAdapter(item.goods)
        goodsList.adapter = adapter
    }

    /**
     * Implemented by the hosting screen to act on a button's payload.
     */
    interface OnPayloadClickListener {
        fun onPayloadClick(payload: String)
    }

    fun setOnPayloadClickListener(listener: OnPayloadClickListener) {
        this.listener = listener
    }

    /**
     * Item type 5; the resource id, height and all margins default to 0 until set.
     */
    class ImageItem : MultiItemEntity {
        override fun getItemType(): Int {
            return 5
        }

        public var imageResId: Int = 0
        public var height: Int = 0
        public var marginTop: Int = 0
        public var marginBottom: Int = 0
        public var marginLeft: Int = 0
        public var marginRight: Int = 0
    }

    class LogListItem : MultiItemEntity {
        /**
         * Toggled by the expand control in convertLogs; while false, at most two logs are shown.
         */
        var expanded: Boolean = false
        var bargainCount: String = ""
        var logs: List<BargainDetailRet.LogsBean> = ArrayList()

        override fun getItemType(): Int {
            return 4
        }
    }

    class GoodsItem : MultiItemEntity {
        override fun getItemType(): Int {
            return 1
        }

        var imageUrl = ""
        var name = ""
        var iconUrl = ""
        var title = ""
        var costPrice = ""
        var couponPrice = ""
        var subtitle = ""
        var stock = 0
        var cutAmount = 0
        var redBagMoney = ""
        var maxCut = 0
        var platformType = 0
        var priceType = 0
        var remark = ""


    }

    /**
     * Item type 2; status 0 means enabled, and payload is what the listener receives on tap.
     */
    class ButtonItem : MultiItemEntity {
        override fun getItemType(): Int {
            return 2
        }

        var action = ""
        var text = ""
        var status = 0
        var payload = ""
        var cutShare : BargainDetailRet.CutShare? = null

    }

    /**
     * Item type 3; time holds colon-separated hours, minutes and seconds, or stays empty to skip
     * binding.
     */
    class CountDownItem : MultiItemEntity {
        override fun getItemType(): Int {
            return 3
        }

        var time = ""

    }


    /**
     * Item type 6, carrying the goods shown by the nested grid.
     */
    class GoodsListItem : MultiItemEntity {
        override fun getItemType(): Int {
            return 6
        }

        var goods: List<BargainDetailRet.GoodsBean> = ArrayList()

    }

    /**
     * Binds the goods grid inside a type-6 row; only view type 4 is registered.
     */
    class GoodsAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        constructor(list: List<MultiItemEntity>) : super(list) {
            this.addItemType(4, R.layout.layout_bargain_detail_goods)
        }

        protected fun convertItem(helper: BaseViewHolder, item: MultiItemEntity) {
            // Rows of any other view type are left unbound.
            if (helper.itemViewType != 4) {
                return
            }
            convertGoods(helper, item as BargainDetailRet.GoodsBean)

        }

        private fun convertGoods(helper: BaseViewHolder, goods: BargainDetailRet.GoodsBean) {
            (helper.getView<View>(R.id.sdv_image) as SimpleDraweeView).setImageURI(goods.image)
            var iconRes = R.mipmap.icon_taobao3x
            if (goods.platformType == 1) {
                iconRes = R.mipmap.icon_tmall3x
            } else if (goods.platformType == 2) {
                iconRes = R.mipmap.pinduoduo3x
            }
            val span = CenterImageSpan(mContext, iconRes, DynamicDrawableSpan.ALIGN_BASELINE)
            val title = SpannableString("* " + goods.title)
            title.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            (helper.getView<View>(R.id.tv_title) as TextView).text = title

            // Splits the raw costPrice without reformatting, then pads or trims the fraction the
            // same way as the main price, so "9.9" shows "9" and ".90".
            val priceStr = goods.costPrice.split(".")
            (helper.getView<View>(R.id.tv_cost_price1) as TextView).text = priceStr[0]
            if (priceStr.size == 1) {
                (helper.getView<View>(R.id.tv_cost_price2) as TextView).text = ".00"
            } else {
                (helper.getView<View>(R.id.tv_cost_price2) as TextView).text = "." + if (priceStr[1].length == 1) priceStr[1] + "0" else if (priceStr[1].length == 2) priceStr[1] else priceStr[1].substring(0, 2)
            }
            (helper.getView<View>(R.id.tv_save_money) as TextView).text = goods.couponPrice + "元券"

            (helper.getView<View>(R.id.layout_good) as LinearLayout).setOnClickListener {
                // goodsStore 0 or 1 opens the item through the manager built on the current
                // activity, and 2 starts JumpPinDuoDuoUI with the item id as a string; any other
                // value ignores the tap.
                when (goods.goodsStore){
                    0,1 -> {
                        // The current activity must be a ToolbarActivity for this cast to succeed.
                        val taobaoManager = TaobaoManager(App.ApiHolder.instance.currentActivity as ToolbarActivity)
                        taobaoManager.openItem(goods.numIid)
                    }
                    2 -> {
                        JumpPinDuoDuoUI.launcher.start(mContext,"",goods.numIid.toString())
                    }
                }
            }


        }

        override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
            convertItem(helper, item)
        }
    }

}
