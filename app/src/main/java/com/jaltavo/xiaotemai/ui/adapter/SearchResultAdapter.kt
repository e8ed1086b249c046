/*
 * A ListView adapter for strings. Each string is passed with the current keyword to
 * TextHighlighter, parsed as HTML by Html.fromHtml and set on a row's TextView. setData replaces
 * the list and the keyword together and refreshes the list. Rows are reused through a ViewHolder
 * kept in the row's tag. mList is force-unwrapped in getCount and getEntry, so a null list must be
 * replaced before the list asks for rows.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.util.TextHighlighter

class SearchResultAdapter(private val mContext: Context, private var mList: List<String>?) : BaseAdapter() {
    private var mKeyword: String? = null

    private var inflater: LayoutInflater? = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    fun getEntry(position: Int): String {
        return mList!![position]
    }

    fun setData(list: List<String>, keyword: String) {
        this.mList = list
        mKeyword = keyword
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mList!!.size
    }

    override fun getItem(position: Int): Any {
        return getEntry(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var itemView: View? = view
        val holder: ViewHolder
        // A new row is inflated with no parent and its holder is saved in the tag; a recycled row
        // takes the holder back and skips another findViewById.
        if (itemView == null) {
            holder = ViewHolder()
            itemView = inflater?.inflate(R.layout.list_item_layout, null)
            holder.titleView = itemView?.findViewById<View>(R.id.title_tv) as TextView
            itemView!!.tag = holder
        } else {
            holder = itemView.tag as ViewHolder
        }

        // mKeyword stays null until setData has run.
        val html = TextHighlighter.highlight("", mList!![position], mKeyword)

        val text = Html.fromHtml(html)

        holder.titleView!!.text = text
        return itemView
    }

    class ViewHolder {
        var titleView: TextView? = null
    }
}
