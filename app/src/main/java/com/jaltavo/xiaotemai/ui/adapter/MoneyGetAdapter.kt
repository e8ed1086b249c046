/*
 * Binds a multi-type earnings list. Type 0 is a header with the amount and a hint, type 1 is one
 * earnings record, and type 2 is an empty layout that gets no binding here. The header bind stores
 * the dialog title and content. Its info icon and every record row then show that text through
 * showMoneyDialog. The text exists only after a header has been bound while headPending was true.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.bean.MDGetData
import com.jaltavo.xiaotemai.bean.ProfitRet
import com.jaltavo.xiaotemai.customview.NumberAnimTextView
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.util.DateUtils
import com.jaltavo.xiaotemai.util.DialogFactory
import java.util.Date

class MoneyGetAdapter(list: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {

    /**
     * Both fields are filled only from a header bound while headPending is true. showMoneyDialog
     * reads them and returns without a dialog if either one is empty.
     */
    private lateinit var dialogTitle: String
    private lateinit var dialogContent: String

    //为true时头部金额以数字动画显示
    private var headPending = false

    /**
     * Maps view types 0, 1 and 2 to the head, record and empty layouts, and arms headPending so
     * the first header bind animates its amount.
     */
    init {
        addItemType(0, R.layout.layout_mdget_head)
        addItemType(1, R.layout.item_getmoney)
        addItemType(2, R.layout.layout_md_empty)
        headPending = true
    }

    private fun bindHead(helper: BaseViewHolder, data: MDGetData.HeadData) {
        // The animated path also captures the dialog text. After it, headPending is cleared, so
        // later rebinds set the amount as plain text and keep the earlier dialog text.
        if (headPending) {
            dialogTitle = data.dialogTitle
            dialogContent = data.dialogContent
            helper.getView<NumberAnimTextView>(R.id.tv_amount).setNumberString(data.money)
        } else {
            helper.getView<NumberAnimTextView>(R.id.tv_amount).text =data.money
        }
        helper.getView<TextView>(R.id.tv_earn_desc).text = data.hint
        helper.getView<ImageView>(R.id.iv_earn_action).setOnClickListener { showMoneyDialog() }
        headPending = false
    }

    private fun bindRecord(helper: BaseViewHolder, bean: ProfitRet.RecordsBean) {
        //如果是最后一个
        if (helper.layoutPosition == data.size) {
            helper.getView<View>(R.id.line).visibility = View.INVISIBLE
        }
        helper.getView<TextView>(R.id.tv_title).text = bean.title
        helper.getView<TextView>(R.id.tv_money).text = bean.money
        // createTime is read as epoch milliseconds and shown as yyyy-MM-dd HH:mm:ss.
        helper.getView<TextView>(R.id.tv_time).text = DateUtils.formatDate(Date(bean.createTime), "yyyy-MM-dd HH:mm:ss")
        helper.itemView.setOnClickListener { showMoneyDialog() }
    }

    fun showMoneyDialog() {
        if(dialogContent.isEmpty() || dialogTitle.isEmpty()) return
        DialogFactory.createCloseDialog(mContext as Activity, dialogTitle, dialogContent).show()
    }

    protected fun bindItem(helper: BaseViewHolder, item: MultiItemEntity?) {
        // Casts the item to the bean that matches the view type. Type 2 and any other type fall
        // through with nothing bound.
        when (helper.itemViewType) {
            0 -> bindHead(helper, item as MDGetData.HeadData)
            1 -> bindRecord(helper, item as ProfitRet.RecordsBean)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        bindItem(helper!!, item)
    }

    /**
     * Passing true makes the next header bind animate again and refresh the stored dialog text.
     */
    fun setHeadPending(pending: Boolean) {
        headPending = pending
    }
}
