/*
 * Logs in with a phone number and password through the API service. On success it stores the
 * returned user info and notifies the LoginView. On failure it passes the server's code and
 * message to the view.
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

public final class LoginPresenter {
    private final LoginView view;
    private ToolbarActivity activity;

    public LoginPresenter(@NotNull LoginView view, @NotNull ToolbarActivity activity) {
        this.view = view;
        this.activity = activity;
    }


    public void login(@NotNull String phone, @NotNull String pwd) {
        // The password is sent only after Md5Util.md5 has hashed it, never as typed.
        RequestExecutor.execute(App.ApiHolder.getApiService().loginByMobilePass(phone, Md5Util.md5(pwd)), new ResponseObserver<Response>(activity, true, false) {
            @Override
            public void onNext(Response t) {
                handleResponse(t);
            }

            @Override
            public void handleResponse(@NotNull Response t) {
                super.handleResponse(t);
                if(t.errcode == 0){
                    // User info is stored before the view is told, so screens opened from
                    // onBindSuccess see the logged-in user. Login success reuses the onBindSuccess
                    // callback name.
                    UserPrefs.saveUserInfo((UserInfoRet) t.data);
                    view.onBindSuccess();
                }else {
                    // Login rejections go to the view; network errors go to onError and only show
                    // a toast.
                    view.onLoginError(t.errcode, t.errmsg);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("");
            }
        });
    }


    public interface LoginView {
        void onBindSuccess();

        void onLoginError(int code, @NotNull String err);
    }


}
