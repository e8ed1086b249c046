package com.jaltavo.xiaotemai.util

import android.net.Uri
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest

/**
 * 通过 Fresco 预先下载图片到磁盘缓存（启动页广告）
 */
object ImageFetcher {
    fun isCached(url: String?): Boolean =
            !url.isNullOrEmpty() && Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(url))

    fun loadBitmap(url: String?, listener: (() -> Unit)?) {
        if (url.isNullOrEmpty()) return
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null)
                .subscribe(object : BaseDataSubscriber<Void>() {
                    override fun onNewResultImpl(dataSource: DataSource<Void>) {
                        listener?.invoke()
                    }

                    override fun onFailureImpl(dataSource: DataSource<Void>) {
                        Logger.error("image fetch failed: $url")
                    }
                }, UiThreadImmediateExecutorService.getInstance())
    }
}
