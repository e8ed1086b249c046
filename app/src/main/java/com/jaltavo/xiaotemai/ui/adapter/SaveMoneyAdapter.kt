/*
 * Binds the savings list: a header with four balances, intro text and shortcuts, one row per
 * deposit record, and an empty layout for type 2 that stays unbound. The header's gold and
 * platinum areas open FriendStoreMoneyUI with the matching type. Its info icon opens a close
 * dialog with the save notice text. Records of type 7 or 8 also show an expiry line, and each
 * record's amount goes through PriceFormatter keyed by its type. headPending decides whether the
 * header balances count up or are set directly.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.bean.DepositRet
import com.jaltavo.xiaotemai.bean.MDStoreData
import com.jaltavo.xiaotemai.customview.NumberAnimTextView
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.ui.activity.FriendStoreMoneyUI
import com.jaltavo.xiaotemai.util.DateUtils
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.PriceFormatter
import java.text.SimpleDateFormat
import java.util.Date

class SaveMoneyAdapter(list: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {

    //为true时头部金额以数字动画显示
    private var headPending = false

    init {
        // The numbers 0, 1 and 2 here are the same ones bindItem switches on.
        addItemType(0, R.layout.layout_mdstore_head)
        addItemType(1, R.layout.item_savemoney)
        addItemType(2, R.layout.layout_md_empty)
        headPending = true
    }

    @SuppressLint("SimpleDateFormat")
    private fun bindRecord(helper: BaseViewHolder, bean: DepositRet.RecordsBean) {
        //如果是最后一个
        if (helper.layoutPosition == data.size - 1) {
            helper.getView<View>(R.id.line).visibility = View.INVISIBLE
        }
        val expiryText = helper.getView<TextView>(R.id.tv_expiry_date)
        // Only record types 7 and 8 carry an expiry. Other types hide the field with INVISIBLE,
        // which keeps its space in the row.
        if (bean.type == 7 || bean.type == 8) {
            expiryText.visibility = View.VISIBLE
            // An endTime of "-1" is shown as expired (已失效). Otherwise endTime is parsed as
            // yyyy-MM-dd and is also shown as expired when DateUtils.daysBetween from now to that
            // date is positive. If neither case applies, the raw endTime string is shown after the
            // 有效期： prefix.
            val date = if (bean.endTime == "-1") "已失效" else {
                val endDate = SimpleDateFormat("yyyy-MM-dd").parse(bean.endTime)
                if (DateUtils.daysBetween(Date(), endDate) > 0) "已失效"
                else bean.endTime
            }
            expiryText.text = "有效期：" + date
        } else {
            expiryText.visibility = View.INVISIBLE
        }
        // The record type is passed along, so how the amount is shown can depend on it.
        PriceFormatter.setPriceText(bean.type,
                bean.money, helper.getView(R.id.tv_money))
        helper.setText(R.id.tv_title, bean.title)
                .setText(R.id.tv_time, DateUtils.formatDate(Date(bean.createTime), "yyyy-MM-dd HH:mm:ss"))
    }

    private fun bindHead(helper: BaseViewHolder, data: MDStoreData.HeadData) {
        // Listeners are attached again on every header bind, so the notice dialog always uses the
        // data from the latest bind.
        helper.getView<LinearLayout>(R.id.ll_gold).setOnClickListener {
            FriendStoreMoneyUI.start(mContext, FriendStoreMoneyUI.goldType)
        }
        helper.getView<LinearLayout>(R.id.ll_platinum).setOnClickListener {
            FriendStoreMoneyUI.start(mContext, FriendStoreMoneyUI.platinumType)
        }
        helper.getView<ImageView>(R.id.iv_earn_action).setOnClickListener {

            val dialog = DialogFactory.createCloseDialog(mContext as Activity, data.save_notice_title, data.save_notice_desc)
            dialog.show()
        }
        if (headPending) {
            // Each balance goes through PriceFormatter.formatMoney from its toString form. The
            // first bind after headPending is set animates all four, and later binds set them as
            // plain text.
            helper.getView<NumberAnimTextView>(R.id.tv_totalmoney).setNumberString(PriceFormatter.formatMoney(data.totalMoney.toString()))
            helper.getView<NumberAnimTextView>(R.id.tv_shopping_money).setNumberString(PriceFormatter.formatMoney(data.shoppingMoney.toString()))
            helper.getView<NumberAnimTextView>(R.id.tv_platinumMoney).setNumberString(PriceFormatter.formatMoney(data.platinumMoney.toString()))
            helper.getView<NumberAnimTextView>(R.id.tv_goldenMoney).setNumberString(PriceFormatter.formatMoney(data.goldMoney.toString()))
        } else {
            helper.getView<NumberAnimTextView>(R.id.tv_totalmoney).text = PriceFormatter.formatMoney(data.totalMoney.toString())
            helper.getView<NumberAnimTextView>(R.id.tv_shopping_money).text = PriceFormatter.formatMoney(data.shoppingMoney.toString())
            helper.getView<NumberAnimTextView>(R.id.tv_platinumMoney).text = PriceFormatter.formatMoney(data.platinumMoney.toString())
            helper.getView<NumberAnimTextView>(R.id.tv_goldenMoney).text = PriceFormatter.formatMoney(data.goldMoney.toString())
        }
        helper.setText(R.id.tv_intro, data.save_desc)
        // Cleared after one header bind, so scrolling the header back into view does not replay
        // the animation.
        headPending = false
    }

    protected fun bindItem(helper: BaseViewHolder, item: MultiItemEntity?) {
        // Dispatches on view type and casts the item to the matching bean. Type 2 falls through
        // unbound.
        when (helper.itemViewType) {
            0 -> bindHead(helper, item as MDStoreData.HeadData)
            1 -> bindRecord(helper, item as DepositRet.RecordsBean)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        bindItem(helper!!, item)
    }

    /**
     * Passing true makes the next header bind count the balances up again.
     */
    fun setHeadPending(pending: Boolean) {
        headPending = pending
    }
}
