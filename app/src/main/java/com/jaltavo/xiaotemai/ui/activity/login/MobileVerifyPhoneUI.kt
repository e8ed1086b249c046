/*
 * SMS verification step used for both login and password recovery. onCreate requests a code at
 * once, loginTimeBtn requests it again, and tv_commit submits the entered code for the phone
 * passed in by launch. SmsCodePresenter reports back through two callbacks: onBindSuccess after a
 * code is sent, which starts the countdown and shows the masked number, and onCodeSent after the
 * code is accepted, which picks the next screen. Like the other login screens, it listens on
 * EventBus and finishes on LOGIN or LOGIN_CANCEL.
 */
package com.jaltavo.xiaotemai.ui.activity.login

import android.content.Context
import android.os.Bundle
import android.view.View
import de.greenrobot.event.EventBus
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.account.SmsCodePresenter
import com.jaltavo.xiaotemai.bean.event.CmdEvent
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.UserPrefs
import kotlinx.android.synthetic.main.activity_verify_phone.*

class MobileVerifyPhoneUI : ToolbarActivity(), SmsCodePresenter.SmsCodeView {

    private lateinit var presenter: SmsCodePresenter
    // Filled from the launch extras in onCreate and used for every send, every verify and the
    // masked hint.
    private var phone: String = ""

    companion object {

        fun launch(context: Context, phone: String, isForgetPwd: Boolean = false) {
            val bundle = Bundle()
            bundle.putString("phone", phone)
            bundle.putBoolean("isForgetPwd", isForgetPwd)
            ActivityNavigator.startActivity(context, MobileVerifyPhoneUI::class.java, false, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_verify_phone)

        setToolbarTitle("手机号验证")
        hideDividerLine()

        // Both assertions require the screen to be started through launch with a phone extra.
        phone = intent.extras!!.getString("phone")!!
        presenter = SmsCodePresenter(this, this)
        tv_commit.setOnClickListener {
            presenter.verifyCode(phone, edit_auth.getText().toString().trim())
        }
        loginTimeBtn.setTextBefore("获取验证码").setOnClickListener {
            tv_hint.visibility = View.INVISIBLE
            presenter.sendCode(phone)
        }
        // The first code is requested on opening, without a tap; later requests come from
        // loginTimeBtn.
        presenter.sendCode(phone)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun onEvent(event: CmdEvent) {
        when (event) {
            CmdEvent.LOGIN, CmdEvent.LOGIN_CANCEL -> {
                finish()
            }
            else -> {
            }
        }
    }

    /**验证码校验通过后：找回密码或未设置密码时去设置密码，否则按微信绑定状态去绑定微信或完成登录
     * */
    override fun onCodeSent() {
        if (intent.extras!!.getBoolean("isForgetPwd")) {
            SetPwdUI.start(this, phone, edit_auth.getText().toString().trim())
        } else {
            if (!UserPrefs.isPasswordSet()) { //用户没有设置过密码，下一步设置密码
                SetPwdUI.start(this, phone, edit_auth.getText().toString().trim())
            } else if (!UserPrefs.isWxBound()) {
                BindWxUI.launcher.start(this, phone)
            } else {
                // Each login screen shown here finishes on LOGIN, and LoginByPhoneUI also opens
                // HomeUI in response, so this single post closes all of them.
                EventBus.getDefault().post(CmdEvent.LOGIN)
                finish()

            }
        }

    }

    /**验证码已发送：开始倒计时并显示隐藏中间四位的手机号*/
    override fun onBindSuccess() {
        loginTimeBtn.startTime()
        // Keeps the first three characters and everything from index 7 on: "12345678901" becomes
        // "123****8901". The phone must have at least seven characters.
        val hidePhone = phone.substring(0, 3) + "****" + phone.substring(7)
        tv_hint.text = "已发送验证码至" + hidePhone
        tv_hint.visibility = View.VISIBLE
        loginTimeBtn.setBackgroundResource(R.color.white)
    }
}
