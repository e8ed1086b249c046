/*
 * Screen where the user enters a phone number to bind it. The Next button stays disabled until the
 * text watcher sees a plausible number. A click sends the trimmed number to CheckPhonePresenter,
 * whose onResult callback sends the user to the WeChat verification screen or the bind-failure
 * screen, or shows a toast. The activity is registered on EventBus from onCreate to onDestroy, so
 * a LOGIN or LOGIN_CANCEL command posted by a later screen closes it.
 */
package com.jaltavo.xiaotemai.ui.activity.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import de.greenrobot.event.EventBus
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.account.CheckPhonePresenter
import com.jaltavo.xiaotemai.bean.event.CmdEvent
import com.jaltavo.xiaotemai.util.ActivityNavigator
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneUI : ToolbarActivity(), View.OnClickListener, CheckPhonePresenter.CheckPhoneView {


    companion object {

        /**
         * Starts the screen with no extras; the flag and the null bundle are passed straight to
         * ActivityNavigator.
         */
        fun launch(context: Context) {
            ActivityNavigator.startActivity(context, BindPhoneUI::class.java, false, null)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_bind_phone)

        setToolbarTitle("手机绑定")
        hideDividerLine()
        tv_next.setOnClickListener(this)
        // Starts disabled because the field is empty, and only the text watcher can enable it
        // again.
        tv_next.isEnabled = false
        // textWatcher is a property initializer, so it already exists at this point even though it
        // is declared further down.
        qbbValidatorEt.addTextChangedListener(textWatcher)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // EventBus handler; every other command is ignored, so this screen closes only when the flow
    // ends in login or cancel.
    fun onEvent(event: CmdEvent) {
        when (event) {
            CmdEvent.LOGIN, CmdEvent.LOGIN_CANCEL -> {
                finish()
            }
            else -> {
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_next -> {
                // A new presenter is built on each click, with this activity as both its context
                // and its result view.
                val presenter = CheckPhonePresenter(this, this)
                presenter.checkPhone(qbbValidatorEt.text.toString().trim())
            }

        }
    }

    /**
     * 手机号校验结果：0 进入微信验证页，60002 进入绑定失败页，其余提示错误信息
     */
    override fun onResult(errcode: Int, errorMsg: String) {
        when (errcode) {
            0 -> {
                WxVerifyPhoneUI.Companion.start(this, qbbValidatorEt.text.toString().trim())
            }
            60002 -> {
                // Unlike the success branch, this passes the untrimmed text of loginQbbVEt's
                // field, together with the server message.
                BindPhoneErrUI.launcher.start(this, loginQbbVEt.getQbbValidatorEt().text.toString(), errorMsg)
            }
            else -> {
                ToastUtil.show(errorMsg)
            }
        }
    }


    private var textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val phone = loginQbbVEt.getQbbValidatorEt().text.toString()
            // Enables Next only for exactly 11 characters starting with 1: "12345678901" enables
            // it, while "1234567890" or "22345678901" disables it.
            tv_next.isEnabled = (phone.length == 11 && phone.startsWith("1"))
        }
    }


}
