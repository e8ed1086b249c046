/*
 * instance() builds a new object on each call, and that object reads the current display width and
 * height in pixels once.
 */
package com.jaltavo.xiaotemai.util

import android.content.Context

class ScreenTools private constructor(context: Context) {
    val screenWidth: Int = context.resources.displayMetrics.widthPixels
    val screenHeight: Int = context.resources.displayMetrics.heightPixels

    companion object {
        @JvmStatic
        fun instance(context: Context) = ScreenTools(context)
    }
}
