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

    fun getEntry(i: Int): String {
        return mList!![i]
    }

    fun setData(array: List<String>, searchStr: String) {
        this.mList = array
        mKeyword = searchStr
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mList!!.size
    }

    override fun getItem(i: Int): Any {
        return getEntry(i)
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        var viewX: View? = view
        val viewHolderX: ViewHolder
        if (viewX == null) {
            viewHolderX = ViewHolder()
            viewX = inflater?.inflate(R.layout.list_item_layout, null)
            viewHolderX.titleView = viewX?.findViewById<View>(R.id.title_tv) as TextView
            viewX!!.tag = viewHolderX
        } else {
            viewHolderX = viewX.tag as ViewHolder
        }

        val normalKeyword = TextHighlighter.highlight("", mList!![i], mKeyword)

        val text = Html.fromHtml(normalKeyword)

        viewHolderX.titleView!!.text = text
        return viewX
    }

    class ViewHolder {
        var titleView: TextView? = null
    }
}
