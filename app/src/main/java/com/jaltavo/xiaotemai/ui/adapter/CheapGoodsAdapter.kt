/*
 * Binds goods records into a single row layout of type 4. Each row shows a picture, a title led by
 * a store icon, the cost price split into whole and two-digit parts, a sales count and the coupon
 * amount. A click opens the item with TaobaoManager on the current activity when platformType is
 * 1; otherwise it starts the Pinduoduo screen with the item's numIid. convert binds only type 4
 * and casts the item to GoodsRet.RecordsBean.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.bean.GoodsRet
import com.jaltavo.xiaotemai.customview.CenterImageSpan
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.ui.activity.JumpPinDuoDuoUI
import com.jaltavo.xiaotemai.util.PriceFormatter
import com.jaltavo.xiaotemai.util.TaobaoManager

class CheapGoodsAdapter(list: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {

    init {
        addItemType(4, R.layout.layout_cheap_goods)
    }

    private var categoryId = ""

    private fun bindGoods(helper: BaseViewHolder, bean: GoodsRet.RecordsBean) {
        val sdvImage = helper.getView<SimpleDraweeView>(R.id.sdv_image)
        sdvImage.setImageURI(bean.image)

        val resId: Int
        // platformType 1 with goodsStore 0 gives the Taobao icon, and platformType 1 with any
        // other store gives Tmall; any other platformType gives Pinduoduo.
        if (bean.platformType == 1) {
            if (bean.goodsStore == 0){
                resId = R.mipmap.icon_taobao3x
            }else{
                resId = R.mipmap.icon_tmall3x
            }

        } else {
            resId = R.mipmap.pinduoduo3x
        }

        //标题首字符替换为平台图标
        val span = CenterImageSpan(mContext, resId, DynamicDrawableSpan.ALIGN_BASELINE)
        val text = StringBuilder()
        text.append("* ")
        text.append(bean.title)
        val ssb = SpannableString(text)
        // The span covers only the '*' at index 0 and is exclusive at both ends, so the icon
        // replaces just that character.
        ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        helper.getView<TextView>(R.id.tv_title).text = ssb

        // costPrice is split as given: "29.5" shows "29" and ".50", "29" shows ".00", and "29.999"
        // shows ".99" because extra digits are cut; an empty string leaves the whole part empty.
        val costPrice = bean.costPrice

        //价格处理

        val arr = costPrice.split(".")
        helper.getView<TextView>(R.id.tv_cost_price1).text = arr[0]
        if (arr.size == 1) {
            helper.getView<TextView>(R.id.tv_cost_price2).text = ".00"
        } else {
            helper.getView<TextView>(R.id.tv_cost_price2).text =
                    with(StringBuilder()) {
                        if (arr[1].length == 1) {
                            append('.').append(arr[1]).append('0')
                        } else {
                            append('.')
                            val decimals: String
                            if (arr[1].length == 2) {
                                decimals = arr[1]
                            } else {
                                decimals = arr[1].substring(0, 2)
                            }
                            append(decimals)
                        }
                        toString()
                    }
        }

        helper.getView<TextView>(R.id.tv_sale).text =
                with(StringBuilder()) {
                    // For an integer count, 234567 shows "已售23万件", 12000 passes "1.2" to
                    // formatTenThousand, and 850 shows "已售850件".
                    if (bean.sale >= 100000) {
                        append("已售")
                        append(bean.sale / 10000)
                        append("万件")
                    } else if (bean.sale >= 10000) {
                        append("已售")
                        append(PriceFormatter.formatTenThousand((bean.sale / 10000.toFloat()).toString()))
                        append("万件")
                    } else {
                        append("已售")
                        append(bean.sale)
                        append('件')
                    }
                    toString()
                }

        helper.getView<TextView>(R.id.tv_save_money).text =
                with(StringBuilder()) {
                    append(bean.couponPrice)
                    append("元券")
                    toString()
                }
        // The listener captures this bean, so a recycled row always opens the record bound last.
        helper.getView<LinearLayout>(R.id.layout_good).setOnClickListener {
            if (bean.platformType == 1) {
                // currentActivity is force-unwrapped, so a click while it is null throws
                // NullPointerException.
                val activity = App.ApiHolder.instance.currentActivity!!
                val taobaoManager = TaobaoManager(activity)
                taobaoManager.openItem(bean.numIid)
            } else {
                JumpPinDuoDuoUI.launcher.start(mContext, "", bean.numIid)
            }
        }
    }


    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            4 -> bindGoods(helper, item as GoodsRet.RecordsBean)
        }
    }

    fun setCategoryId(cid: String) {
        categoryId = cid
    }

}
