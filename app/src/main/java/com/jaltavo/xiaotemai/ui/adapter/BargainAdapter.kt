/*
 * Binds a mixed list for the bargain screen. Type 3 rule items show an image that opens a closable
 * dialog with the rule's title and content. Type 4 goods records show a picture, a title led by a
 * store icon, the price after the coupon split into whole and two-digit parts, a bargain count and
 * the coupon amount. init ties each type code to a layout, and convert uses the row's view type to
 * pick the binder and cast the item, so an item's getItemType must match the class it is cast to.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.bean.BargainGoodsRet
import com.jaltavo.xiaotemai.customview.CenterImageSpan
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.PriceFormatter

class BargainAdapter(list: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {

    private var sourceTitle = ""

    /**
     * RuleItem reports 3; items bound as type 4 are cast to BargainGoodsRet.RecordsBean, so those
     * records must report 4.
     */
    init {
        addItemType(3, R.layout.layout_bargain_img)
        addItemType(4, R.layout.layout_bargain_goods)
    }

    private fun bindGoods(helper: BaseViewHolder, bean: BargainGoodsRet.RecordsBean) {
        val sdvImage = helper.getView<SimpleDraweeView>(R.id.sdv_image)
        sdvImage.setImageURI(bean.pictUrl)

        val source = bean.goodsStore
        // goodsStore 1 picks the Tmall icon and 2 the Pinduoduo icon; any other value keeps this
        // Taobao default.
        var resId = R.mipmap.icon_taobao3x
        when (source) {
            1 -> {
                resId = R.mipmap.icon_tmall3x
            }
            2 -> {
                resId = R.mipmap.pinduoduo3x
            }
        }
        //标题首字符替换为平台图标
        val span = CenterImageSpan(mContext, resId, DynamicDrawableSpan.ALIGN_BASELINE)
        val text = StringBuilder()
        text.append("* ")
        text.append(bean.title)
        val ssb = SpannableString(text)
        // The span covers only index 0, the '*' placeholder, and is exclusive at both ends so text
        // inserted beside it does not take the icon; the space keeps the title apart from the
        // icon.
        ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        helper.getView<TextView>(R.id.tv_title).text = ssb

        // TextUtils.isEmpty is also true for null; in either case none of the views below are
        // bound.
        if (TextUtils.isEmpty(bean.finalPrice)) {
            return
        }

        // Both strings are parsed as Double, so a non-numeric value throws; the difference goes
        // through PriceFormatter and is then split at the dot, e.g. a formatted "14.9" gives "14"
        // and "9".
        val arr = PriceFormatter.format((bean.finalPrice.toDouble() - bean.couponPrice.toDouble()).toString()).split(".")
        helper.getView<TextView>(R.id.tv_cost_price1).text = arr[0]
        if (arr.size == 1) {
            helper.getView<TextView>(R.id.tv_cost_price2).text = ".00"
        } else {
            helper.getView<TextView>(R.id.tv_cost_price2).text =
                    with(StringBuilder()) {
                        // One decimal digit is padded ("9" becomes ".90"), two are kept, and
                        // longer ones are cut, not rounded ("567" becomes ".56").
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
                    // For an integer count, 123456 shows "已砍12万" in whole ten-thousands, 15000
                    // passes "1.5" to formatTenThousand, and 9999 is shown as is.
                    if (bean.allJoinUserTotal >= 100000) {
                        append("已砍")
                        append(bean.allJoinUserTotal / 10000)
                        append("万")
                    } else if (bean.allJoinUserTotal >= 10000) {
                        append("已砍")
                        append(PriceFormatter.formatTenThousand((bean.allJoinUserTotal / 10000.toFloat()).toString()))
                        append("万")
                    } else {
                        append("已砍")
                        append(bean.allJoinUserTotal)
                    }
                    toString()
                }

        helper.getView<TextView>(R.id.tv_save_money).text =
                with(StringBuilder()) {
                    append(bean.couponPrice)
                    append("元券")
                    toString()
                }
        // A new listener is made on each bind, so a recycled row always acts on the record bound
        // last.
        helper.getView<LinearLayout>(R.id.layout_good).setOnClickListener(BargainDetailClickListener(bean))
    }

    //这里需要加上Activity点击 因为需要弹窗
    private fun bindRuleItem(helper: BaseViewHolder, rule: RuleItem) {
        val imgView = helper.getView<SimpleDraweeView>(R.id.iv_img)
        val ruleLayout = helper.getView<LinearLayout>(R.id.ll_rule)
        imgView.setImageURI(rule.imageUrl)
        ruleLayout.setOnClickListener {
            // Throws ClassCastException if the adapter's context is not an Activity.
            val activity = mContext as Activity
            DialogFactory.createCloseDialog(activity, rule.title, rule.content).show()
        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            3 -> bindRuleItem(helper, item as RuleItem)
            4 -> bindGoods(helper, item as BargainGoodsRet.RecordsBean)
        }
    }

    /**
     * Plain holder for a rule row; its fields default to empty strings and its type is always 3.
     */
    class RuleItem : MultiItemEntity {
        var title = ""
        var content = ""
        var imageUrl = ""

        override fun getItemType(): Int {
            return 3
        }

    }
}
