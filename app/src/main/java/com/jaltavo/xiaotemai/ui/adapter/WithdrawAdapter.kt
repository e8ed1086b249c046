/*
 * Binds the withdrawal list: a header with the usable amount and a button that starts the withdraw
 * check, one row per withdrawal record, and an empty-state row with a fixed message. Each record
 * row shows a status title, the amount, and the created and updated times. A failed row also shows
 * an underlined customer service link that opens a dialog with the failure reason. arrivalHours,
 * set through setArrivalHours, is used only in the pending status text. headPending decides
 * whether the header amount animates.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.bean.MDWithDrawData
import com.jaltavo.xiaotemai.bean.WithdrawRet
import com.jaltavo.xiaotemai.customview.NumberAnimTextView
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.ui.activity.WithDrawAlipayUI
import com.jaltavo.xiaotemai.util.DateUtils
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.KefuHelper
import com.jaltavo.xiaotemai.util.Logger
import com.jaltavo.xiaotemai.util.PriceFormatter
import java.util.Date

class WithdrawAdapter(list: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {

    /**
     * Stays 0 until setArrivalHours is called, so pending rows bound before that call show 0
     * hours.
     */
    private var arrivalHours: Int = 0
    //为true时头部金额以数字动画显示
    private var headPending = false

    init {
        addItemType(0, R.layout.layout_mdwithdraw_head)
        addItemType(1, R.layout.item_withdraw)
        addItemType(2, R.layout.layout_md_empty)
        headPending = true
    }

    private fun bindHead(helper: BaseViewHolder, data: MDWithDrawData.HeadData) {
        helper.getView<TextView>(R.id.tv_withdraw).setOnClickListener {
            // The adapter's context is cast to ToolbarActivity to start the withdraw check.
            WithDrawAlipayUI.companion.startWithdrawCheck(mContext as ToolbarActivity)
        }
        val amountView = helper.getView<NumberAnimTextView>(R.id.tv_useable_money)
        // The first bind after headPending is set counts up to the amount. Later binds set it
        // directly, because the flag is cleared at the end.
        if(headPending) {
            amountView.setNumberString(data.money.toString())
        } else {
            amountView.setText(data.money.toString())
        }
        headPending = false
    }

    @SuppressLint("SimpleDateFormat")
    private fun bindRecord(helper: BaseViewHolder, bean: WithdrawRet.RecordsBean) {
        //如果是最后一个
        if (helper.layoutPosition == data.size) {
            helper.getView<View>(R.id.line).visibility = View.INVISIBLE
        }
        val textView = helper.getView<TextView>(R.id.tvCustomerService)
        // Assigning flags replaces every paint flag, including anti-aliasing, so isAntiAlias is
        // set again on the next line.
        textView.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        textView.paint.isAntiAlias = true
        val icon = helper.getView<ImageView>(R.id.iv_arrow)
        val updateTime = helper.getView<TextView>(R.id.tv_updatetime)
        // Each status branch sets the visibility of the link, the arrow and the update time
        // itself, because holders are reused for rows with other statuses. The branch's result
        // becomes the title text.
        val status = when (bean.status) {
            1 -> {
                //提现中
                textView.visibility = View.INVISIBLE
                icon.visibility = View.INVISIBLE
                // With arrivalHours 24 the title reads 提现中,24小时内到账 (withdrawing, arrives within 24
                // hours).
                updateTime.visibility = View.INVISIBLE
                "提现中,${arrivalHours}小时内到账"
            }
            3 -> {
                //提现成功
                textView.visibility = View.INVISIBLE
                icon.visibility = View.VISIBLE
                updateTime.visibility = View.VISIBLE
                "提现成功"
            }
            else -> {
                //提现失败
                textView.visibility = View.VISIBLE
                // Any status other than 1 or 3 counts as failed. The link opens a confirm dialog
                // titled 失败详情 that shows bean.reason. Its positive button 咨询客服 closes the dialog
                // and opens customer service, and its negative button 取消 only closes it.
                textView.setOnClickListener {
                    // The dialog is built on the app's current activity, while customer service
                    // opens from the adapter's context.
                    DialogFactory.createConfirmDialog(App.ApiHolder.instance.currentActivity!! as Activity, "失败详情", bean.reason, "咨询客服", "取消").apply {
                        this.positiveButton?.setOnClickListener {
                            this.dismiss()
                            KefuHelper.openKefu(mContext as Activity)
                        }
                        this.negativeButton?.setOnClickListener {
                            this.dismiss()
                        }
                    }.show()
                }
                icon.visibility = View.VISIBLE
                updateTime.visibility = View.VISIBLE
                "提现失败"
            }
        }
        // Type 0 is passed to PriceFormatter, and the unit is hidden for withdrawal amounts.
        PriceFormatter.setPriceText(0,
                bean.money, helper.getView(R.id.tv_money), showUnit = false)
        // Both times are epoch milliseconds shown with the date and the clock time on separate
        // lines.
        helper.setText(R.id.tv_title, status)
                .setText(R.id.tv_createtime, DateUtils.formatDate(Date(bean.createTime), "yyyy-MM-dd\nHH:mm:ss"))
                .setText(R.id.tv_updatetime, DateUtils.formatDate(Date(bean.updateTime), "yyyy-MM-dd\nHH:mm:ss"))
    }

    /**
     * Empty rows (type 2) get a fixed message meaning there are no withdrawal records yet, and
     * each such bind is logged at error level.
     */
    private fun bindEmpty(helper: BaseViewHolder) {
        Logger.error("setEmptyLayout")
        helper.setText(R.id.loading_failed, "您还没有提现记录")
    }

    protected fun bindItem(helper: BaseViewHolder, item: MultiItemEntity?) {
        // Unlike the other two adapters in this package, this dispatch also binds type 2.
        when (helper.itemViewType) {
            0 -> bindHead(helper, item as MDWithDrawData.HeadData)
            1 -> bindRecord(helper, item as WithdrawRet.RecordsBean)
            2 -> bindEmpty(helper)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        bindItem(helper!!, item)
    }

    /**
     * Affects only rows bound after the call.
     */
    fun setArrivalHours(hours: Int) {
        arrivalHours = hours
    }

    /**
     * Passing true makes the next header bind animate the usable amount again.
     */
    fun setHeadPending(pending: Boolean) {
        headPending = pending
    }
}
