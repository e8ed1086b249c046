/*
 * Binds an Alipay account to the user by posting a real name, the account and an SMS code that was
 * sent to the stored login phone. On success the withdrawal check opens and this screen closes.
 * The code button starts its countdown only after the SMS request returns errcode 0, so after a
 * failed send the button stays usable.
 */
package com.jaltavo.xiaotemai.ui.activity

import android.os.Bundle
import android.text.TextUtils
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import com.jaltavo.xiaotemai.api.RequestExecutor
import com.jaltavo.xiaotemai.api.ResponseObserver
import com.jaltavo.xiaotemai.bean.Response
import com.jaltavo.xiaotemai.util.UserPrefs
import com.qbaobei.common.util.ToastUtil
import kotlinx.android.synthetic.main.activity_bind_alipay.*

/**
 * 绑定支付宝账号：实名、账号和发到登录手机的验证码；绑定后进入提现
 */
class BindAliPayUI : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_alipay)
        setToolbarTitle("绑定支付宝")
        setToolbarColor(R.color.red_ff5944)
        loginTimeBtn.setTextBefore("获取验证码").setOnClickListener {
            // The SMS goes to the login phone from UserPrefs, not to a number typed here, and the
            // "3" argument is sent as it is.
            RequestExecutor.execute(App.ApiHolder.apiService.sendSms(UserPrefs.getLoginPhone(), "3"),
                    object : ResponseObserver<String>(this, true) {
                        override fun handleResponse(t: Response<String>) {
                            super.handleResponse(t)
                            if (t.errcode == 0) {
                                loginTimeBtn.startTime()
                            }
                        }
                    })
        }
        tv_commit.setOnClickListener { bind() }
    }

    private fun bind() {
        val name = et_name.text.toString().trim()
        val account = et_account.text.toString().trim()
        val code = edit_auth.text.toString().trim()
        // All three fields were trimmed above, so a field holding only spaces counts as empty and
        // no request is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
            ToastUtil.show("请填写姓名、支付宝账号和验证码")
            return
        }
        RequestExecutor.execute(App.ApiHolder.apiService.bindAliPayAccount(code, account, UserPrefs.getLoginPhone(), name),
                object : ResponseObserver<String>(this, true) {
                    override fun handleResponse(t: Response<String>) {
                        super.handleResponse(t)
                        if (t.errcode == 0) {
                            ToastUtil.show("绑定成功")
                            // The next screen is opened before finish(), so this screen is left
                            // off the back stack once it launches.
                            WithDrawAlipayUI.companion.startWithdrawCheck(this@BindAliPayUI)
                            finish()
                        }
                    }
                })
    }
}
