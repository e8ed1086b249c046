/*
 * Starts an activity by class from any Context and copies the optional extras into an explicit
 * intent. The new-task flag is needed because Android refuses startActivity from a non-Activity
 * context without it.
 */
package com.jaltavo.xiaotemai.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

object ActivityNavigator {
    /** 打开页面；不是从 Activity 打开时放进新任务栈 */
    @JvmStatic
    fun startActivity(context: Context, clazz: Class<*>, newTask: Boolean, extras: Bundle?) {
        val intent = Intent(context, clazz)
        if (extras != null) {
            intent.putExtras(extras)
        }
        if (newTask || context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
