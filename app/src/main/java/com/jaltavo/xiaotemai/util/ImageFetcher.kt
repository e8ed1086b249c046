/*
 * Downloads an image into cacheDir/images under the MD5 of its URL and later checks whether that
 * file exists, so one URL always maps to the same file.
 */
package com.jaltavo.xiaotemai.util

import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.util.download.DownloadListener
import com.jaltavo.xiaotemai.util.download.FileDownloader
import java.io.File

/**
 * 预先下载图片（启动页广告），下次启动时判断是否已下载好
 */
object ImageFetcher {
    private fun file(url: String) = File(App.ApiHolder.instance.cacheDir, "images/" + Md5Util.md5(url))

    fun isCached(url: String?): Boolean = !url.isNullOrEmpty() && file(url).exists()

    fun loadBitmap(url: String?, listener: DownloadListener?) {
        if (!url.isNullOrEmpty() && !isCached(url)) {
            FileDownloader.download(url, file(url), listener)
        }
    }
}
