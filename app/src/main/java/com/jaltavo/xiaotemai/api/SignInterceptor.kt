/*
 * OkHttp interceptor that stamps each request with common query parameters, a token header and a
 * hash, and serves cached bodies when offline. intercept logs the request and signs it. With a
 * network, GET bodies are read fully, stored in CacheManager under the unsigned URL and rebuilt;
 * other methods pass straight through. Without a network, the cached body for that URL comes back
 * as a synthetic 200 response marked with "isCache":true. Every response then passes through
 * logResponse, which in debug mode reads text bodies and replaces them.
 */
package com.jaltavo.xiaotemai.api

import android.text.TextUtils
import cn.http.cache.bean.CacheBean
import com.alibaba.baichuan.trade.common.utils.network.NetworkUtils
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.cache.CacheManager
import com.jaltavo.xiaotemai.util.AppGlobals
import com.jaltavo.xiaotemai.util.Logger
import com.jaltavo.xiaotemai.util.Md5Util
import com.jaltavo.xiaotemai.util.UserPrefs
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

/**
 * debug only decides whether response bodies are read and logged; request bodies are always
 * logged.
 */
class SignInterceptor(private val debug: Boolean = true) : Interceptor {

    companion object {
        private const val TAG = "OkHttpUtils"
    }

    /**
     * Keys are unsigned URLs, so the changing time and hash parameters do not split one endpoint
     * into many cache entries.
     */
    private val cache = CacheManager(App.ApiHolder.instance)

    /**
     * The hash is computed from the URL after appId, deviceId, channel and time are added but
     * before hash itself is added. The token header is not part of it. time is the local clock
     * plus the stored server offset, so local 1000 with offset 250 sends 1250.
     */
    private fun signRequest(request: Request): Request {
        Logger.info("hhh---,System.currentTimeMillis() = ${System.currentTimeMillis()}")
        Logger.info("hhh---,getServiceTimeDiff = ${UserPrefs.getServiceTimeDiff()}")
        val url = request.url().newBuilder()
                .addQueryParameter("appId", "001")
                .addQueryParameter("deviceId", UserPrefs.getDeviceId())
                .addQueryParameter("channel", AppGlobals.AppVersion.instance.channel)
                .addQueryParameter("time",
                        (System.currentTimeMillis() + UserPrefs.getServiceTimeDiff()).toString())
                .build()
        val builder = request.newBuilder().header("token", UserPrefs.getToken()).url(url)
        val signRequest = builder.build()
        val hash = computeSignHash(signRequest)
        val finalUrl = signRequest.url().newBuilder()
                .addQueryParameter("hash", hash)
                .build()
        val finalRequest = signRequest.newBuilder().url(finalUrl).build()
        return finalRequest
    }

    // MD5 over the secret, the API version, the path after the version prefix
    // and the URL-encoded first value of every query parameter
    private fun computeSignHash(newRequest: Request): String {
        val path = newRequest.url().encodedPath()
        // For the path "/api/v1.3.0/goods/list", the suffix is "goods/list". A path without
        // "v1.3.0/" contributes its whole text, because substringAfter returns the original string
        // when the delimiter is missing.
        var hash = "YOUR_SIGN_SECRET" + "v1.3.0" + path.substringAfter("v1.3.0/")
        // Names come in URL order, and repeated names appear once, so only the first value of a
        // repeated parameter counts.
        for (name in newRequest.url().queryParameterNames()) {
            hash += URLEncoder.encode(newRequest.url().queryParameterValues(name)[0], "UTF-8")
        }
        val md5: String = Md5Util.md5(hash)
        return md5.toLowerCase()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        // Captured before signing so that caching and offline lookup use the same key.
        val lastUrl = request.url().toString()
        // Logs the unsigned request, so the token header and added parameters do not appear in
        // this log.
        logRequest(request)

        val signRequest = signRequest(request)
        // 判断是否有网络
        val availableNetWork = NetworkUtils.isNetworkAvaiable(App.ApiHolder.instance)
        val response: Response
        if (availableNetWork) {
            val method = signRequest.method()
            response = if (method == "GET") {
                val rawResponse = chain.proceed(signRequest)
                val mediaType = rawResponse.body()?.contentType()
                // string() consumes the body, so the response is rebuilt below with the same
                // content and media type; otherwise downstream code would get an exhausted body.
                val content = rawResponse.body()?.string()
                val cacheBean = CacheBean(System.currentTimeMillis(), content ?: "")
                Logger.info("hhh---,cacheBean = $cacheBean")
                // The cache stores the raw body along with the current timestamp, replacing any
                // earlier entry for the URL.
                cache.put(lastUrl, cacheBean)
                rawResponse.newBuilder().body(ResponseBody.create(mediaType, content)).build()
            } else {
                chain.proceed(signRequest)
            }
        } else {
            // 当前网络不可用，获取本地的缓存数据
            val cacheBean = cache.get(lastUrl)
            val content: String
            // The flag is added before the final brace, so {"errcode":0} becomes
            // {"errcode":0,"isCache":true}. An empty entry, or one not ending in "}", yields an
            // empty body.
            content = if (!TextUtils.isEmpty(cacheBean.data) && cacheBean.data.endsWith("}")) {
                cacheBean.data.substring(0, cacheBean.data.length - 1) + ",\"isCache\":true}"
            } else {
                ""
            }
            Logger.info("hhh---,cacheContent = $content")
            // The synthetic response is tied to the original, unsigned request.
            response = Response.Builder()
                    .body(ResponseBody.create(MediaType.parse("application/json;charset=UTF-8"),
                            content))
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("缓存")
                    .build()
        }
        return logResponse(response)
    }

    /**
     * copy shares the same body object, so reading it consumes the body of the response. That is
     * why a new response with a re-created body is returned in that branch. On other paths, or
     * after an exception, the original response is returned.
     */
    private fun logResponse(response: Response): Response {
        try {
            Logger.error("========response'log=======")
            val copy = response.newBuilder().build()
            Logger.error("url : " + copy.request().url().toString())
            Logger.error("code : " + copy.code())
            Logger.error("protocol : " + copy.protocol())
            if (!TextUtils.isEmpty(copy.message())) {
                Logger.error("message : " + copy.message())
            }

            if (debug) {
                val body = copy.body()
                if (body != null) {
                    val mediaType = body.contentType()
                    if (mediaType != null) {
                        Logger.error("responseBody's contentType : $mediaType")
                        if (isText(mediaType)) {
                            val resp = body.string()
                            Logger.error("responseBody's content : $resp")

                            val body1 = ResponseBody.create(mediaType, resp)
                            return response.newBuilder().body(body1).build()
                        } else {
                            Logger.error("responseBody's content :  maybe [file part] , too large too print , ignored!")
                        }
                    }
                }
            }

            Logger.error("========response'log=======end")
        } catch (e: Exception) {
        }

        return response
    }

    private fun isText(mediaType: MediaType): Boolean {
        if (mediaType.type() != null && mediaType.type() == "text") {
            return true
        }
        return if (mediaType.subtype() != null) {
            mediaType.subtype() == "json" ||
                    mediaType.subtype() == "xml" ||
                    mediaType.subtype() == "html" ||
                    mediaType.subtype() == "webviewhtml"
        } else false
    }

    //打印请求log
    private fun logRequest(request: Request) {

        try {
            val url = request.url().toString()
            val headers = request.headers()

            Logger.error("method : " + request.method())
            if (headers != null && headers.size() > 0) {
                Logger.error("headers : " + headers.toString())
            }
            val requestBody = request.body()
            if (requestBody != null) {
                val mediaType = requestBody.contentType()
                if (mediaType != null) {
                    Logger.error("requestBody's contentType : $mediaType")
                    if (isText(mediaType)) {
                        Logger.error("requestBody's content : " + readRequestBody(request))
                    } else {
                        Logger.error("requestBody's content :  maybe [file part] , too large too print , ignored!")
                    }
                }
            }
            Logger.error("========request'log=======end")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The body is written into an okio Buffer and read back as UTF-8. It is called only after a
     * non-null body was seen, which keeps the !! from failing. An IOException gives a fixed
     * message in place of the content.
     */
    private fun readRequestBody(request: Request): String {
        val bodyText: String
        try {
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body()!!.writeTo(buffer)
            bodyText = buffer.readUtf8()
        } catch (e: IOException) {

            return "something error when show requestBody."
        }

        return bodyText
    }
}
