// Stand-in for the maker's toast helper (com.qbaobei, not served): shows the text as a short Toast.
package com.qbaobei.common.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun show(msg: String?) {
        context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun show(resId: Int) {
        context?.let { Toast.makeText(it, resId, Toast.LENGTH_SHORT).show() }
    }
}
