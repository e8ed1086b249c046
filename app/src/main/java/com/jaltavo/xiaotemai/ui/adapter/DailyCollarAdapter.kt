/*
 * Binds a ranking list made of mixed rows: a header with a share button and a help dialog, a tab
 * row that switches between two rankings, ranked user records, and two row kinds that only inflate
 * a layout. The host pushes state in through the setters: the mode, the longest share, the
 * full-mark count and the listener. convert reads that state each time a row is bound, so a setter
 * shows no change until the affected rows are rebound. Tab clicks never change the mode
 * themselves; they only report to the listener, so the mode changes only when the host calls
 * setWillPowerMode.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.bean.DailyCollarData
import com.jaltavo.xiaotemai.bean.DailyCollarRet
import com.jaltavo.xiaotemai.customview.refreshLayout.BaseMultiItemQuickAdapter
import com.jaltavo.xiaotemai.ui.activity.DailyCollarUI
import com.jaltavo.xiaotemai.util.DialogFactory

class DailyCollarAdapter(list: List<MultiItemEntity>, private val activity: ToolbarActivity) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {

    private var listener: CollarListener? = null
    /**
     * Picks which ranking is shown and defaults to true. Both the tab row and every record row
     * read it, so both must be rebound after a change or they will show different modes.
     */
    private var willPowerMode = true
    private var longestShare = 0
    private var fullMarkCount = 0

    init {
        // These keys must match the itemType that each list entity reports. Types 3 and 4 only
        // inflate their layouts, because convert binds nothing for them.
        addItemType(0, R.layout.layout_daily_header)
        addItemType(1, R.layout.layout_daily_type)
        addItemType(2, R.layout.layout_daily_item)
        addItemType(3, R.layout.layout_employee_bottom)
        addItemType(4, R.layout.layout_employee_empty)
    }

    /**
     * Each branch sets both containers and the description because holders are recycled. For
     * example, longestShare 12 puts 12 into the willpower text, and fullMarkCount 5 puts 5 into
     * the full-marks text.
     */
    private fun bindTypeTabs(helper: BaseViewHolder) {
        if (willPowerMode) {
            helper.getView<LinearLayout>(R.id.ll_will_power_container).isSelected = true
            helper.getView<LinearLayout>(R.id.ll_full_marks_container).isSelected = false
            helper.getView<TextView>(R.id.tv_daily_desc).text = "分享毅力榜单，最长分享${longestShare}天"
        } else {
            helper.getView<LinearLayout>(R.id.ll_will_power_container).isSelected = false
            helper.getView<LinearLayout>(R.id.ll_full_marks_container).isSelected = true
            helper.getView<TextView>(R.id.tv_daily_desc).text = "昨日满分榜单，共${fullMarkCount}位"
        }

        // clicks on the tab that is already selected are ignored
        helper.getView<LinearLayout>(R.id.ll_will_power_container).setOnClickListener(object : View.OnClickListener {
            // willPowerMode is read when the click happens, not when the row is bound, so this
            // check follows the latest setter call. If no listener is set, the click does nothing.
            override fun onClick(v: View) {
                if (willPowerMode) {
                    return
                }

                listener?.onWillPowerClick()
            }
        })

        helper.getView<LinearLayout>(R.id.ll_full_marks_container).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!willPowerMode) {
                    return
                }

                listener?.onFullMarksClick()
            }
        })
    }

    private fun bindHeader(helper: BaseViewHolder, header: DailyCollarData.HeaderData) {
        helper.getView<SimpleDraweeView>(R.id.iv_employee_top).setImageURI(header.bgUrl)
        helper.getView<TextView>(R.id.tv_employee_title).text = header.title
        helper.getView<TextView>(R.id.tv_share).text = header.btn
        // The dialog uses the notice fields of the header captured in this closure, so it shows
        // the header last bound to this holder.
        helper.getView<ImageView>(R.id.tv_quest).setOnClickListener {
            DialogFactory.createCloseDialog(activity, header.notice_title, header.notice_desc).show()
        }

        // The activity is cast to DailyCollarUI here, so if any other ToolbarActivity hosts this
        // adapter, the click throws ClassCastException.
        helper.getView<TextView>(R.id.tv_share).setOnClickListener {
            (activity as DailyCollarUI).shareMiniApp()
        }
    }

    private fun bindRecord(helper: BaseViewHolder, bean: DailyCollarRet.RecordsBean) {
        helper.getView<SimpleDraweeView>(R.id.iv_head).setImageURI(bean.headImg)
        helper.getView<TextView>(R.id.tv_nick).text = bean.nickname
        helper.getView<TextView>(R.id.tv_share_count).text = "${bean.shareCount}次分享"
        // The two right-hand labels depend on the mode. Willpower mode shows the streak days and
        // money, full-marks mode shows profit and money, and each number is wrapped in a red font
        // tag.
        if (willPowerMode) {
            helper.getView<TextView>(R.id.tv_right_desc1).text = Html.fromHtml("连续<font color=\"#FF5944\">" + bean.shareDay.toString() + "</font></font>天")
            helper.getView<TextView>(R.id.tv_right_desc2).text = Html.fromHtml("收益<font color=\"#FF5944\">" + bean.money.toString() + "</font></font>元")
        } else {
            helper.getView<TextView>(R.id.tv_right_desc1).text = Html.fromHtml("收益<font color=\"#FF5944\">" + bean.profit.toString() + "</font></font>元")
            helper.getView<TextView>(R.id.tv_right_desc2).text = Html.fromHtml("存钱<font color=\"#FF5944\">" + bean.money.toString() + "</font></font>元")
        }

        // Ranks above 3 show as plain text, while ranks 1 to 3 show a medal image instead. Both
        // branches set the visibility of both views, so a recycled holder never shows the text and
        // the image together.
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

        // Only the row at layout position 2 hides its divider. The else branch restores the
        // divider so a recycled holder does not keep a hidden line.
        if (helper.layoutPosition == 2) {
            helper.getView<View>(R.id.line).visibility = View.GONE
        } else {
            helper.getView<View>(R.id.line).visibility = View.VISIBLE
        }
    }

    fun setFullMarkCount(fullMarkCount: Int) {
        this.fullMarkCount = fullMarkCount
    }

    /**
     * Dispatches on the holder's view type. The casts assume type-0 entities are HeaderData and
     * type-2 entities are RecordsBean; any other entity throws ClassCastException.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            0 -> bindHeader(helper, item as DailyCollarData.HeaderData)
            1 -> bindTypeTabs(helper)
            2 -> bindRecord(helper, item as DailyCollarRet.RecordsBean)
        }
    }

    fun setListener(listener: CollarListener) {
        this.listener = listener
    }

    fun setWillPowerMode(willPowerMode: Boolean) {
        this.willPowerMode = willPowerMode
    }

    fun setLongestShare(longestShare: Int) {
        this.longestShare = longestShare
    }

    interface CollarListener {
        fun onWillPowerClick()
        fun onFullMarksClick()
    }
}
