package com.jaltavo.xiaotemai.util

import android.view.View

class DialogDismissClickListener11(private val dialog: DialogFactory.CustomDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
