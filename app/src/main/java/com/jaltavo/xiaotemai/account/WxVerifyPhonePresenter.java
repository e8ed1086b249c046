/*
 * Binds a phone number to an account during WeChat sign-in. It first requests an SMS code, then
 * sends the phone, the code and the stored user id to bindMobile. Both calls use RequestExecutor
 * with an anonymous ResponseObserver tied to the stored activity, and any transport error shows
 * the same network-failure toast. A non-zero errcode is shown as a toast and leaves the view
 * waiting.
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

public final class WxVerifyPhonePresenter {
    private final BindPhoneView mView;
    private ToolbarActivity mActivity;

    public interface BindPhoneView {
        void onBindSuccess();

        void onCodeSent();
    }

    public WxVerifyPhonePresenter(BindPhoneView bindPhoneView, ToolbarActivity toolbarActivity) {
        this.mView = bindPhoneView;
        this.mActivity = toolbarActivity;
    }

    /**
     * Sends "3" as the second sendSms argument, where the other presenters send "0". Errcode 0
     * calls onBindSuccess.
     */
    public final void sendCode(String phone) {
        RequestExecutor.execute(App.ApiHolder.getApiService().sendSms(phone, "3"), new ResponseObserver<Object>(this.mActivity, true, false) {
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

    public final void bindPhone(String phone, String code) {
        // The user id is read from UserPrefs at call time, so bindPhone relies on it having been
        // stored beforehand.
        RequestExecutor.execute(App.ApiHolder.getApiService().bindMobile(phone, code, UserPrefs.getUserId()), new ResponseObserver<UserInfoRet>(this.mActivity, true, false) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("网络连接失败,请重试");
            }

            @Override
            public void handleResponse(Response<UserInfoRet> response) {
                super.handleResponse(response);
                // On success the returned user info replaces what UserPrefs holds before
                // onCodeSent is called. Any other errcode only shows the server message.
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
