/*
 * Shares a mini program card into a WeChat chat and launches a mini program through one lazily
 * created WeChat API object. shareWithRandomImage checks that WeChat is installed and picks a
 * random thumbnail URL. It then shows a dialog and starts a background task that downloads the
 * image. Back on the main thread, the task builds the card, compresses the thumbnail, sends it and
 * dismisses the dialog. Debug builds target the preview mini program and other builds target the
 * release one.
 */
package com.jaltavo.xiaotemai.util

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.api.BaseNetView
import com.jaltavo.xiaotemai.bean.MiniAppShareItem
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.Random

object WeChatMiniAppShare {

    /**
     * Null until the first getApi call, then reused for every request.
     */
    private var api: IWXAPI? = null

    private val isWxInstalled: Boolean
        get() = getApi().isWXAppInstalled

    /**
     * Index into item.imgSet of the last image picked; only shareWithRandomImage changes it.
     */
    var selectedIndex = 0
        private set

    @SuppressLint("StaticFieldLeak")
    fun shareWithRandomImage(item: MiniAppShareItem, netView: BaseNetView) {
        if (!isWxInstalled) {
            ToastUtil.show("请安装微信app以后再使用此功能")
            return
        }
        // Returns before the dialog is shown, so nothing has to be dismissed on this path.
        if (item.path.isEmpty() || item.imgSet.isEmpty()) {
            return
        }
        netView.showDialog("")
        // nextInt(size) yields 0 to size-1, so with 3 images the result is 0, 1 or 2.
        selectedIndex = Random().nextInt(item.imgSet.size)
        // Indexing follows the iteration order of imgSet.
        val url = item.imgSet.toTypedArray()[selectedIndex]

        MiniAppThumbTask(url, item, netView).execute()
    }

    fun launchMiniProgram(path: String, minaId: String) {

        if (!isWxInstalled) {
            ToastUtil.show("请安装微信app以后再使用此功能")
            return
        }
        Logger.error("唤醒小程序")
        val req = WXLaunchMiniProgram.Req()
        // An empty minaId falls back to the configured mini program id.
        req.userName = if (minaId.isEmpty()) AppGlobals.WxConfig.instance.miniProgramId else minaId
        req.path = path
        if(App.ApiHolder.instance.isDebug()){
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
        }else{
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        }
        getApi().sendReq(req)
    }

    private class MiniAppThumbTask internal constructor(private val url: String, private val item: MiniAppShareItem, private val netView: BaseNetView) : AsyncTask<Void, Void, Bitmap>() {

        override fun doInBackground(vararg voids: Void): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                // A malformed URL or IO error leaves bitmap null, and decodeStream may return null
                // itself.
                bitmap = BitmapFactory.decodeStream(URL(url).openStream())
            } catch (e: MalformedURLException) {
            } catch (e: IOException) {
            }
            return bitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            sendToWeChat(bitmap)
        }

        /**
         * The dialog is dismissed whether or not the bitmap loaded; a null bitmap sends nothing
         * and shows no message.
         */
        private fun sendToWeChat(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            if (bitmap != null) {
                val miniProgramObj = WXMiniProgramObject()
                miniProgramObj.webpageUrl = AppGlobals.WxConfig.instance.domain
                if(App.ApiHolder.instance.isDebug()){
                    miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
                }else{
                    miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                }
                miniProgramObj.userName = AppGlobals.WxConfig.instance.miniProgramId

                // The share path carries the current user's id in place of {openid}
                miniProgramObj.path = item.path.replace("{openid}", UserPrefs.getUserId())

                var msg = WXMediaMessage(miniProgramObj)
                msg.title = item.title
                msg.description = item.desc
                msg.thumbData = compressBitmap(bitmap, 128)//计算字节

                // Prefix plus the current milliseconds gives each request its own transaction id.
                val transaction = "jf" + System.currentTimeMillis().toString()
                val req = SendMessageToWX.Req()
                // WXSceneSession sends the card to a chat.
                req.scene = SendMessageToWX.Req.WXSceneSession
                req.transaction = transaction
                req.message = msg
                getApi().sendReq(req)
            }
            netView.dismissDialog()
        }
    }


    /**
     * Starts with lossless PNG, so a small image is returned as PNG bytes; only larger output is
     * re-encoded as JPEG.
     */
    fun compressBitmap(image: Bitmap, maxSize: Int): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        var quality = 100
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        var bytes = byteArrayOutputStream.toByteArray()
        Logger.info("hhh---,bitmap2Bytes = " + bytes.size / 1024 + "kb")
        // Re-encode as JPEG with falling quality until the data fits into maxSize KB
        while (bytes.size > maxSize * 1024 && quality != 10) {
            byteArrayOutputStream.reset()
            image.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
            bytes = byteArrayOutputStream.toByteArray()
            // Qualities tried are 100, 90, and so on down to 20; when quality reaches 10 the loop
            // stops even if the data still exceeds maxSize KB (for 128, that is 131072 bytes).
            quality -= 10
        }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * registerApp runs only on the call that creates the object, because later calls find api
     * already set.
     */
    fun getApi(): IWXAPI {
        if(api == null){
            api = WXAPIFactory.createWXAPI(App.ApiHolder.instance, AppGlobals.WxConfig.instance.defaultAppId, true)
            api!!.registerApp(AppGlobals.WxConfig.instance.defaultAppId)
        }
        return api!!
    }
}
