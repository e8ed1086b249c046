/*
 * Shows one page-by-page list of red packets for a single status value, loaded into the
 * pull-to-refresh layout. Each refresh first fetches the text for the use-confirmation dialog.
 * Only when that succeeds does it load a page of records. Load-more skips the text fetch and only
 * loads the next page. Tapping "use" on a status-0 item opens a confirm dialog. Its positive
 * button runs a check request, then a lookup request, then opens the goods in the Taobao or
 * Pinduoduo flow based on the returned store code.
 */
package com.jaltavo.xiaotemai.ui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.BaseFragment
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.ActRedpacketIdRet
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.RedBagListRet
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.activity.JumpPinDuoDuoUI
import com.jaltavo.xiaotemai.ui.activity.StoreOrderUI
import com.jaltavo.xiaotemai.util.DateUtils
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.TaobaoManager
import kotlinx.android.synthetic.main.layout_pull_to_refresh.*
import java.util.Date

/**
 * 红包列表
 */
class RedBagFragment : BaseFragment() {

    /**
     * Status filter sent to getRedBagPages and read by the adapter: 0 makes items tappable and 2
     * greys them out. The first load runs in onViewCreated, so setState must be called before the
     * view is created to take effect there.
     */
    private var state: Int = 0

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: RedBagAdapter
    /**
     * Dialog title and content are set from the copy response; a key missing from the response
     * leaves the previous value in place.
     */
    private var dialogTitle = ""
    private var dialogContent = ""

    fun setState(state: Int) {
        this.state = state
    }

    /**
     * Fetches the dialog copy by code "cutPrice" and chains into loadRedBagList only on errcode 0.
     * A network error or server error code leaves the list unloaded and shows the error in the
     * layout instead.
     */
    private fun loadDialogCopy() {
        RequestExecutor.execute(
            App.ApiHolder.apiService.searchByCode("cutPrice"),
            object : ResponseObserver<Any>(this, false) {
                override fun onNext(response: Response<Any>) {
                    // Routes every emitted response through handleResponse so the errcode check
                    // lives in one place.
                    handleResponse(response)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Any network failure is reported to the layout as code 404 with a retry hint.
                    ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                }

                override fun handleResponse(t: Response<Any>) {
                    super.handleResponse(t)
                    if (t.errcode != 0) {
                        ptrLayout?.setError(t.errmsg, t.errcode)
                    } else {
                        // On errcode 0 the data must be a CopyWriterMaps; any other type throws
                        // ClassCastException here.
                        val copyWriterMaps = (t.data as CopyWriterMaps).copyWriterMaps
                        for (copy in copyWriterMaps) {
                            // Entries with a null key are skipped and unknown keys are ignored; if
                            // a key repeats, the last entry wins.
                            when (copy.key ?: continue) {
                                "useDialogTitle" -> {
                                    dialogTitle = copy.value
                                }
                                "useDialogContent" -> {
                                    dialogContent = copy.value
                                }
                            }
                        }
                        // Loads the list only after the dialog text is stored, so the dialog
                        // already has its text once items appear.
                        loadRedBagList()
                    }
                }
            }
        )
    }

    /**
     * Requests 20 records for the layout's current pageIndex, so the layout, not this fragment,
     * owns the paging position.
     */
    private fun loadRedBagList() {
        RequestExecutor.execute(
            App.ApiHolder.apiService.getRedBagPages(state, ptrLayout!!.pageIndex, 20),
            object : ResponseObserver<Any>(this, false) {
                override fun onNext(response: Response<Any>) {
                    handleResponse(response)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    ptrLayout.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404)
                }

                override fun handleResponse(t: Response<Any>) {
                    super.handleResponse(t)
                    if (t.errcode != 0) {
                        ptrLayout.setError(t.errmsg, t.errcode)
                    } else {
                        val data = t.data as RedBagListRet
                        // Hands the page records and the server's total count to the layout.
                        ptrLayout.setResultData(data.records, data.total)
                    }
                }
            }
        )
    }

    /**
     * Builds the confirm dialog from the stored title and content, with "去使用" as the positive
     * action and "如何存入订单" as the negative one.
     */
    private fun showUseDialog(redpacketId: String) {
        DialogFactory.createConfirmDialog(activity!!, dialogTitle, dialogContent, "去使用", "如何存入订单", false).apply {
            show()
            // The negative button closes the dialog and opens StoreOrderUI.
            negativeButton!!.setOnClickListener {
                dismiss()
                StoreOrderUI.launch(activity!!)
            }
            // The positive button first calls checkActRedpacket; only errcode 0 goes on to
            // findActRedpacket. A failure at either step ends in a toast.
            positiveButton!!.setOnClickListener {
                dismiss()
                RequestExecutor.execute(
                    App.ApiHolder.apiService.checkActRedpacket(redpacketId),
                    object : ResponseObserver<Any>(this@RedBagFragment, true) {
                        override fun onNext(response: Response<Any>) {
                            handleResponse(response)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            ToastUtil.show("网络连接错误，请重试")
                        }

                        override fun handleResponse(t: Response<Any>) {
                            super.handleResponse(t)
                            if (t.errcode != 0) {
                                ToastUtil.show(t.errmsg)
                            } else {
                                RequestExecutor.execute(
                                    App.ApiHolder.apiService.findActRedpacket(redpacketId),
                                    object : ResponseObserver<Any>(this@RedBagFragment, true) {
                                        override fun onNext(response: Response<Any>) {
                                            handleResponse(response)
                                        }

                                        override fun onError(e: Throwable) {
                                            super.onError(e)
                                            ToastUtil.show("找不到网络了\n“别紧张，试试看刷新页面”")
                                        }

                                        override fun handleResponse(t: Response<Any>) {
                                            super.handleResponse(t)
                                            if (t.errcode != 0) {
                                                ToastUtil.show(t.errmsg)
                                            } else {
                                                // 0淘宝 1天猫 2拼多多
                                                when ((t.data as ActRedpacketIdRet).goodsStore) {
                                                    // Requires the hosting activity to be a
                                                    // ToolbarActivity, or the cast throws.
                                                    0, 1 -> TaobaoManager(activity!! as ToolbarActivity).openItem((t.data as ActRedpacketIdRet).goodsNum)
                                                    // Starts the Pinduoduo screen with an empty second
                                                    // argument and the returned goodsNum.
                                                    2 -> JumpPinDuoDuoUI.launcher.start(App.ApiHolder.instance, "", (t.data as ActRedpacketIdRet).goodsNum)
                                                }
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                )
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the shared pull-to-refresh layout that provides the synthetic ptrLayout
        // reference used throughout.
        return inflater.inflate(R.layout.layout_pull_to_refresh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts with an empty list; records arrive through ptrLayout.setResultData.
        mAdapter = RedBagAdapter(mutableListOf())

        // Shown when the layout receives no records.
        ptrLayout.setEmptyRes(R.mipmap.empty_hongbao, "您还没有红包哦~")
        ptrLayout!!.setAdapter(activity as ToolbarActivity?, mAdapter)
        // Pull-to-refresh repeats the full copy-then-list chain, while load-more only fetches the
        // next page.
        ptrLayout!!.setPtrListener(object : PullToRefreshLayout.OnPtrListener {
            override fun onRefresh() {
                loadDialogCopy()
            }

            override fun onLoadMore() {
                loadRedBagList()
            }
        })
        // The initial load uses the same path as a manual refresh.
        loadDialogCopy()
    }

    /**
     * Declared inner so that convert can read the fragment's state and call showUseDialog.
     */
    inner class RedBagAdapter(tempData: List<RedBagListRet.RecordsBean>) :
        BaseQuickAdapter<RedBagListRet.RecordsBean, BaseViewHolder>(R.layout.item_red_bag, tempData) {

        private val records = tempData

        override fun convert(helper: BaseViewHolder, item: RedBagListRet.RecordsBean) {
            val title = helper.getView<TextView>(R.id.tv_redbag_title)
            val sign = helper.getView<TextView>(R.id.tv_redbag_sign)
            val num = helper.getView<TextView>(R.id.tv_redbag_num1)
            val use = helper.getView<TextView>(R.id.tv_redbag_use_state)
            val desc1 = helper.getView<TextView>(R.id.tv_redbag_desc1)
            val desc2 = helper.getView<TextView>(R.id.tv_redbag_desc2)
            // Shows price through toString, so a price of 5.0 displays as "5.0".
            num.text = item.price.toString()

            // startTime and endTime are read as epoch milliseconds by Date(long). For example, 0
            // and 86400000 in UTC render as "1970.01.01 - 1970.01.02".
            desc1.text = "有效期：" + DateUtils.formatDate(Date(item.startTime), "yyyy.MM.dd") + " - " + DateUtils.formatDate(
                Date(item.endTime),
                "yyyy.MM.dd"
            )
            desc2.text = item.desc
            title.text = item.title
            // The server supplies the status label; the fragment's state, not this text, decides
            // behaviour.
            use.text = item.couponStateTxt // 0可使用 2已使用
            when (state) {
                0 -> {
                    // Only the status label is clickable, and it passes the record's couponId as
                    // the red packet id.
                    use.setOnClickListener {
                        showUseDialog(item.couponId)
                    }
                }
                2 -> {
                    // State 2 greys the text and swaps the label background. Since state is fixed
                    // for the fragment, every row gets the same styling.
                    title.setTextColor(resources.getColor(R.color.txt_ccc))
                    sign.setTextColor(resources.getColor(R.color.txt_ccc))
                    num.setTextColor(resources.getColor(R.color.txt_ccc))
                    use.setTextColor(resources.getColor(R.color.white))
                    use.setBackgroundResource(R.drawable.gray_corners_circle_bg)
                    desc1.setTextColor(resources.getColor(R.color.txt_ccc))
                    desc2.setTextColor(resources.getColor(R.color.txt_ccc))
                }
            }
        }
    }

}
