/*
 * A screen that submits an order name to be saved and explains the steps with server-supplied
 * images and text. On view creation it puts any order id from its arguments into the input field,
 * enables the save button only once the field holds enough characters, and requests display copy
 * for the code saveOrder. That response fills the step images and the button label, stores three
 * notice strings for later dialogs, hides the loading frame and, if an order id was passed in,
 * submits it once. Each submission shows a success or failure dialog built from the stored notice
 * strings, so those strings are empty if a submission happens before the copy has loaded.
 */
package com.jaltavo.xiaotemai.ui.category

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.BaseFragment
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.CopyWriterMaps
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.ui.activity.StoreOrderUI
import com.jaltavo.xiaotemai.util.DialogFactory
import com.jaltavo.xiaotemai.util.KefuHelper
import kotlinx.android.synthetic.main.fragment_store_order.*

class StoreOrderFragment : BaseFragment() {
    // A non-null value means an automatic submission is still pending; fetchCopyWriters clears it
    // after submitting so that a later reload does not submit again.
    var orderId: String? = null

    // Dialog texts taken from the keys notice_fail_desc, notice_desc and notice_title; they stay
    // empty strings until the copy response arrives.
    var noticeFailDesc = ""
    var noticeDesc = ""
    var noticeTitle = ""

    companion object {
        /**
         * The argument bundle is created even when orderId is null, so onViewCreated can always
         * read arguments; a null id just leaves the key out, and getString then returns null.
         */
        fun newInstance(orderId: String?): StoreOrderFragment {
            val fragment = StoreOrderFragment()
            val args = Bundle()
            if (orderId != null) {
                args.putString("orderId", orderId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    // Requests copy for the code saveOrder and applies each key/value pair: the *_pic keys load an
    // image into the matching view, btn sets the button label, and the notice_* keys are stored.
    // Unknown keys and null keys are ignored. This runs on view creation and again from the reload
    // button.
    private fun fetchCopyWriters() {
        RequestExecutor.execute(
                App.ApiHolder.apiService.searchByCode("saveOrder"),
                object : ResponseObserver<CopyWriterMaps>(this, false, false) {
                    override fun handleResponse(response: Response<CopyWriterMaps>) {
                        super.handleResponse(response)

                        // errcode 0 is success; any other value shows the server's message and
                        // code on the loading frame, whose reload button repeats this request.
                        if (response.errcode == 0) {
                            val copyMaps = response.data.copyWriterMaps

                            for (item in copyMaps) {
                                val key = item.key
                                if (key != null) {
                                    when (key) {
                                        "title_pic" -> {
                                            loadImage(
                                                    sdv_title,
                                                    item.value
                                            )
                                        }
                                        "step0_pic" -> {
                                            loadImage(
                                                    sdv_step0,
                                                    item.value
                                            )
                                        }
                                        "step1_pic" -> {
                                            loadImage(
                                                    sdv_step1,
                                                    item.value
                                            )
                                        }
                                        "step2_pic" -> {
                                            loadImage(
                                                    sdv_step2,
                                                    item.value
                                            )
                                        }
                                        "step3_pic" -> {
                                            loadImage(
                                                    sdv_step3,
                                                    item.value
                                            )
                                        }
                                        "step4_pic" -> {
                                            loadImage(
                                                    sdv_step4,
                                                    item.value
                                            )
                                        }
                                        "btn" -> {
                                            tv_save_order.text = item.value
                                        }
                                        "notice_title" -> {
                                            noticeTitle = item.value
                                        }
                                        "notice_desc" -> {
                                            noticeDesc = item.value
                                        }
                                        "notice_fail_desc" -> {
                                            noticeFailDesc = item.value
                                        }
                                    }
                                }
                            }

                            // Hidden only after every key has been applied, so the page appears
                            // with its copy already in place.
                            loading_frame.visibility = View.GONE

                            // The id from the arguments is submitted once, after the notice
                            // strings are set; clearing it stops a later copy reload from
                            // submitting it a second time.
                            if (orderId != null) {
                                queryOrderByName(orderId)
                                orderId = null
                            }
                        } else {
                            loading_frame.failedLoading(
                                    response.errmsg,
                                    response.errcode
                            )
                        }
                    }

                    // Request errors show a fixed message on the loading frame instead of a server
                    // message.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        loading_frame.failedLoading(
                                "找不到网络了\n“别紧张，试试看刷新页面”",
                                404
                        )
                    }
                })
    }

    // Sends the argument to saveOrder when it is non-null, otherwise the current text of the input
    // field. The save button passes null so the typed text is used; fetchCopyWriters passes the
    // stored id.
    private fun queryOrderByName(orderName: String?) {
        val name = orderName
                ?: et_order_name.text.toString()
        RequestExecutor.execute(
                App.ApiHolder.apiService.saveOrder(name),
                object : ResponseObserver<Any>(this, true) {
                    override fun handleResponse(response: Response<Any>) {
                        super.handleResponse(response)

                        // Cleared on every response, success or not; this also fires the text
                        // watcher, which disables the save button because the length drops to 0.
                        et_order_name.setText("")
                        // Both outcomes use noticeTitle as the title. Success pairs it with
                        // noticeDesc, and its positive button asks the host to reload its order
                        // list. Failure pairs it with noticeFailDesc, and its positive button
                        // calls KefuHelper.openKefu with the host activity.
                        if (response.success) {
                            val dialog = DialogFactory.createConfirmDialog(
                                    context as Activity,
                                    noticeTitle,
                                    noticeDesc,
                                    "去查看",
                                    "确认",
                                    false
                            )
                            dialog.positiveButton!!.setOnClickListener {
                                (activity as StoreOrderUI).reloadOrderList()
                                dialog.dismiss()
                            }
                            dialog.negativeButton!!.setOnClickListener { dialog.dismiss() }
                            dialog.show()
                        } else {
                            val dialog = DialogFactory.createConfirmDialog(
                                    context as Activity,
                                    noticeTitle,
                                    noticeFailDesc,
                                    "咨询",
                                    "取消",
                                    false
                            )
                            dialog.positiveButton!!.setOnClickListener {
                                KefuHelper.openKefu(activity!!)
                                dialog.dismiss()
                            }
                            dialog.negativeButton!!.setOnClickListener { dialog.dismiss() }
                            dialog.show()
                        }
                    }
                })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_store_order, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are expected to come from newInstance; the id read here may be null.
        orderId = arguments!!.getString("orderId")

        if (orderId != null) {
            // The field is filled before the text watcher is attached below, so this prefill does
            // not run the length check.
            et_order_name.setText(orderId)
        }

        tv_save_order
                .setOnClickListener { queryOrderByName(null) }
        et_order_name
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Re-evaluated on every text change: 17 characters keeps the button
                        // disabled, and 18 or more enables it.
                        tv_save_order.isEnabled =
                                et_order_name.text.length >= 18
                    }
                })

        fetchCopyWriters()

        // Retry path after failedLoading: shows the loading state again and repeats the copy
        // request.
        loading_frame.reloadButton.setOnClickListener {
            loading_frame.startLoading()
            fetchCopyWriters()
        }
    }

    // Loads imagePath into the view through Fresco. When the final image arrives, the view is
    // resized to the full screen width, with its height scaled by the image's aspect ratio.
    fun loadImage(simpleDraweeView: SimpleDraweeView, imagePath: String) {
        // The screen width is read once per call and captured by the listener below.
        val windowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenWidth = dm.widthPixels

        val layoutParams = simpleDraweeView.layoutParams

        val controllerListener = object : BaseControllerListener<ImageInfo>() {
            // Progressive intermediate images leave the view size unchanged; only the final image
            // resizes it.
            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {}

            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                // Without image info there is no size to scale from, so the layout is left as it
                // is.
                if (imageInfo == null) {
                    return
                }

                // stretch the view to the screen width, keeping the image's aspect ratio
                val height: Int = imageInfo.height
                val width: Int = imageInfo.width
                layoutParams.width = screenWidth
                // Multiplies before dividing, then truncates. For example, a screen 1080 pixels
                // wide and an image 750 wide by 500 high give 1080*500/750 = 720.
                layoutParams.height = (screenWidth * height).toFloat().div(width).toInt()
                simpleDraweeView.layoutParams = layoutParams
            }

            override fun onFailure(id: String?, throwable: Throwable) {
                // Failures are only logged; the view keeps its current layout size.
                throwable.printStackTrace()
            }
        }

        val controller = Fresco.newDraweeControllerBuilder()
            .setControllerListener(controllerListener)
            .setUri(Uri.parse(imagePath))
            .build()
        // Setting the controller starts the load and attaches the listener that resizes the view.
        simpleDraweeView.controller = controller
    }
}
