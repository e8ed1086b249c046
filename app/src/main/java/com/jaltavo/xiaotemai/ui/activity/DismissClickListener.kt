package com.jaltavo.xiaotemai.ui.activity

import android.view.View
import com.jaltavo.xiaotemai.util.DialogFactory

internal class DismissClickListener(private val dialog: DialogFactory.CustomDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
