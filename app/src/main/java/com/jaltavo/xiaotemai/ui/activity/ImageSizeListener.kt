/*
 * Serves as the Fresco controller listener of one detail image view. Once the final image is set,
 * it writes the computed width and height into both the shared layout params and the bean, then
 * assigns the params back so the view lays out again.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.graphics.drawable.Animatable
import android.view.ViewGroup
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.jaltavo.xiaotemai.bean.GoodsDetailRet

/**
 * 详情图加载完后按屏幕宽度等比设置图片高度，并把尺寸记在 bean 上供复用
 */
class ImageSizeListener(private val layoutParams: ViewGroup.LayoutParams, private val screenWidth: Int,
                        private val bean: GoodsDetailRet.GoodsDetailDtosBean, private val view: SimpleDraweeView)
    : BaseControllerListener<ImageInfo>() {

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        if (imageInfo == null || imageInfo.width <= 0) return
        // Uses integer maths, so a 1080-pixel screen and a 750×1500 image give 1080*1500/750 =
        // 2160.
        val height = screenWidth * imageInfo.height / imageInfo.width
        bean.width = screenWidth
        bean.height = height
        layoutParams.width = screenWidth
        layoutParams.height = height
        view.layoutParams = layoutParams
    }
}
