/*
 * Consumes every touch event it receives, so the view's own touch handling never runs.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.view.MotionEvent
import android.view.View

object NoOpTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
