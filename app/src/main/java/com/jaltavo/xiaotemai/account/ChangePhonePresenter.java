/*
 * Drives a phone-change screen through three server calls: sending an SMS code, checking the
 * current number by password, and checking it by SMS code. Each method hands a request from the
 * shared API service to RequestExecutor with an anonymous ResponseObserver tied to the stored
 * activity. Each callback lets the base observer run first, then branches on errcode: zero counts
 * as success and is reported to the view. A transport failure shows a fixed network-failure toast
 * instead.
 */
package com.jaltavo.xiaotemai.account;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.util.Md5Util;

public final class ChangePhonePresenter {
    private final ChangePhoneView mView;
    private final ToolbarActivity mActivity;

    public interface ChangePhoneView {
        void onBindSuccess();

        void onCodeSent();

        void onLoginFailed(int errcode, String errmsg);
    }

    public ChangePhonePresenter(ChangePhoneView changePhoneView, ToolbarActivity toolbarActivity) {
        this.mView = changePhoneView;
        this.mActivity = toolbarActivity;
    }

    /**
     * Requests an SMS code with "0" as the second sendSms argument. Errcode 0 is reported through
     * onBindSuccess; any other errcode only shows the server's errmsg as a toast and leaves the
     * view untouched.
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

    /**
     * The password is MD5-hashed with Md5Util before sending, so the plain text never goes into
     * the request. Unlike sendCode, a non-zero errcode goes to onLoginFailed with both code and
     * message, leaving the view to decide what to show. Errcode 0 calls onCodeSent.
     */
    public final void loginByPassword(String phone, String pwd) {
        RequestExecutor.execute(App.ApiHolder.getApiService().checkMobileByPassword(phone, Md5Util.md5(pwd)), new ResponseObserver<Object>(this.mActivity, true, false) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("网络连接失败,请重试");
            }

            @Override
            public void handleResponse(Response<Object> response) {
                super.handleResponse(response);
                if (response.errcode == 0) {
                    mView.onCodeSent();
                    return;
                }
                mView.onLoginFailed(response.errcode, response.errmsg);
            }
        });
    }

    /**
     * Same flow as loginByPassword, except the code is sent as entered, without hashing. Success
     * and failure reach the view the same way.
     */
    public final void loginByCode(String phone, String code) {
        RequestExecutor.execute(App.ApiHolder.getApiService().checkMobileByCode(phone, code), new ResponseObserver<Object>(this.mActivity, true, false) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("网络连接失败,请重试");
            }

            @Override
            public void handleResponse(Response<Object> response) {
                super.handleResponse(response);
                if (response.errcode == 0) {
                    mView.onCodeSent();
                    return;
                }
                mView.onLoginFailed(response.errcode, response.errmsg);
            }
        });
    }
}
