/*
 * Handles changing a password in two calls: sendCode requests an SMS code, then changePassword
 * submits the code with the old and new passwords. Server rejections of either call show a toast
 * rather than reaching the PasswordView. Only success is reported to the view, and a successful
 * change also refreshes the stored user info.
 */
package com.jaltavo.xiaotemai.account;

import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.util.Md5Util;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.qbaobei.common.util.ToastUtil;

import org.jetbrains.annotations.NotNull;

public final class PasswordPresenter {

    private final PasswordView view;
    private final ToolbarActivity activity;

    public PasswordPresenter(@NotNull PasswordView view, @NotNull ToolbarActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void sendCode(@NotNull String phone) {
        // Uses its own fixed sendSms type string, distinct from the one in BindPhonePresenter.
        RequestExecutor.execute(App.ApiHolder.getApiService().sendSms(phone, "2"), new ResponseObserver<Response>(activity, true) {
            @Override
            public void onNext(Response t) {
                handleResponse(t);
            }

            @Override
            public void handleResponse(@NotNull Response t) {
                super.handleResponse(t);
                if (t.errcode == 0) {
                    view.onCodeSent();
                } else {
                    ToastUtil.INSTANCE.show(t.errmsg);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("");
            }
        });
    }

    public void changePassword(@NotNull String mobile,
                               @NotNull String code,
                               @NotNull String oldpwd,
                               @NotNull String newpwd,
                               @NotNull String type) {
        // Passes the stored user id from UserPrefs at call time. Both old and new passwords go
        // through Md5Util.md5, and type is passed through unchanged.
        RequestExecutor.execute(App.ApiHolder.getApiService().setPassword(mobile, code, UserPrefs.getUserId(), Md5Util.md5(oldpwd), Md5Util.md5(newpwd), type), new ResponseObserver<Response>(activity, true, false) {
            @Override
            public void onNext(Response t) {
                handleResponse(t);
            }

            @Override
            public void handleResponse(@NotNull Response t) {
                super.handleResponse(t);
                if (t.errcode == 0) {
                    // Saving comes before onBindSuccess, which this view also uses to report a
                    // finished password change.
                    UserPrefs.saveUserInfo((UserInfoRet) t.data);
                    view.onBindSuccess();
                } else {
                    // Failures never reach the view, so the screen gets no callback when the
                    // change is rejected.
                    ToastUtil.INSTANCE.show(t.errmsg);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("");
            }
        });
    }

    public interface PasswordView {
        void onBindSuccess();

        void onCodeSent();
    }
}
