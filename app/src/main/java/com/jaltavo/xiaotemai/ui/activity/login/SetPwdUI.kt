/*
 * Lets the user set a login password after a phone code check. A click on the next button reads
 * the password field and rejects empty or badly formed input with a toast. Otherwise it passes the
 * "phone" and "code" extras and the password to SetPasswordPresenter. The view callback
 * onBindSuccess then either opens the WeChat binding screen or posts CmdEvent.LOGIN and closes.
 * The activity is registered with EventBus between onCreate and onDestroy, and it closes on LOGIN
 * or LOGIN_CANCEL events, including the one it posts itself.
 */
package com.jaltavo.xiaotemai.ui.activity.login

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import de.greenrobot.event.EventBus
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.account.SetPasswordPresenter
import com.jaltavo.xiaotemai.bean.event.CmdEvent
import com.jaltavo.xiaotemai.customview.QbbValidatorEtPassWord
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.PasswordValidator
import com.jaltavo.xiaotemai.util.UserPrefs

class SetPwdUI : ToolbarActivity(), SetPasswordPresenter.SetPasswordView {


    private lateinit var presenter: SetPasswordPresenter

    override fun onBindSuccess() {
        if (!UserPrefs.isWxBound()) {//未绑定微信
            // The "phone" extra must be present, because the !! throws if the screen was started
            // without it.
            val phone = intent.extras!!.getString("phone")!!
            BindWxUI.launcher.start(this, phone)
        }else{
            // This LOGIN event also reaches this activity's own onEvent, which closes it as well.
            EventBus.getDefault().post(CmdEvent.LOGIN)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_set_pwd)
        setToolbarTitle("设置登录密码")
        hideDividerLine()
        presenter = SetPasswordPresenter(this, this)

        val tvNext: TextView = findViewById<TextView>(R.id.tv_next)!!
        tvNext.setOnClickListener {
            val passwordView: QbbValidatorEtPassWord = findViewById<QbbValidatorEtPassWord>(R.id.loginQbbPwd)!!
            val editPwd: EditText = passwordView.qbbValidatorEt
            // The text is trimmed, so a password of only spaces counts as empty.
            val password: String = editPwd.text.toString().trim()

            if (TextUtils.isEmpty(password)) {
                ToastUtil.show("密码不能为空")
                return@setOnClickListener
            }

            if (!PasswordValidator.isValid(password)) {
                ToastUtil.show("密码格式不正确，请重试")
                return@setOnClickListener
            }
            // Both extras are read at click time, and a missing "phone" or "code" throws here.
            presenter.setPassword(intent.extras!!.getString("phone")!!, intent.extras!!.getString("code")!!, password)

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // Found by EventBus through its method name
    fun onEvent(event: CmdEvent) {
        // Any other CmdEvent is ignored.
        when (event) {
            CmdEvent.LOGIN -> {
                finish()
            }
            CmdEvent.LOGIN_CANCEL -> {
                finish()
            }
            else -> {
            }
        }
    }


    companion object Launcher {
        /**
         * Puts the "phone" and "code" extras that the click handler and onBindSuccess read.
         */
        fun start(context: Context, phone: String, code: String) {
            val bundle = Bundle()
            bundle.putString("phone", phone)
            bundle.putString("code", code)
            ActivityNavigator.startActivity(context, SetPwdUI::class.java, false, bundle)
        }
    }
}
