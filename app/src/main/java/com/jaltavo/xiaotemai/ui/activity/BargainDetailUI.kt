/*
 * Shows one bargain campaign, picked by goods number, as a list screen where the user can share,
 * cut the price, buy or exchange. onCreate reads the goods number and sets up the list, then
 * refreshData loads server texts for the dialogs and after that requests the bargain detail. Each
 * detail response is stored in bargainRet, which rebuilds the six list rows, shows any pending cut
 * dialog and posts a BargainEvent. Button payloads from the adapter and from dialogs all go
 * through onPayloadClick. A CountDownTimer updates the countdown row each second and reloads the
 * detail when it ends; it is cancelled, and EventBus unregistered, in onDestroy.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import de.greenrobot.event.EventBus
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.BargainDetailRet
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.MiniAppShareItem
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.event.BargainEvent
import com.jaltavo.xiaotemai.bean.event.CmdEvent
import com.jaltavo.xiaotemai.bean.event.WeixinReturnEvent
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI
import com.jaltavo.xiaotemai.ui.adapter.BargainDetailAdapter
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.DateUtils
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.TaobaoManager
import com.jaltavo.xiaotemai.util.UserPrefs
import com.jaltavo.xiaotemai.util.WeChatMiniAppShare
import kotlinx.android.synthetic.main.layout_pull_to_refresh.*

class BargainDetailUI : ToolbarActivity(), BargainDetailAdapter.OnPayloadClickListener{
    // Row list handed to ptrLayout. It is cleared and refilled on every detail response in the
    // order set by bindPageData, which places the countdown row at index 2.
    private var items = ArrayList<MultiItemEntity>()
    // Null until the first successful requestDetail. Most methods read it with !!, so they throw
    // if they run before the detail has loaded, for example when a WeChat return event or a click
    // arrives early.
    private var bargainRet : BargainDetailRet? = null
    private lateinit var adapter: BargainDetailAdapter
    // Filled from the "goodsNum" intent extra that openDetail puts in the bundle, and sent to
    // initActRedpacket on every detail request.
    private var goodsNum: String = ""

    // Dialog titles and bodies that loadCopyWriters fills from server keys. If the server omits a
    // key, its dialog shows an empty string.
    private var useDialogTitle = ""
    private var useDialogContent = ""
    private var exchangeDialogTitle = ""
    private var exchangeDialogContent = ""
    private var sucRedbagTitle = ""
    private var sucRedbagContent = ""
    // Holds at most one running timer. startCountdown cancels the old one before replacing it, and
    // onDestroy cancels it.
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps onEvent(WeixinReturnEvent) active
        // for the lifetime of the activity.
        EventBus.getDefault().register(this)
        setContentView(R.layout.layout_pull_to_refresh)
        readGoodsNum()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling the timer stops onFinish from calling requestDetail after the activity is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun readGoodsNum(){
        // Both !! operators throw if the activity is started without extras or without this key.
        goodsNum = intent.extras!!.getString("goodsNum")!!
    }

    private fun initView(){
        setToolbarTitle("砍价拿红包")
        adapter = BargainDetailAdapter(ArrayList())
        adapter.setOnPayloadClickListener(this)
        // Turning off change animations keeps the countdown row from cross-fading on each
        // notifyItemChanged(2) that onTick sends every second.
        val animator = ptrLayout.recyclerView.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false
        ptrLayout.setBackgroundColor(resources.getColor(R.color.white))

        ptrLayout.setEnabled(false)
        ptrLayout.setLoadMoreEndViewGone(true)
        ptrLayout.setAdapter(this,adapter)
        // onRefresh reloads texts and detail together. Load-more does nothing because the whole
        // page comes from a single response.
        ptrLayout.setPtrListener(object : PullToRefreshLayout.OnPtrListener{
            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore() {

            }
        })
        refreshData()
    }

    // Called by EventBus when a WeChat share returns. Code 0 means success. If the current cut
    // button's opt is "share_cut", a successful share also performs the cut. Every other code is
    // ignored.
    fun onEvent(event : WeixinReturnEvent){
        when (event.returnCode) {
            0 ->{
                ToastUtil.show(R.string.send_success)
                if (bargainRet!!.cutButton.opt == "share_cut"){
                    cutBargain()
                }
            }
            else ->{
            }
        }
    }

    // Single dispatcher for payload strings coming from the cut button row and from both cut
    // dialogs. Any string not listed here is ignored.
    override fun onPayloadClick(payload: String) {
        when(payload){
            "share_cut"->{//分享砍价
                shareCut()
            }
            "cut"->{//帮砍价
                cutBargain()
            }
            "buy"->{//购买
                showBuyDialog()
            }
            "exchange"->{//兑换
                showExchangeDialog();
            }
            "change"->{//换一个商品
                // Closes this screen, posts BARGAIN_SWITCH_1 so other listeners can react, and
                // opens BargainUI with argument 0.
                finish()
                EventBus.getDefault().post(CmdEvent.BARGAIN_SWITCH_1)
                BargainUI.open(this,0)
            }
            "share"->{
                shareCut()
            }
        }
    }

    private fun shareCut(){
        // The safe call also catches a bargainRet that is still null, so sharing before the first
        // load shows the toast instead of throwing.
        if (bargainRet?.cutShare== null){
            ToastUtil.show("分享异常，请刷新页面后重试")
            return
        }
        val share = MiniAppShareItem()
        share.title = bargainRet!!.cutShare.doc
        share.path = bargainRet!!.cutShare.pagePath
        share.imgSet.add(bargainRet!!.cutShare.img)
        WeChatMiniAppShare.shareWithRandomImage(share,this)
    }

    private fun cutBargain(){
        // Cuts the current bargain by its id. The observer is created with true, which is the same
        // flag requestDetail receives as showLoading.
        RequestExecutor.execute(App.ApiHolder.apiService.cutPrice(bargainRet!!.id),object : ResponseObserver<Any>(this,true){
            override fun onNext(t: Response<Any>) {
                handleResponse(t)
            }

            override fun handleResponse(t: Response<Any>) {
                super.handleResponse(t)
                if (t.errcode != 0) {
                    ToastUtil.show(t.errmsg)
                    return
                }
                // Reloads the detail with loading shown, then casts the cut response data to
                // BargainDetailRet and shows its cutDialog. The cast throws if the data is of
                // another type.
                requestDetail(true)
                val ret = t.data as BargainDetailRet
                displayCutDialog(ret.cutDialog)
            }
        })
    }

    private fun refreshData(){
        // A refresh always fetches the dialog texts first. The detail is requested only once those
        // texts arrive successfully.
        loadCopyWriters()
    }

    private fun loadCopyWriters(){
        RequestExecutor.execute(App.ApiHolder.apiService.searchByCode("cutPrice"),
                object : ResponseObserver<Any>(this, false) {
                    override fun onNext(t: Response<Any>) {
                        handleResponse(t)
                    }

                    override fun handleResponse(t: Response<Any>) {
                        super.handleResponse(t)
                        if (t.errcode != 0) {
                            ptrLayout?.setError(t.errmsg,t.errcode)
                            return
                        }
                        val copywriterMaps = (t.data as CopyWriterMaps).copyWriterMaps
                        // Entries with a null key are skipped, and keys not listed below are
                        // ignored, so the matching fields keep their earlier values.
                        copywriterMaps.forEach {
                            if (it.key == null) return@forEach
                            when(it.key){
                                "useDialogTitle"->{useDialogTitle = it.value}
                                "useDialogContent"->{useDialogContent = it.value}
                                "exchangeDialogTitle"->{exchangeDialogTitle = it.value}
                                "exchangeDialogContent"->{exchangeDialogContent = it.value}
                                "exchangeSucRedbagContent"->{sucRedbagContent = it.value}
                                "exchangeSucRedbagTitle"->{sucRedbagTitle = it.value}
                            }
                        }
                        // Reached only on success. An error code or a network failure shows the
                        // error view and skips the detail request.
                        requestDetail(false)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A network failure is reported to the error view with code 404 and a
                        // fixed message.
                        ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”",404)
                    }
                })
    }

    // showLoading is false for the first load and for a timer reload, and true after cut and
    // exchange actions.
    private fun requestDetail(showLoading : Boolean){
        RequestExecutor.execute(App.ApiHolder.apiService.initActRedpacket(goodsNum),
                object : ResponseObserver<Any>(this, showLoading) {
                    override fun onNext(t: Response<Any>) {
                        handleResponse(t)
                    }

                    override fun handleResponse(t: Response<Any>) {
                        super.handleResponse(t)
                        if (t.errcode != 0) {
                            ptrLayout?.setError(t.errmsg,t.errcode)
                            return
                        }
                        // Stored before bindPageData because every row builder reads bargainRet.
                        bargainRet = t.data as BargainDetailRet
                        bindPageData(t)
                        // Whenever the detail carries a cutDialog, it is shown on each load. Its
                        // button sends the dialog's opt back through onPayloadClick.
                        showCutDialogIfAny()
                        // Other screens receive each freshly loaded detail through a BargainEvent
                        // on the default bus.
                        postBargainEvent(t.data as BargainDetailRet)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        ptrLayout?.setError("找不到网络了\n“别紧张，试试看刷新页面”",404)
                    }
                })
    }

    private fun showCutDialogIfAny(){
        if (bargainRet?.cutDialog != null){
            DialogFactory.createBargainDialog1(this,bargainRet!!.cutDialog.title,
                    bargainRet!!.cutDialog.desc,bargainRet!!.cutDialog.buttonTxt,
                    View.OnClickListener { onPayloadClick(bargainRet!!.cutDialog.opt) }).show()
        }
    }

    private fun bindPageData(t : Response<*>){
        // Six rows are added in a fixed order: header, cut button, countdown, logs, title image,
        // goods list. The countdown must stay third because onTick notifies position 2.
        items.clear()
        items.add(buildHeaderItem())
        items.add(buildCutButtonItem())
        items.add(buildCountdownItem(t))
        items.add(buildLogsItem())
        items.add(buildTitleItem())
        items.add(buildGoodsItem())
        ptrLayout.setResultData(items,0)
    }

    private fun buildHeaderItem():BargainDetailAdapter.GoodsItem{
        val headerItem = BargainDetailAdapter.GoodsItem()
        headerItem.imageUrl = bargainRet!!.headImg
        headerItem.name = bargainRet!!.name
        headerItem.iconUrl = bargainRet!!.goodsImg
        headerItem.title = bargainRet!!.goodsTitle
        headerItem.platformType = bargainRet!!.goodsStore
        // The header takes finalPrice as costPrice, redPrice as subtitle, the state as priceType
        // and currCutPrice as the red bag amount.
        headerItem.costPrice = bargainRet!!.finalPrice
        headerItem.couponPrice = bargainRet!!.couponPrice
        headerItem.stock = bargainRet!!.remainCount
        headerItem.cutAmount = bargainRet!!.currCutNum
        headerItem.maxCut = bargainRet!!.joinUserToplimit
        headerItem.subtitle = bargainRet!!.redPrice
        headerItem.priceType = bargainRet!!.state
        headerItem.remark = bargainRet!!.stateTxt
        headerItem.redBagMoney = bargainRet!!.currCutPrice
        return headerItem
    }

    private fun buildCutButtonItem():BargainDetailAdapter.ButtonItem{
        val cutButtonItem = BargainDetailAdapter.ButtonItem()
        cutButtonItem.action = bargainRet!!.cutButton.code
        cutButtonItem.text = bargainRet!!.cutButton.doc
        cutButtonItem.status = bargainRet!!.cutButton.isEnabled
        cutButtonItem.payload = bargainRet!!.cutButton.opt
        cutButtonItem.cutShare = bargainRet!!.cutShare
        return cutButtonItem
    }

    private fun buildCountdownItem(t : Response<*>):BargainDetailAdapter.CountDownItem{
        var countDown = 0.0
        // A countdown exists only in state 0; any other state shows a zero duration. Worked
        // example: startTime 1,000,000, timeToplimit 24 (86,400,000 ms) and serverTime 50,000,000
        // give (1,000,000 + 86,400,000 − 50,000,000) / 1000 = 37,400 seconds. startTime and
        // serverTime are therefore taken as milliseconds.
        if (bargainRet!!.state == 0){
            // seconds left: start time plus the time limit (in hours) minus the server time
            countDown =
                    (bargainRet!!.startTime + bargainRet!!.timeToplimit.toDouble() *60*60*1000 - t.serverTime)/1000.0
        }
        val item = BargainDetailAdapter.CountDownItem()
        // toInt truncates the fractional seconds before formatting.
        item.time = DateUtils.formatDuration(countDown.toInt()).toString()
        // A positive value restarts the timer from the newly computed time. A zero or negative
        // value cancels any timer still running from an earlier response.
        if (countDown > 0) startCountdown(countDown.toLong())
        if (countDown <= 0) countDownTimer?.cancel()
        return item
    }

    private fun buildLogsItem() : BargainDetailAdapter.LogListItem{
        val logListItem = BargainDetailAdapter.LogListItem()
        logListItem.bargainCount = bargainRet!!.currCutPrice
        logListItem.logs = bargainRet!!.logs
        return logListItem
    }

    private fun buildTitleItem():BargainDetailAdapter.ImageItem{
        val imageItem = BargainDetailAdapter.ImageItem()
        imageItem.marginTop = 18
        imageItem.marginBottom = 10
        imageItem.height = 16
        imageItem.imageResId = R.mipmap.bargain_detail_title3x
        return imageItem
    }

    private fun buildGoodsItem():BargainDetailAdapter.GoodsListItem{
        val goodsListItem = BargainDetailAdapter.GoodsListItem()
        // If the server sends no goods, the item keeps its default goods value.
        if (bargainRet!!.goodses != null){
            goodsListItem.goods = bargainRet!!.goodses
        }
        return goodsListItem
    }

    // countdown is given in seconds and converted to milliseconds for the timer, which ticks once
    // every 1000 ms.
    private fun startCountdown(countdown: Long) {
        if (countDownTimer != null) countDownTimer?.cancel()
        countDownTimer = null
        countDownTimer = object : CountDownTimer(countdown * 1000, 1000) {
            // When time runs out, the detail is reloaded quietly, so the rows and the timer follow
            // the server's new state.
            override fun onFinish() { requestDetail(false) }
            override fun onTick(millisUntilFinished: Long) {
                // Searches the adapter's data for the first countdown row, updates its text from
                // the remaining milliseconds and notifies position 2, the index where bindPageData
                // puts that row.
                for (item in ptrLayout.adapter.data){
                    if (item is BargainDetailAdapter.CountDownItem){
                        item.time = DateUtils.formatDuration((millisUntilFinished / 1000).toInt()).toString()
                        adapter.notifyItemChanged(2)
                        break
                    }
                }
            }
        }.start()
    }

    // Shows the dialog from a cut response with createBargainDialog2. Its button sends the
    // dialog's opt back through onPayloadClick.
    private fun displayCutDialog( dialog : BargainDetailRet.CutDialog){
        DialogFactory.createBargainDialog2(this,dialog.title,dialog.desc,dialog.buttonTxt,
                View.OnClickListener { onPayloadClick(dialog.opt) }).show()
    }

    // The buy dialog uses the copywriter texts. The positive button checks the red packet on the
    // server and then opens the goods in its store. The negative button opens StoreOrderUI.
    private fun showBuyDialog(){
        val buyDialog = DialogFactory.createConfirmDialog(this,useDialogTitle,
                useDialogContent,"去使用","如何存入订单",false)
        buyDialog.positiveButton!!.setOnClickListener {
            buyDialog.dismiss()
            RequestExecutor.execute(App.ApiHolder.apiService.checkActRedpacket(bargainRet!!.id),
                    object : ResponseObserver<Any>(this,true){
                        override fun onNext(t: Response<Any>) {
                            handleResponse(t)
                        }

                        override fun handleResponse(t: Response<Any>) {
                            super.handleResponse(t)
                            if (t.errcode != 0){
                                ToastUtil.show(t.errmsg)
                                return
                            }
                            // open the goods in the store it belongs to
                            when(bargainRet!!.goodsStore){
                                // goodsStore values 0 and 1 open the item through TaobaoManager
                                // and 2 opens JumpPinDuoDuoUI. Any other value does nothing after
                                // the check succeeds.
                                0, 1 -> {
                                    TaobaoManager(this@BargainDetailUI).openItem(bargainRet!!.goodsNum)
                                }
                                2 -> {//拼多多
                                    JumpPinDuoDuoUI.launcher.start(this@BargainDetailUI,"",bargainRet!!.goodsNum)
                                }
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // A network failure only shows a toast. The store is not opened.
                            ToastUtil.show("网络连接错误，请重试")
                        }
                    })
        }
        buyDialog.negativeButton!!.setOnClickListener {
            buyDialog.dismiss()
            StoreOrderUI.launch(this)
        }
        buyDialog.show()
    }

    // The exchange flow confirms first, then calls exchangeRedpacket with the bargain id. On
    // success it shows the success dialog using the copywriter texts, reloads the detail and posts
    // an event.
    private fun showExchangeDialog(){
        val exchangeDialog = DialogFactory.createConfirmDialog(this,exchangeDialogTitle,
                exchangeDialogContent,"兑换","取消",false)
        exchangeDialog.positiveButton!!.setOnClickListener {
            exchangeDialog.dismiss()
            RequestExecutor.execute(App.ApiHolder.apiService.exchangeRedpacket(bargainRet!!.id),object : ResponseObserver<Any>(this,true){
                override fun onNext(t: Response<Any>) {
                    handleResponse(t)
                }

                override fun handleResponse(t: Response<Any>) {
                    super.handleResponse(t)
                    if (t.errcode != 0){
                        ToastUtil.show(t.errmsg)
                        return
                    }
                    val dialog = DialogFactory.createUpdateAppDialog(this@BargainDetailUI,
                            sucRedbagTitle,sucRedbagContent,"确认",false)
                    dialog.positiveButton?.setOnClickListener(DismissClickListener(dialog))
                    dialog.show()
                    // The reload posts its own BargainEvent when it arrives, so listeners receive
                    // one event from the exchange response and a second one from the detail
                    // response.
                    requestDetail(true)
                    // Casts the exchange response data to BargainDetailRet, which throws if the
                    // server returns another type.
                    postBargainEvent(t.data as BargainDetailRet)
                }

            })
        }
        exchangeDialog.show()
    }

    // Wraps the detail in a BargainEvent and posts it on the default EventBus.
    private fun postBargainEvent(t : BargainDetailRet){
        val event = BargainEvent()
        event.data = t
        EventBus.getDefault().post(event)
    }

    companion object {
        /**
         * Entry point for this screen. A user who is not logged in is sent to LoginUI and the
         * detail screen is not opened. Otherwise the goods number travels under the key "goodsNum"
         * that readGoodsNum reads.
         */
        fun openDetail(context : Context,goodsNum :String){
            if (!UserPrefs.isLoggedIn()){
                LoginUI.launcher.start(context, "", false)
                return
            }
            val bundle = Bundle()
            bundle.putString("goodsNum",goodsNum)
            ActivityNavigator.startActivity(context,BargainDetailUI::class.java,false,bundle)
        }
    }
}
