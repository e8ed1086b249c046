/*
 * Builds the app's pop-up dialogs. Each factory method creates a CustomDialog with a theme style,
 * sets a layout, fills its texts (often parsed with Html.fromHtml), places the window and returns
 * the dialog without showing it. Views the caller must wire up are exposed through the
 * positiveButton, negativeButton, messageView, topView and bottomView fields. Callers then attach
 * handlers, usually with setPositiveClickListener or setNegativeClickListener, before calling
 * show(). Close and cancel views are bound here to DialogDismissClickListener, so callers only
 * supply the remaining actions.
 */
package com.jaltavo.xiaotemai.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.customview.OpenTaoBaoView

/**
 * Stateless singleton: every call builds a fresh dialog, so two calls never share views or
 * listeners.
 */
object DialogFactory {

    /**
     * Non-cancelable centred dialog whose description is HTML taken from the newer1 string
     * resource.
     */
    fun createNewerDialog1(context: Activity): CustomDialog {
        val dialog = CustomDialog(context, R.style.DeepCustomConfirmDialog)
        dialog.setContentView(R.layout.qbb_dialog_newer1)
        val win = dialog.window!!
        val lps = win.attributes!!
        lps.gravity = Gravity.CENTER
        dialog.setCancelable(false)


        // The !! makes a layout without tvDesc fail at once with a NullPointerException rather
        // than later.
        val tvDesc = dialog.findViewById<TextView>(R.id.tvDesc)!!
        tvDesc.text = Html.fromHtml(context.getString(R.string.newer1))

        // The confirm view is stored in messageView, so callers reach this dialog's button through
        // messageView and not positiveButton.
        dialog.messageView = dialog.findViewById<View>(R.id.btnConfirm) as TextView
        return dialog
    }

    /**
     * Three HTML description lines from the newer2_1..newer2_3 resources; the dialog cannot be
     * cancelled by back or outside touch.
     */
    fun createNewerDialog2(context: Activity): CustomDialog {
        val dialog = CustomDialog(context, R.style.DeepCustomConfirmDialog)
        dialog.setContentView(R.layout.qbb_dialog_newer2)
        val win = dialog.window!!
        val lps = win.attributes!!
        lps.gravity = Gravity.CENTER
        dialog.setCancelable(false)
        val tvDesc1 = dialog.findViewById<TextView>(R.id.tvDesc1)!!
        tvDesc1.text = Html.fromHtml(context.getString(R.string.newer2_1))
        val tvDesc2 = dialog.findViewById<TextView>(R.id.tvDesc2)!!
        tvDesc2.text = Html.fromHtml(context.getString(R.string.newer2_2))
        val tvDesc3 = dialog.findViewById<TextView>(R.id.tvDesc3)!!
        tvDesc3.text = Html.fromHtml(context.getString(R.string.newer2_3))
        // The confirm view goes to topView and the second description to bottomView, so the caller
        // can attach a click handler to each.
        dialog.topView = dialog.findViewById<View>(R.id.btnConfirm) as TextView
        dialog.bottomView = tvDesc2
        return dialog

    }

    //底部的dialog
    fun createBottomDialog(activity: Activity): CustomDialog {
        // Bottom sheet with tv_top and tv_bottom exposed as topView and bottomView; tv_cancel is
        // bound to a dismiss listener.
        val dialog = CustomDialog(activity, R.style.CustomConfirmDialog)
        // Inflating with a null parent means the layout's root layout_* attributes are not
        // applied; the window attributes below set the size instead.
        dialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.qbb_dialog_bottom, null))
        val topView = dialog.findViewById<View>(R.id.tv_top) as TextView
        val bottomView = dialog.findViewById<View>(R.id.tv_bottom) as TextView
        dialog.bottomView = bottomView
        dialog.topView = topView
        val cancelView = dialog.findViewById<View>(R.id.tv_cancel) as TextView
        cancelView.setOnClickListener(DialogDismissClickListener(dialog))
        val window = dialog.window
        window!!.setGravity(Gravity.BOTTOM)//设置dialog显示的位置
        window.setWindowAnimations(R.style.AnimBottom)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes!!
        // Width is the display width in pixels, read once at creation, and lp.y = 0 keeps the
        // sheet flush with the bottom edge.
        lp.width = window.windowManager.defaultDisplay.width
        lp.gravity = Gravity.BOTTOM
        lp.y = 0//设置Dialog距离底部的距离
        window.attributes = lp

        return dialog

    }

    /**
     * Centred dialog around OpenTaoBaoView; dismissCallback may be null and is passed to the
     * dismiss listener unchanged.
     */
    fun createTaoBaoDialog(activity: Activity, dismissCallback: CustomDialog.DismissCallback?): CustomDialog {
        val dialog = CustomDialog(activity, R.style.DialogCommonStyle, Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_taobao)
        // Must run after the constructor, which sets cancel-on-outside-touch to true; this later
        // call turns it off.
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setGravity(Gravity.CENTER)
        val openTaoBaoView = dialog.findViewById<View>(R.id.open_taobao_view) as OpenTaoBaoView
        openTaoBaoView.sing = true
        // Dialog keeps a single dismiss listener, so a later setOnDismissListener by the caller
        // would replace this one and its callback.
        dialog.setOnDismissListener(OpenTaoBaoDismissListener(dialog, dismissCallback))


        return dialog
    }

    /**
     * JvmOverloads also gives Java callers a two-argument-free form that uses the default "加载中..."
     * text.
     */
    @JvmOverloads
    fun createProgressDialog(activity: Activity, content: String = "加载中..."): CustomDialog {
        val dialog = CustomDialog(activity, R.style.DialogCommonStyle, Gravity.CENTER, true)
        dialog.setContentView(R.layout.qbb_progress_dialog)
        dialog.setCanceledOnTouchOutside(false)
        val messageView = dialog.findViewById<View>(R.id.tvMsg) as TextView
        // An empty content string leaves the layout's own tvMsg text in place; messageView lets
        // callers change the text while the dialog is shown.
        if (!TextUtils.isEmpty(content)) {
            messageView.text = content
        }
        dialog.messageView = messageView

        return dialog
    }

    /**
     * Bottom share sheet with title, optional icon and four share captions; empty captions keep
     * the layout's defaults.
     */
    @SuppressLint("ResourceType")
    fun createShareDialog(context: Activity, title: String, iconRes: Int, shareToGroup1: String, shareToGroup2: String, shareToTimeline1: String, shareToTimeline2: String): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.dialog_share)
        // setFullWidth(true) defers sizing to show(), which stretches the window to the screen
        // width each time it is shown.
        dialog.window!!.attributes.gravity = Gravity.BOTTOM
        dialog.setFullWidth(true)
        dialog.setCancelable(true)


        val titleTv = dialog.findViewById<View>(R.id.titleTv) as TextView
        val shareToGroup1Tv = dialog.findViewById<View>(R.id.tvShareToGroup1) as TextView
        val shareToGroup2Tv = dialog.findViewById<View>(R.id.tvShareToGroup2) as TextView
        val shareToTimeline1Tv = dialog.findViewById<View>(R.id.tvShareToTimeline1) as TextView
        val shareToTimeline2Tv = dialog.findViewById<View>(R.id.tvShareToTimeline2) as TextView

        titleTv.text = title
        if (shareToGroup1.isNotEmpty()) {
            shareToGroup1Tv.text = shareToGroup1
        }
        if (shareToGroup2.isNotEmpty()) {
            shareToGroup2Tv.text = shareToGroup2
        }
        if (shareToTimeline1.isNotEmpty()) {
            shareToTimeline1Tv.text = shareToTimeline1
        }
        if (shareToTimeline2.isNotEmpty()) {
            shareToTimeline2Tv.text = shareToTimeline2
        }

        val titleIconImg = dialog.findViewById<View>(R.id.titleIconImg) as ImageView
        // Only a positive resource id shows the icon; 0 or a negative value hides it with GONE, so
        // it takes no space beside the title.
        if (iconRes > 0) {
            titleIconImg.setImageResource(iconRes)
            titleIconImg.visibility = View.VISIBLE
        } else {
            titleIconImg.visibility = View.GONE
        }

        // contentTv is exposed so callers can fill the share body text after creation.
        dialog.messageView = dialog.findViewById<View>(R.id.contentTv) as TextView
        val cancelTv = dialog.findViewById<View>(R.id.cancelTv) as TextView
        cancelTv.setOnClickListener(DialogDismissClickListener(dialog))

        var wxFriendView = dialog.findViewById<View>(R.id.share_wx_friend)

        var wxCircleView = dialog.findViewById<View>(R.id.share_wx_circle)
        // The two share targets are exposed as topView and bottomView for the caller's click
        // handlers.
        dialog.topView = wxFriendView
        dialog.bottomView = wxCircleView

        return dialog

    }

    /**
     * Centred title plus HTML content with only a close icon; outside touches do not cancel it.
     */
    fun createCloseDialog(activity: Activity, title: String, content: String): CustomDialog {
        val dialog = CustomDialog(activity, R.style.DialogCommonStyle, Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_center_only_close)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setGravity(Gravity.CENTER)
        val close = dialog.findViewById<View>(R.id.close) as ImageView
        close.setOnClickListener(DialogDismissClickListener(dialog))
        val titleView = dialog.findViewById<View>(R.id.title) as TextView
        val contentView = dialog.findViewById<View>(R.id.content) as TextView
        titleView.text = Html.fromHtml(title)
        contentView.text = Html.fromHtml(content)

        return dialog
    }

    /**
     * Title is set as plain text while content is parsed as HTML.
     */
    fun createCouponDialog(context: Activity, title: String, content: String, okText: String): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle, Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_share_success)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setGravity(Gravity.CENTER)
        var close = dialog.findViewById<ImageView>(R.id.close)!!
        close.setOnClickListener(DialogDismissClickListener(dialog))

        val titleView = dialog.findViewById<TextView>(R.id.title)!!
        val contentView = dialog.findViewById<TextView>(R.id.content)!!
        titleView.text = title
        contentView.text = Html.fromHtml(content)
        // btnConfirm is found as a TextView and then cast to Button, so the layout must use a
        // Button there or a ClassCastException is thrown.
        dialog.positiveButton = dialog.findViewById<TextView>(R.id.btnConfirm) as Button
        dialog.positiveButton!!.text = okText
        return dialog
    }


    /**
     * Same setup as createTaoBaoDialog but with the dialog_pinduoduo layout, which must also
     * contain open_taobao_view.
     */
    fun createPinduoduoDialog(activity: Activity, dismissCallback: CustomDialog.DismissCallback?): CustomDialog {
        val dialog = CustomDialog(activity, R.style.DialogCommonStyle, Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_pinduoduo)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setGravity(Gravity.CENTER)
        val openTaoBaoView = dialog.findViewById<View>(R.id.open_taobao_view) as OpenTaoBaoView
        openTaoBaoView.sing = true
        dialog.setOnDismissListener(OpenTaoBaoDismissListener(dialog, dismissCallback))

        return dialog
    }

    /**
     * Title, content and button caption are all parsed as HTML.
     */
    fun createBargainDialog1(activity: Activity, title: String, content: String, button: String, listener: View.OnClickListener): CustomDialog {
        val dialog = CustomDialog(activity, R.style.DialogCommonStyle, Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_bargain_dialog1)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setGravity(Gravity.CENTER)
        var close = dialog.findViewById<ImageView>(R.id.close)!!
        close.setOnClickListener(DialogDismissClickListener(dialog))
        val titleView = dialog.findViewById<TextView>(R.id.title)!!
        val contentView = dialog.findViewById<TextView>(R.id.tv_content)!!
        titleView.text = Html.fromHtml(title)
        contentView.text = Html.fromHtml(content)
        val nextView = dialog.findViewById<TextView>(R.id.tv_next)!!
        nextView.text = Html.fromHtml(button)
        // The caller's listener is handed to DialogDismissDelegateClickListener together with the
        // dialog.
        nextView.setOnClickListener(DialogDismissDelegateClickListener(dialog, listener))
        return dialog
    }

    /**
     * Like createBargainDialog1 but with the dialog_bargain_dialog2 layout, which is given no
     * title text here.
     */
    fun createBargainDialog2(activity: Activity, title: String, content: String, button: String, listener: View.OnClickListener): CustomDialog {
        val dialog = CustomDialog(activity, R.style.DialogCommonStyle, Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_bargain_dialog2)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setGravity(Gravity.CENTER)
        var close = dialog.findViewById<ImageView>(R.id.close)!!
        close.setOnClickListener(DialogDismissClickListener(dialog))
        val contentView = dialog.findViewById<TextView>(R.id.tv_content)!!
        contentView.text = Html.fromHtml(content)
        val nextView = dialog.findViewById<TextView>(R.id.tv_next)!!
        nextView.text = Html.fromHtml(button)
        nextView.setOnClickListener(DialogDismissDelegateClickListener(dialog, listener))
        return dialog
    }


    /**
     * Bottom-anchored with fullWidth true, so show() re-applies the screen width even though it is
     * also set here at creation.
     */
    fun createShareGoodsDialog(ctx: Activity, title: String, content: String, share: String, onClickListener: View.OnClickListener): CustomDialog {
        val dialog = CustomDialog(ctx, R.style.DialogCommonStyle, Gravity.BOTTOM, true)
        dialog.setContentView(R.layout.dialog_share_goodsdetail)
        val window = dialog.window!!
        val lp = window.attributes
        lp.width = DisplayUtil.getInstance(ctx).screenWidth
        window.attributes = lp
        val titleView = dialog.findViewById<TextView>(R.id.title)!!
        val shareView = dialog.findViewById<TextView>(R.id.tv_share)!!
        val contentView = dialog.findViewById<TextView>(R.id.tv_content)!!
        titleView.text = title
        shareView.text = share
        contentView.text = Html.fromHtml(content)
        // The cancel text dismisses, while the share icon runs only the caller's onClickListener.
        dialog.findViewById<TextView>(R.id.cancel)!!.setOnClickListener(DialogDismissClickListener(dialog))
        dialog.findViewById<ImageView>(R.id.iv_share)!!.setOnClickListener(onClickListener)
        return dialog
    }


    /**
     * Accepts any Context. It uses the two-argument constructor, so fullWidth stays false and
     * show() does not resize the window.
     */
    fun createNewGiftDialog(context: Context, imgPath: String, imageWidth: Int, imageHeight: Int): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.dialog_new_gift)
        val window = dialog.window!!
        window.attributes.gravity = Gravity.CENTER
        val lp = window.attributes
        lp.width = DisplayUtil.getInstance(context).screenWidth
        dialog.setCancelable(true)
        val ivRedeemCode = dialog.findViewById<View>(R.id.iv_redeem_code) as SimpleDraweeView
        // Fresco's SimpleDraweeView loads the image from imgPath asynchronously; the box height is
        // fixed below before any image arrives.
        ivRedeemCode.setImageURI(imgPath)
        dialog.topView = ivRedeemCode
        //屏幕宽度减去两侧边距，按此宽度计算图片高度
        val maxImgWidth = (DisplayUtil.getInstance(context).screenWidth - DisplayUtil.getInstance(context).dpToPx(40).toFloat() * 2).toFloat()
        val maxImgHeight = imageWidth / (imageHeight / maxImgWidth)
        val llClick = dialog.findViewById<View>(R.id.ll_click) as RelativeLayout
        // Both the surrounding ll_click area and the cancel icon are bound to the same dismiss
        // listener.
        llClick.setOnClickListener(DialogDismissClickListener(dialog))
        val ivCancel = dialog.findViewById<View>(R.id.iv_cancel) as ImageView
        ivCancel.setOnClickListener(DialogDismissClickListener(dialog))
        // Assumes the image's parent is a RelativeLayout; the computed height is written into its
        // existing layout params.
        val relativeLayoutParams = ivRedeemCode.layoutParams as RelativeLayout.LayoutParams
        relativeLayoutParams.height = maxImgHeight.toInt()
        return dialog
    }

    /**
     * isMiddleGravity has a default but no JvmOverloads, so Java callers must pass all five
     * arguments.
     */
    fun createUpdateAppDialog(context: Activity, title: String, content: String, btnOKCaption: String, isMiddleGravity: Boolean = true): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.qbb_dialog_confirm_update_app)
        val win = dialog.window!!
        val lps = win.attributes!!
        lps.gravity = Gravity.CENTER
        dialog.setCancelable(false)
        val titleView = dialog.findViewById<View>(R.id.confirm_title) as TextView
        if (!TextUtils.isEmpty(title)) {
            titleView.text = title
        }
        val messageView = dialog.findViewById<View>(R.id.confirm_msg) as TextView
        // Content is parsed as HTML; when it is empty the message becomes INVISIBLE, so it still
        // keeps its space in the layout.
        if (!TextUtils.isEmpty(content)) {
            messageView.text = Html.fromHtml(content)
            if (isMiddleGravity) {
                messageView.gravity = Gravity.CENTER
            } else {
                messageView.gravity = Gravity.LEFT
            }
        } else {
            messageView.visibility = View.INVISIBLE
        }
        val btnConfirm = dialog.findViewById<View>(R.id.btnConfirm) as Button
        // An empty caption keeps the layout's own button text.
        if (btnOKCaption.isNotEmpty()) {
            btnConfirm.text = btnOKCaption
        }
        dialog.positiveButton = btnConfirm


        // The negative button is preset to dismiss. A View holds one click listener, so
        // setNegativeClickListener would replace that behaviour.
        val btnCancel = dialog.findViewById<View>(R.id.btnCancelConfirm) as Button
        dialog.negativeButton = btnCancel
        btnCancel.setOnClickListener(DialogDismissClickListener(dialog))
        return dialog
    }


    /**
     * Generic two-button confirm. Empty title, content or captions fall back to hiding the view or
     * keeping the layout text.
     */
    @JvmOverloads
    fun createConfirmDialog(activity: Activity, title: String, content: String, btnOKCaption: String, otherCaption: String, isMiddleGravity: Boolean = true): CustomDialog {
        val dialog = CustomDialog(activity, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.qbb_dialog_confirm2)
        val win = dialog.window!!
        val lps = win.attributes!!
        lps.gravity = Gravity.CENTER

        val titleView = dialog.findViewById<View>(R.id.confirm_title) as TextView
        val messageView = dialog.findViewById<View>(R.id.confirm_msg) as TextView

        // Without a title, the title view is removed and the message gets 12 dp side padding, 0
        // top and 15 dp bottom, so it does not touch the dialog edges.
        if (!TextUtils.isEmpty(title)) {
            titleView.text = title
        } else {
            titleView.visibility = View.GONE
            val padding = DisplayUtil.getInstance(activity).dpToPx(12)
            messageView.setPadding(padding, 0, padding, DisplayUtil.getInstance(activity).dpToPx(15))
        }
        // Unlike createUpdateAppDialog, content here is plain text and an empty message is GONE
        // rather than INVISIBLE.
        if (!TextUtils.isEmpty(content)) {
            messageView.text = content
            if (isMiddleGravity) {
                messageView.gravity = Gravity.CENTER
            } else {
                messageView.gravity = Gravity.LEFT
            }
        } else {
            messageView.visibility = View.GONE
        }
        dialog.messageView = messageView

        val btnCancel = dialog.findViewById<View>(R.id.btnCancelConfirm) as Button
        if (!TextUtils.isEmpty(otherCaption)) {
            btnCancel.text = otherCaption
        }
        val btnConfirm = dialog.findViewById<View>(R.id.btnConfirm) as Button
        if (!TextUtils.isEmpty(btnOKCaption)) {
            btnConfirm.text = btnOKCaption
        }

        // Cancel dismisses by default; the positive button gets no listener until the caller calls
        // setPositiveClickListener.
        btnCancel.setOnClickListener(DialogDismissClickListener(dialog))
        dialog.positiveButton = btnConfirm
        dialog.negativeButton = btnCancel

        return dialog
    }

    //领券
    fun createShareDialog(activity: Activity, title: String, imgUrl: String, storeMoney: String, couponPrice: String): CustomDialog {
        // Product dialog: image, title and store amount. storeMoney and couponPrice must parse as
        // floats, or toFloat throws NumberFormatException.
        val dialog = CustomDialog(activity, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.qbb_dialog_clip_type_link)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        dialog.setCancelable(false)

        val sdvImg = dialog.findViewById<View>(R.id.sdv_image) as SimpleDraweeView
        sdvImg.setImageURI(imgUrl)
        val titleView = dialog.findViewById<View>(R.id.tv_title) as TextView
        titleView.text = title
        val tvStoreMoney = dialog.findViewById<View>(R.id.tv_store_money) as TextView
        tvStoreMoney.text = storeMoney
        val llCoupon = dialog.findViewById<View>(R.id.ll_coupon_container) as LinearLayout
        // Any coupon price above zero shows the coupon row; "0" or a negative value hides it. For
        // example, "5" shows the row with text 5.
        if (couponPrice.toFloat() > 0) {
            (dialog.findViewById<View>(R.id.tv_coupon) as TextView).text = couponPrice
            llCoupon.visibility = View.VISIBLE
        } else {
            llCoupon.visibility = View.GONE
        }

        val btnConfirm = dialog.findViewById<View>(R.id.btnConfirm) as Button
        // The caption depends on storeMoney, not couponPrice. For example, storeMoney "3.5" gives
        // "领券购买", while "0" gives "立即购买".
        btnConfirm.text = if (storeMoney.toFloat() > 0) "领券购买" else "立即购买"
        dialog.positiveButton = btnConfirm


        val btnClose = dialog.findViewById<View>(R.id.btnCancelConfirm) as Button
        btnClose.setOnClickListener(DialogDismissClickListener(dialog))

        return dialog
    }

    /**
     * Non-cancelable centred dialog showing the given title; the caller wires the confirm button.
     */
    fun createClipTitleDialog(activity: Activity, title: String): CustomDialog {
        val dialog = CustomDialog(activity, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.qbb_dialog_clip_type_title)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        dialog.setCancelable(false)

        val titleView = dialog.findViewById<View>(R.id.tv_title) as TextView
        titleView.text = title


        val btnConfirm = dialog.findViewById<View>(R.id.btnConfirm) as Button
        dialog.positiveButton = btnConfirm


        val btnClose = dialog.findViewById<View>(R.id.btnCancelConfirm) as Button
        btnClose.setOnClickListener(DialogDismissClickListener(dialog))

        return dialog
    }


    /**
     * Shows the order string. The caller must attach the positive listener, because only close is
     * bound here.
     */
    fun createOrderDialog(activity: Activity, order: String): CustomDialog {
        val dialog = CustomDialog(activity, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.qbb_dialog_clip_type_order)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        dialog.setCancelable(false)
        val orderView = dialog.findViewById<View>(R.id.tv_order) as TextView
        orderView.text = order
        dialog.positiveButton = dialog.findViewById<View>(R.id.btnConfirm) as Button

        val btnClose = dialog.findViewById<View>(R.id.btnCancelConfirm) as Button
        btnClose.setOnClickListener(DialogDismissClickListener(dialog))

        return dialog
    }

    /**
     * Each of the three amounts is shown with "元" appended. For example, "10" becomes "10元"; no
     * number formatting is applied.
     */
    fun createWithdrawDialog(activity: Activity, desc1: String, desc2: String, desc3: String): CustomDialog {
        val dialog = CustomDialog(activity, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.qbb_dialog_withdraw)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        dialog.setCancelable(false)
        val desc1View = dialog.findViewById<View>(R.id.tv_desc1) as TextView
        val desc2View = dialog.findViewById<View>(R.id.tv_desc2) as TextView
        val desc3View = dialog.findViewById<View>(R.id.tv_desc3) as TextView
        desc1View.text = desc1 + "元"
        desc2View.text = desc2 + "元"
        desc3View.text = desc3 + "元"
        dialog.positiveButton = dialog.findViewById<View>(R.id.btnConfirm) as Button

        val btnClose = dialog.findViewById<View>(R.id.btnCancelConfirm) as Button
        btnClose.setOnClickListener(DialogDismissClickListener(dialog))

        return dialog
    }


    /**
     * Dialog subclass that carries references to the views its factory set up and adds full-width
     * sizing applied at show time.
     */
    class CustomDialog : Dialog {
        /**
         * Both buttons are null until a factory assigns them, and the listener setters do nothing
         * while they are null.
         */
        var positiveButton: Button? = null
        var negativeButton: Button? = null
        /**
         * Not always a text message: some factories store a confirm button here.
         */
        var messageView: TextView? = null
        /**
         * topView and bottomView are general slots whose meaning differs per factory, such as
         * share targets or an image.
         */
        var topView: View? = null
        var bottomView: View? = null
        /**
         * Read only in show(), so setting it after show() takes effect on the next show() call.
         */
        private var fullWidth = false


        /**
         * Callback passed to OpenTaoBaoDismissListener by the TaoBao and Pinduoduo factories.
         */
        interface DismissCallback {
            fun onDismiss()
        }

        constructor(context: Context, themeResId: Int) : super(context, themeResId)

        /**
         * This constructor turns cancel-on-outside-touch on and sets window gravity. Factories
         * that want otherwise must override these after construction.
         */
        constructor(context: Context, themeResId: Int, gravity: Int, fullWidth: Boolean) : super(context, themeResId) {
            setCanceledOnTouchOutside(true)
            this.fullWidth = fullWidth
            // The !! throws if the dialog has no window; the window must exist from construction
            // onward.
            window!!.setGravity(gravity)
        }

        fun setFullWidth(fullWidth: Boolean) {
            this.fullWidth = fullWidth
        }

        /**
         * A null listener, or no positive button, is ignored silently instead of clearing an
         * existing listener.
         */
        fun setPositiveClickListener(listener: View.OnClickListener?) {
            if (listener != null && positiveButton != null) {
                positiveButton!!.setOnClickListener(listener)
            }
        }


        /**
         * Same null handling as the positive setter. A non-null listener replaces the dismiss
         * listener that factories put on the negative button.
         */
        fun setNegativeClickListener(listener: View.OnClickListener?) {
            if (listener != null && negativeButton != null) {
                negativeButton!!.setOnClickListener(listener)
            }
        }


        /**
         * Only delegates to Dialog; it exists as an override point and adds no behaviour.
         */
        override fun setCanceledOnTouchOutside(cancel: Boolean) {
            super.setCanceledOnTouchOutside(cancel)
        }

        override fun show() {
            // The width is recomputed on every show(), so a full-width dialog follows the current
            // screen width.
            if (fullWidth) {
                val lp: WindowManager.LayoutParams = window!!.attributes
                lp.width = DisplayUtil.getInstance(context).screenWidth
                window!!.attributes = lp
            }
            // Calling show() on a visible dialog is a no-op for the base show, though the width
            // above is still re-applied.
            if (!isShowing) {
                super.show()
            }
        }
    }


}
