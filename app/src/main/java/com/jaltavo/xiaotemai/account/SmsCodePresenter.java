/*
 * Runs SMS-code login: one call asks the server to send a code, and the other logs in with the
 * phone and that code. Both go through RequestExecutor with an anonymous ResponseObserver bound to
 * the stored activity. They report success to SmsCodeView after the base observer has handled the
 * response. A successful login stores the returned user info in UserPrefs before the view is told.
 */
package com.jaltavo.xiaotemai.account;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.util.UserPrefs;

public final class SmsCodePresenter {
    private final SmsCodeView mView;
    private ToolbarActivity mActivity;

    public interface SmsCodeView {
        void onBindSuccess();

        void onCodeSent();
    }

    public SmsCodePresenter(SmsCodeView smsCodeView, ToolbarActivity toolbarActivity) {
        this.mView = smsCodeView;
        this.mActivity = toolbarActivity;
    }

    /**
     * Passes "0" as the second sendSms argument. Errcode 0 calls onBindSuccess; any other errcode
     * shows errmsg as a toast, and a transport failure shows the network-failure toast.
     */
    public final void sendCode(String phone) {
        RequestExecutor.execute(App.ApiHolder.getApiService().sendSms(phone, "0"), new ResponseObserver<Object>(this.mActivity, true) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("网络连接失败,请重试");
            }

            @Override
            public void handleResponse(Response<Object> response) {
                super.handleResponse(response);
                if (response.errcode == 0) {
                    mView.onBindSuccess();
                    return;
                }
                ToastUtil.INSTANCE.show(response.errmsg);
            }
        });
    }

    public final void verifyCode(String phone, String code) {
        RequestExecutor.execute(App.ApiHolder.getApiService().loginByMobileCode(phone, code), new ResponseObserver<UserInfoRet>(this.mActivity, true, false) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("网络连接失败,请重试");
            }

            @Override
            public void handleResponse(Response<UserInfoRet> response) {
                super.handleResponse(response);
                // User info is saved before onCodeSent, so anything the view reads from UserPrefs
                // in that callback is already current. A failed login only shows the server
                // message and leaves the view as it was.
                if (response.errcode == 0) {
                    UserPrefs.saveUserInfo(response.data);
                    mView.onCodeSent();
                    return;
                }
                ToastUtil.INSTANCE.show(response.errmsg);
            }
        });
    }
}
