/*
 * Lets the banner library build each page as a SimpleDraweeView inflated from a layout, and load
 * it from a path parsed as a URI.
 */
package com.jaltavo.xiaotemai.banner

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.jaltavo.xiaotemai.R
import com.youth.banner.loader.ImageLoader

class BannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, view: ImageView?) {
        // Skipped when view is null; otherwise path must be a String or the cast throws.
        view?.setImageURI(Uri.parse(path as String))
    }

    override fun createImageView(context: Context?): ImageView {
        val inflater = context
                ?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.item_detail_banner, null) as SimpleDraweeView
    }

}
