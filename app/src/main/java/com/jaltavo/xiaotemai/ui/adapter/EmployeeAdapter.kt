/*
 * Binds an invitation ranking list made of mixed rows: a header with invite totals, a share button
 * and a help dialog, a type selector row, ranked friend records, and two row kinds that only
 * inflate a layout. The selector row gets the type list passed to the constructor and the click
 * listener set through setTypeClickListener. Both are read when the row is bound, so a listener
 * set after the selector row is bound takes effect only when that row is rebound.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.bean.EmployeeData
import com.jaltavo.xiaotemai.bean.EmployeeRichRet
import com.jaltavo.xiaotemai.bean.TypeData
import com.jaltavo.xiaotemai.customview.EmployeeTypeSelectorLayout
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.ui.activity.EmployeeUI
import com.jaltavo.xiaotemai.util.DialogFactory

class EmployeeAdapter(list: List<MultiItemEntity>, private val typeList: ArrayList<TypeData>, private val activity: ToolbarActivity) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {

    /**
     * Stays null until setTypeClickListener runs, and a null value is handed straight to the
     * selector.
     */
    private var typeClickListener: EmployeeTypeSelectorLayout.TypeClickListener? = null

    init {
        addItemType(0, R.layout.layout_employee_header)
        addItemType(1, R.layout.layout_employee_type)
        addItemType(2, R.layout.layout_employee_item)
        addItemType(3, R.layout.layout_employee_bottom)
        addItemType(4, R.layout.layout_employee_empty)
    }

    private fun bindTypeSelector(helper: BaseViewHolder) {
        // The same typeList instance is passed on every bind, so changes the host makes to that
        // list appear once this row is rebound.
        helper.getView<EmployeeTypeSelectorLayout>(R.id.employee_selector).setTypeList(typeList)
        helper.getView<EmployeeTypeSelectorLayout>(R.id.employee_selector).setTypeClickListener(typeClickListener)
    }

    private fun bindHeader(helper: BaseViewHolder, header: EmployeeData.HeaderData) {
        helper.getView<SimpleDraweeView>(R.id.iv_employee_top).setImageURI(header.bgUrl)
        helper.getView<TextView>(R.id.tv_employee_title).text = header.title
        helper.getView<TextView>(R.id.tv_share).text = header.btn

        // The friend count and the saved amount are both shown in #FF5944. For example, 3 and 20.5
        // appear as 成功邀请3位好友，帮我存入20.5元 with the two numbers in red.
        var desc = Html.fromHtml("成功邀请<font color=\"#FF5944\">" + header.friendCount.toString() + "</font></font>位好友，帮我存入<font color=\"#FF5944\">" + header.friendSave.toString() + "</font></font>元")
        helper.getView<TextView>(R.id.tv_employee_desc).text = desc

        helper.getView<ImageView>(R.id.tv_quest).setOnClickListener {
            DialogFactory.createCloseDialog(activity, header.notice_title, header.notice_desc).show()
        }

        // The activity is cast to EmployeeUI, so if another activity hosts this adapter, the share
        // click throws ClassCastException.
        helper.getView<TextView>(R.id.tv_share).setOnClickListener {
            (activity as EmployeeUI).shareToWeixin()
        }
    }

    private fun bindRecord(helper: BaseViewHolder, bean: EmployeeRichRet.RecordsBean) {
        helper.getView<SimpleDraweeView>(R.id.iv_head).setImageURI(bean.headImg)
        helper.getView<TextView>(R.id.tv_nick).text = bean.nickname
        helper.getView<TextView>(R.id.tv_total_money).text = bean.totalMoney.toString()
        helper.getView<TextView>(R.id.tv_total_profit).text = bean.totalProfit.toString()

        // Ranks above 3 show a number and hide the image; for example, rank 7 shows the text 7.
        // Ranks 1 to 3 show a medal image and hide the text, and both views are set each time for
        // recycled holders.
        if (bean.rank > 3) {
            helper.getView<TextView>(R.id.tv_rank).text = "${bean.rank}"
            helper.getView<ImageView>(R.id.iv_rank).visibility = View.GONE
            helper.getView<TextView>(R.id.tv_rank).visibility = View.VISIBLE
        } else {
            when (bean.rank) {
                1 -> helper.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.icon_diyiming3x)
                2 -> helper.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.btn_dierming3x)
                3 -> helper.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.icon_disanming3x)
            }
            helper.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_rank).visibility = View.GONE
        }


        // Only position 2 hides its divider, and the else branch resets it on recycled holders.
        if (helper.layoutPosition == 2) {
            helper.getView<View>(R.id.line).visibility = View.GONE
        } else {
            helper.getView<View>(R.id.line).visibility = View.VISIBLE
        }
    }


    /**
     * Type 1 needs no entity because the selector row is built only from typeList and the
     * listener. Types 0 and 2 cast the entity, so a mismatched entity throws ClassCastException.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            0 -> bindHeader(helper, item as EmployeeData.HeaderData)
            1 -> bindTypeSelector(helper)
            2 -> bindRecord(helper, item as EmployeeRichRet.RecordsBean)
        }
    }

    fun setTypeClickListener(listener: EmployeeTypeSelectorLayout.TypeClickListener) {
        this.typeClickListener = listener
    }
}
