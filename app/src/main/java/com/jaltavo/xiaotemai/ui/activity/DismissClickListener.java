/*
 * Click handler that closes the dialog it was built with; SettingUI attaches it to the logout
 * confirmation's cancel button.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.view.View;

import com.jaltavo.xiaotemai.util.DialogFactory;


final class DismissClickListener implements View.OnClickListener {
    final DialogFactory.CustomDialog dialog;

    DismissClickListener(DialogFactory.CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
