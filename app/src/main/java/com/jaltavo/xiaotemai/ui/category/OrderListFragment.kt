/*
 * Shows a paged list of orders of one type in a pull-to-refresh layout, filled from a network
 * request. newInstance stores the type in the arguments, and onViewCreated reads it back, wires
 * the adapter, the empty-state button and the refresh and load-more listener, then loads the first
 * page. loadOrders asks for 20 records at the layout's current pageIndex and passes the records
 * and total to the layout. OrderAdapter then draws each record.
 */
package com.jaltavo.xiaotemai.ui.category

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.BaseFragment
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.OrderListRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.customview.CenterImageSpan
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.activity.OrderDetailUI
import com.jaltavo.xiaotemai.util.DateUtils
import java.util.Date
import kotlinx.android.synthetic.main.layout_pull_to_refresh.*

class OrderListFragment : BaseFragment() {

    // Set from the "type" argument in onViewCreated and sent with every getOrders request.
    lateinit var type: String
    lateinit var mAdapter: OrderAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_pull_to_refresh, null)
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        // Both !! throw if the fragment was not built with newInstance arguments.
        type = arguments!!.getString("type")!!
        // Starts empty; the layout fills it through setResultData.
        mAdapter = OrderAdapter(ArrayList())
        ptrLayout
            .setAdapter(activity as ToolbarActivity?, mAdapter)

        ptrLayout.setLoadMoreEndViewGone(true)
        ptrLayout
                .setEmptyRes(R.mipmap.peitu_dingdan3x , "您还没有相关订单，去存钱吧~")

        ptrLayout.customBtn.setOnClickListener(ToTabClickListener)
        ptrLayout.customBtn.text = "去存钱  >"
        // Assigning flags replaces all existing paint flags instead of adding one, so
        // anti-aliasing has to be turned back on in the next line.
        ptrLayout.customBtn.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        ptrLayout.customBtn.paint.isAntiAlias = true //抗锯齿

        ptrLayout
                .setPtrListener(object : PullToRefreshLayout.OnPtrListener {
                    override fun onRefresh() {
                        refresh()
                    }

                    // Load-more leaves pageIndex alone, so the request uses whatever page the
                    // layout currently holds.
                    override fun onLoadMore() {
                        loadOrders()
                    }
                })
        loadOrders()
    }

    fun refresh() {
        // Going back to page 1 makes a pull-down fetch the first page again instead of the next
        // one.
        ptrLayout.pageIndex = 1
        loadOrders()
    }

    fun loadOrders() {
        val apiService = App.ApiHolder.apiService
        RequestExecutor.execute(
                apiService
                        .getOrders(type, ptrLayout.pageIndex, 20),
                object : ResponseObserver<Any>(this, false, false) {
                    override fun handleResponse(t: Response<Any>) {
                        super.handleResponse(t)
                        // A nonzero errcode shows the server's message and code in the layout, and
                        // the data is not read.
                        if (t.errcode != 0) {
                            ptrLayout.setError(t.errmsg,t.errcode)
                            return
                        }
                        val data = t.data as OrderListRet
                        ptrLayout
                            .setResultData(data.records, data.total)
                        // Whenever a response has zero records, the retry button is replaced by
                        // the custom button set up in onViewCreated.
                        if (data.records.size == 0) {
                            ptrLayout.retryBtn.visibility = View.GONE
                            ptrLayout.customBtn.visibility = View.VISIBLE
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Every network failure is shown with code 404, whatever the real cause.
                        ptrLayout.setError("找不到网络了\n“别紧张，试试看刷新页面”",404)
                    }
                })
    }

    companion object {

        /**
         * The type passed here is the only argument, and onViewCreated reads it back under the
         * same "type" key.
         */
        fun newInstance(type: String): OrderListFragment {
            val fragment = OrderListFragment()

            val bundle = Bundle()
            bundle.putString("type", type)

            fragment.arguments = bundle
            return fragment
        }
    }

    // An inner class so that rows can use the fragment's activity for navigation and for the icon
    // span.
    inner class OrderAdapter(private val tempData: List<OrderListRet.RecordsBean>) :
            BaseQuickAdapter<OrderListRet.RecordsBean, BaseViewHolder>(R.layout.item_order, tempData) {

        override fun convert(helper: BaseViewHolder?, item: OrderListRet.RecordsBean?) {
            bindItem(helper!!, item!!)
        }

        protected fun bindItem(helper: BaseViewHolder, item: OrderListRet.RecordsBean) {

            // 详情
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    OrderDetailUI.Companion.openOrderDetail(activity as Context, item.orderId.toString())
                }
            })

            val sdvImage = helper.getView<SimpleDraweeView>(R.id.sdv_image)
            sdvImage.setImageURI(item.imgUrl)

            helper.setText(R.id.tv_store_money, item.saveMoney.toString())
                    .setText(R.id.tv_order_money, "订单金额：" + item.price + "元")
                    .setText(R.id.tv_date, DateUtils.formatDate(Date(item.createTime), "yyyy-MM-dd"))

            var status = ""
            // Status 0, 1 and 2 each map to a fixed label, and any other value shows "未知".
            when (item.status) {
                0  -> status = "待存入，正在等待商家确认订单"
                1 ->status = "已存入"
                2 ->status = "失效"
                else ->status = "未知"
            }
            helper.setText(R.id.tv_status, status)

            val titleView = helper.getView<TextView>(R.id.tv_goods_title)
            val iconRes:Int
            // orderType 1 and 4 each get their own icon, and every other value falls back to the
            // third icon.
            if(item.orderType == 1){
                iconRes = R.mipmap.icon_taobao3x
            }else if(item.orderType == 4){//拼多多
                iconRes = R.mipmap.pinduoduo3x
            }else{
                iconRes = R.mipmap.icon_tmall3x
            }

            val imageSpan = CenterImageSpan(activity!!, iconRes, DynamicDrawableSpan.ALIGN_BASELINE)
            // The leading "*" is a placeholder that the image span covers, and the two spaces keep
            // the icon apart from the title. For example, the title "Shoes" becomes "*  Shoes",
            // and the span covers index 0 only.
            val text = "*  " + item.title
            val spannable = SpannableString(text)
            spannable.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            titleView.text = spannable


            val redBagView = helper.getView<TextView>(R.id.tv_pocket_money)

            // Only rebateState -1 hides the red-packet line; any other value shows it with
            // rebatePrice.
            if(item.rebateState != -1){
                redBagView.visibility = View.VISIBLE
                redBagView.text = "现金红包：" + item.rebatePrice + "元"
            }else{
                redBagView.visibility = View.GONE
            }


        }
    }
}
