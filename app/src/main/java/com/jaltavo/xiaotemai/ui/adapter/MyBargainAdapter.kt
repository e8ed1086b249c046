/*
 * Binds a list of bargain records, each into one shared row layout, and shows one of two panels in
 * that row according to the record's state. convert passes view type 4 rows to bindBargain, which
 * sorts the numeric state into a display case through getItemType. Before that, it turns an
 * in-progress record into an expired one once its time limit has passed relative to currentTime.
 * Row buttons open confirm dialogs that send an exchange or use-check request. A successful
 * exchange puts the returned record in place through updateItem, which redraws only that row. The
 * dialog texts and currentTime are public properties that bindBargain and the click handlers read
 * when they run.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.graphics.Paint
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.api.BaseNetView
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.BargainDetailRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.customview.CenterImageSpan
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.ui.activity.BargainDetailUI
import com.jaltavo.xiaotemai.ui.activity.JumpPinDuoDuoUI
import com.jaltavo.xiaotemai.ui.activity.StoreOrderUI
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.Logger
import com.jaltavo.xiaotemai.util.PriceFormatter
import com.jaltavo.xiaotemai.util.TaobaoManager

/**
 * The activity passed in owns every dialog and is cast to BaseNetView for each request observer,
 * so it must implement that interface.
 */
class MyBargainAdapter(list: List<MultiItemEntity>, private val activity: ToolbarActivity) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {

    /**
     * Eight display cases. bindBargain handles them in four branches, and some branches share
     * code.
     */
    private enum class ItemType {
        //！砍价ing
        ITEM_TYPE_CUTING,
        //！砍价已过期
        ITEM_TYPE_CUTING_EXPIRE,
        //！砍价成功但商品过期
        ITEM_TYPE_CUTING_GOOD_EXPIRE,
        //！砍价成功但未使用
        ITEM_TYPE_NOT_USE,
        //！砍价成功但待发货
        ITEM_TYPE_TO_BE_HAND_OUT,
        //！砍价成功已使用已返现
        ITEM_TYPE_CASH_BACK,
        //！砍价成功已使用返现失败
        ITEM_TYPE_CASH_ERR,
        //！砍价成功已使用待返现但已过期
        ITEM_TYPE_CASH_EXPIRE
    }

    init {
        // Only view type 4 is registered, and convert binds nothing for any other type.
        addItemType(4, R.layout.layout_my_bargain_goods)
    }

    /**
     * Maps the server state to a display case. States 6 and 7 both mean the goods expired. Any
     * other value not listed, such as 8 or -1, becomes ITEM_TYPE_CASH_ERR, which bindBargain shows
     * as a settled row with stateTxt.
     */
    private fun getItemType(state: Int): ItemType {
        when (state) {
            0 -> {
                return ItemType.ITEM_TYPE_CUTING
            }
            1 -> {
                return ItemType.ITEM_TYPE_CUTING_EXPIRE
            }
            2 -> {
                return ItemType.ITEM_TYPE_NOT_USE
            }
            3 -> {
                return ItemType.ITEM_TYPE_TO_BE_HAND_OUT
            }
            4 -> {
                return ItemType.ITEM_TYPE_CASH_BACK
            }
            5 -> {
                return ItemType.ITEM_TYPE_CASH_EXPIRE
            }
            6, 7 -> {
                return ItemType.ITEM_TYPE_CUTING_GOOD_EXPIRE
            }
            else -> {
                return ItemType.ITEM_TYPE_CASH_ERR
            }
        }
    }

    private fun bindBargain(helper: BaseViewHolder, bargainDetailRet: BargainDetailRet) {
        // A tap anywhere in the goods block opens the detail page for this bargain's goods id.
        helper.getView<LinearLayout>(R.id.layout_good).setOnClickListener { BargainDetailUI.openDetail(mContext, bargainDetailRet.actRedpacketGoodsId) }
        helper.getView<SimpleDraweeView>(R.id.sdv_image).setImageURI(bargainDetailRet.goodsImg)
        val storeIcon: Int
        // Store codes 0, 1 and 2 each pick their own icon. Any other code falls back to the first
        // icon.
        storeIcon = when (bargainDetailRet.goodsStore) {
            0 -> R.mipmap.icon_taobao3x
            1 -> R.mipmap.icon_tmall3x
            2 -> R.mipmap.pinduoduo3x
            else -> R.mipmap.icon_taobao3x
        }

        //设置图标
        val centerImageSpan = CenterImageSpan(mContext, storeIcon, ImageSpan.ALIGN_BASELINE)
        // The leading "*" is a placeholder that the image span over range 0 to 1 replaces with the
        // store icon. The space keeps the icon apart from the title text.
        val title = SpannableString("* " + bargainDetailRet.goodsTitle)
        title.setSpan(centerImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        tvTitle.text = title

        //待砍价
        val llBargainIng = helper.getView<LinearLayout>(R.id.ll_bargain_ing)
        val tvCostTitle1 = helper.getView<TextView>(R.id.tv_cost_title1)
        val tvCostPrice1 = helper.getView<TextView>(R.id.tv_cost_price1)
        val tvCostPrice2 = helper.getView<TextView>(R.id.tv_cost_price2)
        val tvDesc1 = helper.getView<TextView>(R.id.tv_desc1)
        val tvExchange = helper.getView<TextView>(R.id.tv_exchange)
        //砍价成功待使用
        val llBargainSucUnused = helper.getView<LinearLayout>(R.id.ll_bargain_suc_not_use)

        val tvRedBagMoney = helper.getView<TextView>(R.id.tv_red_bag_money)
        val tvCostTitle2 = helper.getView<TextView>(R.id.tv_cost_title2)
        val tvCostPrice3 = helper.getView<TextView>(R.id.tv_cost_price3)
        val tvCostPrice4 = helper.getView<TextView>(R.id.tv_cost_price4)
        val tvDesc2 = helper.getView<TextView>(R.id.tv_desc2)
        val tvCouponPrice = helper.getView<TextView>(R.id.tv_coupon_price)

        // Seconds left in the bargain: startTime plus timeToplimit hours in milliseconds, minus
        // currentTime. For example, startTime 1,000,000 with a limit of 24 hours gives a deadline
        // of 87,400,000 ms. A currentTime of 87,400,000 gives 0, and the record counts as expired.
        val interval = (bargainDetailRet.startTime + bargainDetailRet.timeToplimit * 60 * 60 * 1000 - currentTime) / 1000
        //砍价变成砍价已过期
        if (bargainDetailRet.state == 0 && interval <= 0) {
            // This writes to the model object held in the list, so later rebinds of the row read
            // state 1 directly. Only state 0 is ever changed here.
            bargainDetailRet.state = 1
        }
        when (getItemType(bargainDetailRet.state)) {
            //待砍价
            ItemType.ITEM_TYPE_CUTING, ItemType.ITEM_TYPE_CUTING_EXPIRE -> {
                llBargainIng.visibility = View.VISIBLE
                llBargainSucUnused.visibility = View.GONE
                tvCostTitle1.text = "券后价￥"
                // Price after coupon, split at the decimal point. Formatted text "14.9" gives "14"
                // and ".90", and "14" alone gives ".00". Three or more fraction digits are cut to
                // two, not rounded, so "14.999" shows ".99".
                val splitArray = PriceFormatter.format((bargainDetailRet.finalPrice.toDouble() - bargainDetailRet.couponPrice.toDouble()).toString()).split(".")
                tvCostPrice1.text = splitArray[0]
                tvCostPrice2.text = if (splitArray.size == 1) {
                    ".00"
                } else {
                    when {
                        splitArray[1].length == 1 -> {
                            "." + splitArray[1] + "0"
                        }
                        splitArray[1].length == 2 -> {
                            "." + splitArray[1]
                        }
                        else -> {
                            "." + splitArray[1].substring(0, 2)
                        }
                    }
                }
                // In-progress rows use grey text showing the amount cut so far. The goods-expired
                // branch sets red text on this same recycled view.
                tvDesc1.setTextColor(mContext.resources.getColor(R.color.txt_666))
                tvDesc1.text = Html.fromHtml(mContext.resources.getString(R.string.bargainNum, bargainDetailRet.currCutPrice.toString()))
                tvExchange.visibility = View.VISIBLE

                // The listener is set again on every bind, so it always captures the record now in
                // the row. Only the positive button gets a handler here, and it closes the dialog
                // before sending the exchange request.
                tvExchange.setOnClickListener {
                    val dialog = DialogFactory.createConfirmDialog(activity, exchangeDialogTitle, exchangeDialogContent, "兑换", "取消", false)

                    dialog.positiveButton!!.setOnClickListener {
                        dialog.dismiss()
                        exchangeBargain(bargainDetailRet)
                    }

                    dialog.show()
                }
                tvCouponPrice.text = "继续砍价"
                // Expired bargains hide the continue-bargaining button but leave the exchange
                // button visible.
                if (getItemType(bargainDetailRet.state) == ItemType.ITEM_TYPE_CUTING_EXPIRE) {
                    tvCouponPrice.visibility = View.GONE
                } else {
                    tvCouponPrice.visibility = View.VISIBLE
                }
                tvCouponPrice.setOnClickListener {
                    BargainDetailUI.openDetail(mContext, bargainDetailRet.actRedpacketGoodsId)
                }
            }
            //砍价成功但商品过期
            ItemType.ITEM_TYPE_CUTING_GOOD_EXPIRE -> {
                llBargainIng.visibility = View.VISIBLE
                llBargainSucUnused.visibility = View.GONE
                tvCostTitle1.text = "券后价￥"
                val splitArray = PriceFormatter.format((bargainDetailRet.finalPrice.toDouble() - bargainDetailRet.couponPrice.toDouble()).toString()).split(".")
                tvCostPrice1.text = splitArray[0]
                tvCostPrice2.text = if (splitArray.size == 1) {
                    ".00"
                } else {
                    when {
                        splitArray[1].length == 1 -> {
                            "." + splitArray[1] + "0"
                        }
                        splitArray[1].length == 2 -> {
                            "." + splitArray[1]
                        }
                        else -> {
                            "." + splitArray[1].substring(0, 2)
                        }
                    }
                }
                // Goods-expired rows show the server's stateTxt in red instead of the cut amount.
                tvDesc1.setTextColor(mContext.resources.getColor(R.color.red_ff1d1f))
                tvDesc1.text = bargainDetailRet.stateTxt
                tvCouponPrice.visibility = View.GONE
                // INVISIBLE keeps the button's space in the layout, whereas GONE would let the
                // other views move into it.
                tvExchange.visibility = View.INVISIBLE
            }
            //砍价成功但未使用
            ItemType.ITEM_TYPE_NOT_USE -> {
                llBargainIng.visibility = View.GONE
                llBargainSucUnused.visibility = View.VISIBLE
                tvRedBagMoney.text = "现金红包￥" + bargainDetailRet.currCutPrice
                // These views are shown again because a recycled holder may still be hidden by the
                // settled-state branch below.
                tvCostTitle2.visibility = View.VISIBLE
                tvCostPrice3.visibility = View.VISIBLE
                tvCostPrice4.visibility = View.VISIBLE
                tvCostTitle2.text = "到手价￥"

                // The in-hand price also subtracts the red packet. For example, 19.9 − 5 coupon −
                // 3 red packet gives 11.9, shown as "11" and ".90" by the same padding rules as
                // above.
                val splitArray = PriceFormatter.format((bargainDetailRet.finalPrice.toDouble() - bargainDetailRet.couponPrice.toDouble() - bargainDetailRet.currCutPrice.toDouble()).toString()).split(".")
                tvCostPrice3.text = splitArray[0]
                if (splitArray.size == 1) {
                    tvCostPrice4.text = ".00"
                } else {
                    Logger.info("hhh---,split[1] = " + splitArray[1])
                    when {
                        splitArray[1].length == 1 -> {
                            tvCostPrice4.text = "." + splitArray[1] + "0"
                        }
                        splitArray[1].length == 2 -> {
                            tvCostPrice4.text = "." + splitArray[1]
                        }
                        else -> {
                            tvCostPrice4.text = "." + splitArray[1].substring(0, 2)
                        }
                    }
                }
                tvDesc2.visibility = View.VISIBLE
                // Shows the after-coupon price without the red packet, struck through. The strike
                // flag stays on this view's paint, and the settled branch hides tvDesc2 rather
                // than clearing the flag.
                tvDesc2.text = "￥" + PriceFormatter.format((bargainDetailRet.finalPrice.toDouble() - bargainDetailRet.couponPrice.toDouble()).toString())
                val tp = tvDesc2.paint
                tp.isAntiAlias = true
                tp.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                tvCouponPrice.text = "使用红包"
                tvCouponPrice.visibility = View.VISIBLE
                tvCouponPrice.setOnClickListener {
                    // The positive button checks the red packet on the server and then opens the
                    // store. The negative button leads to the order-storing screen.
                    val dialog = DialogFactory.createConfirmDialog(activity, useDialogTitle, useDialogContent, "去使用", "如何存入订单", false)

                    dialog.positiveButton!!.setOnClickListener {
                        dialog.dismiss()
                        RequestExecutor.execute(
                            App.ApiHolder.apiService.checkActRedpacket(bargainDetailRet.id),
                            object : ResponseObserver<Any>(activity as BaseNetView, true) {
                                override fun handleResponse(t: Response<Any>) {
                                    super.handleResponse(t)
                                    // A nonzero errcode shows the server message. Otherwise, store
                                    // codes 0 and 1 open the item through TaobaoManager on the
                                    // app's current activity, code 2 opens the PinDuoDuo jump
                                    // page, and any other code does nothing.
                                    if (t.errcode != 0) {
                                        ToastUtil.show(t.errmsg)
                                    } else when (bargainDetailRet.goodsStore) {
                                        0, 1 -> {
                                            val currentActivity = App.ApiHolder.instance.currentActivity as ToolbarActivity
                                            val taobaoManager = TaobaoManager(currentActivity)
                                            taobaoManager.openItem(bargainDetailRet.goodsNum)
                                        }
                                        2 -> {
                                            JumpPinDuoDuoUI.launcher.start(mContext, "", bargainDetailRet.goodsNum)
                                        }
                                        else -> {
                                        }
                                    }
                                }

                                // Network or parse failures show a generic retry toast after the
                                // base observer's own handling.
                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    ToastUtil.show("网络连接错误，请重试")
                                }
                            }
                        )
                    }

                    dialog.negativeButton!!.setOnClickListener {
                        dialog.dismiss()
                        //去存入订单
                        StoreOrderUI.launch(activity)
                    }

                    dialog.show()
                }
            }

            //砍价成功待发货, 已返现, 返现失败, 待返现但已过期
            ItemType.ITEM_TYPE_TO_BE_HAND_OUT, ItemType.ITEM_TYPE_CASH_BACK, ItemType.ITEM_TYPE_CASH_ERR, ItemType.ITEM_TYPE_CASH_EXPIRE -> {
                // Settled rows keep only the red packet amount and put the server's stateTxt in
                // the price field. All the other price and button views are hidden.
                llBargainIng.visibility = View.GONE
                llBargainSucUnused.visibility = View.VISIBLE
                tvRedBagMoney.text = "现金红包￥" + bargainDetailRet.currCutPrice
                tvCostTitle2.visibility = View.GONE
                tvCostPrice3.visibility = View.VISIBLE
                tvCostPrice4.visibility = View.GONE

                tvDesc2.visibility = View.GONE
                tvCouponPrice.visibility = View.GONE
                tvCostPrice3.text = bargainDetailRet.stateTxt
            }
            else -> {
            }
        }
    }

    /**
     * Sends the exchange for this record. On a nonzero errcode it shows the message and returns,
     * so the list is left as it was. On success it shows a confirmation dialog and then replaces
     * the row with the returned record.
     */
    private fun exchangeBargain(bargainInfo: BargainDetailRet) {
        RequestExecutor.execute(App.ApiHolder.apiService.exchangeRedpacket(bargainInfo.id),
            object : ResponseObserver<BargainDetailRet>(activity as BaseNetView, true) {
                override fun handleResponse(t: Response<BargainDetailRet>) {
                    super.handleResponse(t)

                    if (t.errcode != 0) {
                        ToastUtil.show(t.errmsg)
                        return
                    }
                    val dialog = DialogFactory.createUpdateAppDialog(activity, confirmDialogTitle, confirmDialogContent, "确认", false)

                    // The confirm button only closes the dialog. The row refresh below happens
                    // whether or not the user taps it.
                    dialog.positiveButton?.setOnClickListener(DismissClickListener(dialog))

                    dialog.show()

                    // Rebinding with the returned record redraws the row, so the row picks up
                    // whatever state the server now reports.
                    updateItem(t.data)
                }
            }
        )
    }

    /**
     * Finds the first list entry with the same id, swaps it out and redraws only that position.
     * Every entry is cast to BargainDetailRet, so the list must hold only that type. If no id
     * matches, nothing changes.
     */
    fun updateItem(bargain: BargainDetailRet) {
        for (i in 0 until data.size) {
            if ((data[i] as BargainDetailRet).id == bargain.id) {
                data[i] = bargain
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Only type 4 rows are bound. All other view types are left as inflated.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            4 -> bindBargain(helper, item as BargainDetailRet)
            else -> {
            }
        }
    }

    /**
     * Milliseconds on the same clock as startTime. While it stays 0, the remaining interval is
     * positive, so no in-progress record is marked expired.
     */
    var currentTime = 0L
    /**
     * The dialog texts are read when a button is tapped or a response arrives, not when a row is
     * bound. Values set after binding still take effect at the next tap.
     */
    var useDialogTitle = ""
    var useDialogContent = ""
    var exchangeDialogTitle = ""
    var exchangeDialogContent = ""
    var confirmDialogTitle = ""
        set(value) {
            field = value
        }
    var confirmDialogContent = ""
}
