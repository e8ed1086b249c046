/*
 * Sets a first password for the current user from a phone number, SMS code and new password. The
 * user id is read from UserPrefs. On success the returned user info replaces the stored one and
 * the SetPasswordView is told. On rejection the server message appears as a toast.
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

public final class SetPasswordPresenter {

    private final SetPasswordView view;
    private final ToolbarActivity activity;

    public SetPasswordPresenter(@NotNull SetPasswordView view, @NotNull ToolbarActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void setPassword(@NotNull String phone,
                            @NotNull String code,
                            @NotNull String pwd) {
        // Unlike PasswordPresenter.changePassword, the old-password and type arguments are fixed
        // here, and only the new password is hashed with Md5Util.md5.
        RequestExecutor.execute(App.ApiHolder.getApiService().setPassword(phone, code, UserPrefs.getUserId(), "", Md5Util.md5(pwd), "0"), new ResponseObserver<Response>(activity, true, false) {
            @Override
            public void onNext(Response t) {
                handleResponse(t);
            }

            @Override
            public void handleResponse(@NotNull Response t) {
                super.handleResponse(t);
                if(t.errcode == 0){
                    // The stored user info is updated before the view is notified.
                    UserPrefs.saveUserInfo((UserInfoRet) t.data);
                    view.onBindSuccess();
                }else {
                    // A rejected request gives no view callback, only a toast.
                    ToastUtil.INSTANCE.show(t.errmsg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                ToastUtil.INSTANCE.show("");
            }
        });
    }

    public interface SetPasswordView {

        void onBindSuccess();
    }

}
