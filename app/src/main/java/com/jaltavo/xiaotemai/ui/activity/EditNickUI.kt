/*
 * Screen for editing the user's nickname: it prefills the field from UserPrefs, and the toolbar's
 * right-hand action trims the input and passes it to submitNick. submitNick refuses empty or
 * invalid names with a toast, otherwise sends the update request; on errcode 0 it stores the name,
 * posts a refresh event and closes, else it shows the server's message. Launcher.start opens the
 * screen.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import de.greenrobot.event.EventBus
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.bean.event.CmdEvent
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.PasswordValidator
import com.jaltavo.xiaotemai.util.UserPrefs
import kotlinx.android.synthetic.main.activity_edit_nick.*

class EditNickUI : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_nick)
        setToolbarTitle("昵称")
        setToolbarColor(R.color.red_ff5944)
        setRightTitle("提交", View.OnClickListener {
            // Trimming first means input of only spaces reaches submitNick as empty and is
            // refused.
            submitNick(et_name.text.toString().trim())
        })

        et_name.setText(UserPrefs.getNickname())
        // Places the cursor after the prefilled text so typing appends to it.
        et_name.setSelection(UserPrefs.getNickname().length)
    }

    private fun submitNick(nick: String) {
        if (nick.isEmpty()) {
            ToastUtil.show("昵称不能为空")
            return
        }

        if (!PasswordValidator.isValid(nick)) {
            ToastUtil.show("昵称不符合规范")
            return
        }

        RequestExecutor.execute(App.ApiHolder.apiService.updateNickname(nick), object : ResponseObserver<String>(this, true, false) {
            override fun handleResponse(t: Response<String>) {
                super.handleResponse(t)

                // The nickname is saved locally only after the server reports errcode 0, so a
                // refused change leaves the stored value as it was.
                if (t.errcode == 0) {
                    UserPrefs.setNickname(nick)
                    // event bus: default instance, post
                    EventBus.getDefault().post(CmdEvent.REFRESH_USER_INFO)
                    finish()
                } else
                    ToastUtil.show(t.errmsg)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ToastUtil.show("网络连接失败,请重试")
            }
        })
    }

    companion object Launcher {
        fun start(context: Context) {
            ActivityNavigator.startActivity(context, EditNickUI::class.java, false, null)
        }
    }
}
