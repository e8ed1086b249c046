/*
 * Click handler that ignores the clicked view and calls startPage(1) on App.ApiHolder.instance.
 */
package com.jaltavo.xiaotemai.ui.category

import android.os.Bundle
import android.view.View
import com.jaltavo.xiaotemai.App

object ToTabClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Builds a fresh empty Bundle on each click, so no extras are passed.
        App.ApiHolder.instance.startPage(1, Bundle())
    }
}
