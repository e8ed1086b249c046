/*
 * Phone-number login entry screen. The user enters a number, and Next is enabled only for 11
 * characters starting with 1. Next asks CheckPasswordPresenter to check the number, and onResult
 * sends the user either to password login or to SMS verification. The uri and isPush extras given
 * to launch are read only when a LOGIN command arrives over EventBus; this screen then finishes
 * and opens HomeUI with them. LOGIN_CANCEL only finishes it.
 */
package com.jaltavo.xiaotemai.ui.activity.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import de.greenrobot.event.EventBus
import com.qbaobei.common.util.ToastUtil
import com.jaltavo.xiaotemai.AppWebActivity
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.account.CheckPasswordPresenter
import com.jaltavo.xiaotemai.bean.event.CmdEvent
import com.jaltavo.xiaotemai.ui.activity.HomeUI
import com.jaltavo.xiaotemai.util.ActivityNavigator
import com.jaltavo.xiaotemai.util.UserPrefs
import kotlinx.android.synthetic.main.activity_login_by_phone.*

class LoginByPhoneUI : ToolbarActivity(), CheckPasswordPresenter.CheckPasswordView {

    // Created at the end of onCreate; the Next click listener reads it only on a click, which
    // happens after onCreate has returned.
    private lateinit var presenter: CheckPasswordPresenter

    companion object {

        /**
         * Both extras are always written here, and onEvent later reads them with a non-null
         * assertion on the extras bundle. The screen therefore expects to be started through this
         * method.
         */
        fun launch(context: Context, uri: String, isPush: Boolean) {
            val bundle = Bundle()
            bundle.putString("uri", uri)
            bundle.putBoolean("isPush", isPush)
            ActivityNavigator.startActivity(context, LoginByPhoneUI::class.java, false, bundle)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_login_by_phone)

        setToolbarTitle("手机号登录")
        hideDividerLine()
        tv_login_by_wx.setOnClickListener {
            onBackPressed()
        }
        tvUserProduce.setOnClickListener {
            AppWebActivity.start(this, "https://m.shop.example/service.html")
        }
        tv_next.setOnClickListener {
            // Sends the raw field text without trimming it.
            presenter.checkPassword(loginQbbVEt.getQbbValidatorEt().text.toString())
        }
        tv_next.isEnabled = false
        qbbValidatorEt.addTextChangedListener(textWatcher)
        presenter = CheckPasswordPresenter(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun onEvent(event: CmdEvent) {
        when (event) {
            CmdEvent.LOGIN -> {
                // Finishing first does not stop the handler, so the rest still runs and starts
                // HomeUI from this context.
                finish()
                val intent = Intent(this, HomeUI::class.java)
                // Only a non-empty uri becomes the intent data; isPush is copied every time and
                // defaults to false.
                if (!TextUtils.isEmpty(this.intent.extras!!.getString("uri"))) {
                    intent.data = Uri.parse(this.intent.extras!!.getString("uri"))
                }
                intent.putExtra("isPush", this.intent.extras!!.getBoolean("isPush", false))
                startActivity(intent)
            }
            CmdEvent.LOGIN_CANCEL -> {
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * 校验结果：0 时已设密码走密码登录，否则走短信验证；60010 走短信验证；其余提示错误信息
     */
    override fun onResult(errcode: Int, errorMsg: String) {
        when (errcode) {
            0 -> {
                if (UserPrefs.isPasswordSet()) {
                    // The password screen gets the trimmed number, while both SMS branches get the
                    // untrimmed text.
                    LoginByPwdUI.launcher.start(this, loginQbbVEt.getQbbValidatorEt().text.toString().trim())
                } else {
                    MobileVerifyPhoneUI.launch(this, loginQbbVEt.getQbbValidatorEt().text.toString())

                }
            }
            60010 -> {
                MobileVerifyPhoneUI.launch(this, loginQbbVEt.getQbbValidatorEt().text.toString())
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
            // Same rule as the bind screen, 11 characters with a leading 1: "12345678901" enables
            // Next and "02345678901" does not. It reads loginQbbVEt's inner field rather than the
            // s parameter.
            tv_next.isEnabled = (phone.length == 11 && phone.startsWith("1"))
        }
    }
}
