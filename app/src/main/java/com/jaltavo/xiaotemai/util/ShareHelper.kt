/*
 * Sends the current ShareItem to WeChat chats, WeChat Moments or the clipboard. Callers set the
 * item with setShareItem before calling share, which either shows a two-button dialog (ALL) or
 * goes straight to dispatchShare. For WeChat sites, dispatchShare checks that the client is
 * installed, then loadThumbAndShare supplies a bitmap (downloaded on an AsyncTask, or the launcher
 * icon). shareWithImage then builds a mini-program, image or webpage message. A single IWXAPI held
 * in the companion object is created lazily and shared by every ShareHelper instance.
 */
package com.jaltavo.xiaotemai.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.AsyncTask
import android.text.Html
import android.text.TextUtils
import android.widget.Toast
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.bean.MiniAppShare
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.ArrayList

/**
 * activity is nullable, but every path that reads resources, shows the dialog or uses the
 * clipboard dereferences it with !!, so those paths need a non-null Activity.
 */
class ShareHelper(private val activity: Activity?) {


    /**
     * Read with !! by the thumbnail, WeChat and clipboard paths, so setShareItem must run before
     * share is called with any of those sites.
     */
    private var shareItem: ShareItem? = null
    /**
     * Replaced on each share call; only the two dialog buttons of the ALL case invoke it.
     */
    private var callback: ShareCallback? = null


    // Scales the bitmap down by 0.8 until it is smaller than size kb
    private fun compressBitmap(bmp: Bitmap, size: Int): Bitmap {
        var ret = bmp

        // Each pass scales both sides by 0.8, so byteCount falls to about 0.64 of its value. For
        // example, a 1000x1000 RGB_565 bitmap (2,000,000 bytes) against size 256 (262,144 bytes)
        // takes roughly five passes before the loop stops.
        while (ret.byteCount >= size * 1024) {
            val matrix = Matrix();
            matrix.setScale(0.8f, 0.8f);
            ret = Bitmap.createBitmap(ret, 0, 0, ret.width, ret.height, matrix, true);
        }
        return ret
    }


    private fun shareMiniProgram(thumbBmp: Bitmap?) {
        // Needs shareItem to be set and, further down, a non-null thumbBmp; with no MiniAppShare
        // it only logs and sends nothing.
        val item = this.shareItem!!
        val miniAppShare = item.miniAppShare
        if (miniAppShare == null) {
            Logger.info("MiniAppShare is null")
            return
        }
        val wxMiniProgramObject = WXMiniProgramObject()

        wxMiniProgramObject.webpageUrl = miniAppShare.webUrl
        // The mini program is addressed by miniAppShare.appId through the SDK's userName field,
        // and opens at miniAppShare.pageUrl.
        wxMiniProgramObject.userName = miniAppShare.appId
        wxMiniProgramObject.path = miniAppShare.pageUrl

        val msg = WXMediaMessage(wxMiniProgramObject)

        msg.title = item.title
        msg.description = item.description

        msg.thumbData = ImageUtils.bitmapToPngBytes(thumbBmp!!)

        // The transaction string tags the request with the current time so a WeChat response can
        // be matched to it.
        val transaction = "jf" + System.currentTimeMillis()
        val req = SendMessageToWX.Req()
        req.scene = SendMessageToWX.Req.WXSceneSession
        req.transaction = transaction
        req.message = msg

        ShareHelper.wxApi!!.sendReq(req)
    }

    private fun shareToWeixin(thumbBmp: Bitmap?, isSharedText: Boolean) {

        // Same lazy creation and registration as getWxApi, so whichever runs first sets up the
        // shared instance.
        if (ShareHelper.wxApi == null) {
            ShareHelper.wxApi = WXAPIFactory.createWXAPI(App.ApiHolder.instance, AppGlobals.WxConfig.instance.defaultAppId, true)

            val isRegister = ShareHelper.wxApi!!.registerApp(AppGlobals.WxConfig.instance.defaultAppId)
            Logger.info("weixin  isRegister = $isRegister")

        }
        Logger.info("shareWX start")
        val msg = WXMediaMessage()
        // The full bitmap is the image payload; the thumbnail beside it is a centered crop at most
        // 150 pixels wide, from compressBitmapOf.
        val imageObj = WXImageObject(thumbBmp)
        msg.mediaObject = imageObj

        val transaction = "jf" + System.currentTimeMillis()
        msg.setThumbImage(compressBitmapOf(thumbBmp, 150))
        val req = SendMessageToWX.Req()
        req.scene = SendMessageToWX.Req.WXSceneSession
        // false selects Moments. If the installed client reports an API level below the timeline
        // minimum, a warning toast is shown and nothing is sent.
        if (!isSharedText) {
            val wxSdkVersion = ShareHelper.wxApi!!.wxAppSupportAPI
            if (wxSdkVersion < Build.TIMELINE_SUPPORTED_SDK_INT) {
                ToastUtil.show(R.string.weixin_version_warning);
                return
            }
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        req.transaction = transaction
        req.message = msg

        ShareHelper.wxApi!!.sendReq(req)
    }

    /**
     * Each site maps to a handler; sites not listed fall through to the empty else branch and do
     * nothing.
     */
    private fun dispatchShare(site: ShareSite) {
        when (site) {
            ShareSite.SINA_WEIBO,

            ShareSite.SINA_WEIBO_INVITE -> loadThumbAndShare(site)

            ShareSite.QQ_FRIEND,
            ShareSite.QQ_FRIEND_INVITE -> shareQq()

            ShareSite.TENCENT_QZONE,
            ShareSite.TENCENT_QZONE_INVITE -> shareQzone()

            ShareSite.WEIXIN,
            ShareSite.WEIXIN_INVITE,
            ShareSite.WEIXIN_FRIEND,
            ShareSite.WEIXIN_FRIEND_INVITE -> {

                getWxApi()
                // getWxApi() has just ensured wxApi is non-null, so the !! here cannot fail.
                if (ShareHelper.wxApi!!.isWXAppInstalled) {
                    loadThumbAndShare(site)
                } else {
                    ToastUtil.show("请安装微信app以后再使用此功能")
                }
            }

            ShareSite.URL,
            ShareSite.URL_INVITE -> {
                // URL sites copy shareItem.webUrl as plain text and confirm with a toast; no
                // network or WeChat call is made.
                val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 将文本内容放到系统剪贴板里。
                clipboard.setPrimaryClip(ClipData.newPlainText("text", shareItem!!.webUrl))
                ToastUtil.show("复制成功")
            }

            else -> {
            }
        }
    }


    private fun shareWithImage(site: ShareSite, thumbBmp: Bitmap?) {

        when (site) {

            ShareSite.WEIXIN,
            ShareSite.WEIXIN_INVITE,
            ShareSite.WEIXIN_FRIEND,
            ShareSite.WEIXIN_FRIEND_INVITE -> {
                // With the mini-program flag, chat sites send a mini-program card and Moments
                // sites send a plain image message. Without it, both send a webpage link.
                if (shareItem!!.useMiniProgram) {

                    if (site == ShareSite.WEIXIN_FRIEND || site == ShareSite.WEIXIN_FRIEND_INVITE)
                        shareMiniProgram(thumbBmp)
                    else
                        shareToWeixin(thumbBmp, false)
                } else {
                    // true for the two FRIEND sites makes shareWebpage target a chat session;
                    // WEIXIN and WEIXIN_INVITE target Moments.
                    shareWebpage(site == ShareSite.WEIXIN_FRIEND || site == ShareSite.WEIXIN_FRIEND_INVITE, thumbBmp)
                }
            }

            ShareSite.SINA_WEIBO, ShareSite.SINA_WEIBO_INVITE -> {
            }
            else -> {
            }
        }
    }

    private fun shareWebpage(isSharedText: Boolean, thumbBmp: Bitmap?) {

        getWxApi()
        val msg = WXMediaMessage()
        val webpageObject = WXWebpageObject()
        webpageObject.webpageUrl = shareItem!!.webUrl
        msg.mediaObject = webpageObject

        // Prefixed "video" rather than "jf" as in the other two senders; the prefix only changes
        // the transaction tag.
        val transaction = "video" + System.currentTimeMillis()

        msg.title = shareItem!!.title
        msg.description = shareItem!!.description
        // The thumbnail goes in unscaled here, unlike shareToWeixin, which crops it through
        // compressBitmapOf first.
        msg.setThumbImage(thumbBmp)

        val req = SendMessageToWX.Req()
        req.scene = SendMessageToWX.Req.WXSceneSession
        if (!isSharedText) {
            val wxSdkVersion = ShareHelper.wxApi!!.wxAppSupportAPI
            if (wxSdkVersion < Build.TIMELINE_SUPPORTED_SDK_INT) {
                Toast.makeText(activity, R.string.weixin_version_warning, Toast.LENGTH_LONG).show()
                return
            }
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        req.transaction = transaction
        req.message = msg

        ShareHelper.wxApi!!.sendReq(req)
    }


    private fun shareQq() {
    }

    private fun loadThumbAndShare(site: ShareSite) {
        val shareItem = this.shareItem!!
        // A null or empty imageUrl skips the download, and the launcher icon is used synchronously
        // on the calling thread.
        if (TextUtils.isEmpty(shareItem.imageUrl)) {
            shareWithImage(site, BitmapFactory.decodeResource(activity!!.resources, R.mipmap.ic_launcher))
            return
        }

        // Decoded up front on the calling thread so onPostExecute has a fallback when the download
        // or decode yields null.
        val defaultBmp = BitmapFactory.decodeResource(activity!!.resources, R.mipmap.ic_launcher)
        object : AsyncTask<Void, Void, Bitmap>() {
            override fun doInBackground(vararg params: Void): Bitmap? {
                var bmp: Bitmap?
                try {
                    // Reads the field when the task runs, not the local captured above, so a
                    // setShareItem call made in between changes which URL is loaded.
                    val imageUrl = this@ShareHelper.shareItem!!.imageUrl
                    bmp = BitmapFactory.decodeStream(URL(imageUrl).openStream())
                } catch (e: IOException) {
                    e.printStackTrace()
                    return null
                }

                if (bmp != null) {
                    when (site) {
                        // Weibo and WEIXIN keep the downloaded bitmap as is; every other site gets
                        // the size-reduction branch below.
                        ShareSite.SINA_WEIBO, ShareSite.SINA_WEIBO_INVITE -> return bmp
                        ShareSite.WEIXIN -> return bmp

                        else -> {
                            val options = BitmapFactory.Options()
                            options.inPreferredConfig = Bitmap.Config.RGB_565

                            // The bitmap is first encoded to bytes aiming at about 32 KB, then
                            // re-decoded as RGB_565 (2 bytes per pixel), then scaled until its
                            // in-memory size is under 256 KB.
                            val bytes = bitmapToBytes(bmp, 32)
                            val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                            val scaledBitmap = this@ShareHelper.compressBitmap(decoded!!, 256)

                            Logger.info("hhh---,bytes = " + bytes.size / 1024 + "kb")
                            Logger.info("hhh---,bitmap = " + scaledBitmap.byteCount / 1024 + "kb")

                            return scaledBitmap
                        }
                    }
                }
                return null
            }

            // Runs on the main thread, so the share calls made from here are on the UI thread.
            override fun onPostExecute(bmp: Bitmap?) {
                super.onPostExecute(bmp)

                // fall back to the launcher icon when the image could not be loaded
                if (bmp == null) {
                    shareWithImage(site, defaultBmp)
                } else {
                    shareWithImage(site, bmp)
                }
            }
        }.execute(*arrayOf<Void>())
    }

    private fun shareQzone() {
    }


    fun setShareItem(shareItem: ShareItem) {
        this.shareItem = shareItem
    }

    /**
     * imageUrl, activeId and content are used only for the ALL dialog; other sites ignore them and
     * go straight to dispatchShare.
     */
    fun share(siteType: ShareSite, imageUrl: String? = null, activeId: Int = 0, content: String = "", callback: ShareCallback? = null) {

        this.callback = callback
        val sitesForReport = ArrayList<ShareSite>()

        if (siteType == ShareSite.ALL) {
            sitesForReport.add(ShareSite.WEIXIN_FRIEND)
            sitesForReport.add(ShareSite.WEIXIN)

            // imageUrl is dereferenced with !!, so ALL requires a non-null imageUrl. content is
            // rendered as HTML in the dialog's message view.
            val dialog = DialogFactory.createShareDialog(activity!!, imageUrl!!, activeId, "", "", "", "")
            dialog.show()

            dialog.messageView!!.text = Html.fromHtml(content)

            // Each button dismisses the dialog, starts the share and then reports the chosen site.
            // The top button maps to WEIXIN_FRIEND (chat) and the bottom button to WEIXIN
            // (Moments).
            dialog.topView!!.setOnClickListener {
                dialog.dismiss()
                dispatchShare(ShareSite.WEIXIN_FRIEND)
                this.callback?.onShareSelected(ShareSite.WEIXIN_FRIEND)
            }

            dialog.bottomView!!.setOnClickListener {
                dialog.dismiss()
                dispatchShare(ShareSite.WEIXIN)
                this.callback?.onShareSelected(ShareSite.WEIXIN)
            }

        } else {
            this.dispatchShare(siteType)
        }
    }

    interface ShareCallback {
        fun onShareSelected(site: ShareSite)
    }

    /**
     * Carries what is shared: webUrl is the link (and the clipboard text), imageUrl is the remote
     * thumbnail source, and title and description label the WeChat card.
     */
    class ShareItem {
        var webUrl: String? = null
        var title: String? = null
        var description: String? = null


        var imageUrl: String? = null


        var useMiniProgram = false
            private set
        var miniAppShare: MiniAppShare? = null
            private set
    }

    companion object {
        /**
         * Shared by every ShareHelper instance and created once, with App.ApiHolder.instance as
         * context and the default app id registered.
         */
        private var wxApi: IWXAPI? = null

        fun isWxAppInstalled(): Boolean {

            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(App.ApiHolder.instance, AppGlobals.WxConfig.instance.defaultAppId, true)
                wxApi!!.registerApp(AppGlobals.WxConfig.instance.defaultAppId)
            }

            return wxApi!!.isWXAppInstalled

        }

        fun getWxApi(): IWXAPI {
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(App.ApiHolder.instance, AppGlobals.WxConfig.instance.defaultAppId, true)
                wxApi!!.registerApp(AppGlobals.WxConfig.instance.defaultAppId)
            }
            return wxApi!!
        }

        // Scales the bitmap to the given width and crops a centered square out of it
        fun compressBitmapOf(bitmap: Bitmap?, width: Int): Bitmap? {
            if (bitmap == null)
                return null
            Logger.info("init height = " + bitmap.height + "-- width = " + bitmap.width)
            // Keeps the aspect ratio with integer math: a 300x200 bitmap at width 150 gives height
            // 200*150/300 = 100.
            val height = bitmap.height * width / bitmap.width
            Logger.info("init height = $height")
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)

            val realWidth = scaledBitmap.width
            val realHeight = scaledBitmap.height
            Logger.info("init w = $realWidth--h = $realHeight")

            val realLength = Math.min(realWidth, realHeight)

            val newWidth = if (width > realLength) realLength else width
            // Crops a centered square of the shorter side. For 150x100 the side is 100 and x =
            // (150-100)/2 = 25, y = 0; for 150x600 the side is 150 and x = 0, y = (600-150)/2 =
            // 225.
            return Bitmap.createBitmap(scaledBitmap, if (realWidth > realHeight) (realWidth - realHeight) / 2 else 0, if (realWidth > realHeight) 0 else (realHeight - realWidth) / 2, newWidth, newWidth, null, false)

        }

        /**
         * Returns the bitmap encoded as bytes, lowering quality to bring the result near size
         * kilobytes; the result can still exceed size when even the lowest quality is too large.
         */
        fun bitmapToBytes(bmp: Bitmap, size: Int): ByteArray {
            var quality = 100
            val baos = ByteArrayOutputStream()
            //第一个参数：图片格式，第二个参数：图片质量，100为最高，0为最差，第三个参数：保存压缩后的数据的流
            bmp.compress(Bitmap.CompressFormat.PNG, quality, baos)
            Logger.info("hhh---,bitmap2Bytes = " + baos.toByteArray().size / 1024 + "kb")
            // Quality drops by 10 after each JPEG pass, so the passes run at 100, 90, … 20. The
            // loop then exits at 10, so 20 is the lowest quality ever used.
            while (baos.toByteArray().size > size * 1024 && quality != 10) {//循环判断压缩后图片是否大于目标大小,大于继续压缩
                baos.reset()//重置baos即清空baos
                //每次都减少10
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos)//这里压缩quality%，把压缩后的数据存放到baos中
                quality -= 10
            }
            return baos.toByteArray()
        }
    }


}
