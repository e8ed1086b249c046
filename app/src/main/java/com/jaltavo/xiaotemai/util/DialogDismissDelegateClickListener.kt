/*
 * Dismisses the dialog first, then forwards the click to the wrapped listener.
 */
package com.jaltavo.xiaotemai.util

import android.view.View
import com.jaltavo.xiaotemai.R

class DialogDismissDelegateClickListener(private val dialog: DialogFactory.CustomDialog, private val listener: View.OnClickListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        // Forwards the dialog's hint_view_btn lookup instead of the clicked view.
        listener.onClick(dialog.findViewById(R.id.hint_view_btn))
    }
}
