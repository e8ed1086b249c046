/*
 * Exchanges a WeChat authorization code for the app's user info and tells the screen whether that
 * account still lacks a phone number. The request goes through RequestExecutor with an anonymous
 * ResponseObserver bound to the stored activity. The reply is saved to UserPrefs before the view
 * callback runs, and any failure ends in a toast without calling the view.
 */
package com.jaltavo.xiaotemai.account;

import android.text.TextUtils;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.util.UserPrefs;

public final class WechatLoginPresenter {
    private final WechatLoginView mLoginView;
    private final ToolbarActivity mActivity;

    public WechatLoginPresenter(WechatLoginView loginView, ToolbarActivity activity) {
        this.mLoginView = loginView;
        this.mActivity = activity;
    }

    public final void loginByCode(final String code) {
        RequestExecutor.execute(App.ApiHolder.getApiService().wxLogin(code), new ResponseObserver<UserInfoRet>(this.mActivity, true, false) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("网络连接失败,请重试");
            }

            @Override
            public void handleResponse(Response<UserInfoRet> response) {
                super.handleResponse(response);
                if (response.errcode == 0) {
                    UserPrefs.saveUserInfo(response.data);
                    // The flag is true when the returned phone is null or empty: "" gives true,
                    // while any non-empty value gives false. This lets the screen decide whether a
                    // phone still has to be bound.
                    mLoginView.onPhoneChecked(TextUtils.isEmpty(response.data.getPhone()));
                    return;
                }
                // A non-zero errcode shows the server message and does not call onPhoneChecked, so
                // the screen gets no answer for that attempt.
                ToastUtil.INSTANCE.show(response.errmsg);
            }
        });
    }

    public interface WechatLoginView {
        void onPhoneChecked(boolean phoneEmpty);
    }
}
