/*
 * Resets the OpenTaoBaoView inside the closed dialog by calling setSing(false), then passes the
 * dismissal on to the optional callback.
 */
package com.jaltavo.xiaotemai.util

import android.content.DialogInterface
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.customview.OpenTaoBaoView

class OpenTaoBaoDismissListener(private val dialog: DialogFactory.CustomDialog,
                                private val dismissCallback: DialogFactory.CustomDialog.DismissCallback?): DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        // Uses the CustomDialog passed to the constructor, not the onDismiss parameter; throws
        // NullPointerException if that dialog has no open_taobao_view.
        this.dialog.findViewById<OpenTaoBaoView>(R.id.open_taobao_view)!!.setSing(false)
        dismissCallback?.onDismiss()
    }
}
