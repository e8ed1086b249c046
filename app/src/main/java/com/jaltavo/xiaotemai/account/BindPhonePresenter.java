/*
 * Drives a two-step phone binding: sendCode asks the API service to text a code to a number, and
 * bindPhone submits the number with that code. Both requests run through RequestExecutor with a
 * ResponseObserver tied to the activity. Results go back to the BindPhoneView.
 */
package com.jaltavo.xiaotemai.account;

import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.qbaobei.common.util.ToastUtil;

import org.jetbrains.annotations.NotNull;

public final class BindPhonePresenter {

    private final BindPhoneView view;
    private final ToolbarActivity activity;

    public BindPhonePresenter(@NotNull BindPhoneView view, @NotNull ToolbarActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void sendCode(@NotNull String phone) {
        // The second sendSms argument is a fixed type string, different from the one
        // PasswordPresenter sends.
        RequestExecutor.execute(App.ApiHolder.getApiService().sendSms(phone, "3"), new ResponseObserver<Response>(activity, true) {
            @Override
            public void onNext(Response t) {
                handleResponse(t);
            }

            @Override
            public void handleResponse(@NotNull Response t) {
                // The base handling runs first. Errcode 0 means the code went out; any other
                // errcode shows the server message as a toast instead of calling the view.
                super.handleResponse(t);
                if(t.errcode == 0){
                    view.onCodeSent();
                }else {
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

    public void bindPhone(@NotNull String phone, @NotNull String code) {
        RequestExecutor.execute(App.ApiHolder.getApiService().reBindMobile(phone, code), new ResponseObserver<Response>(activity, true, false) {
            @Override
            public void onNext(Response t) {
                handleResponse(t);
            }

            @Override
            public void handleResponse(@NotNull Response t) {
                super.handleResponse(t);
                if(t.errcode == 0){
                    // The user info is saved before onBindSuccess, so the view already sees the
                    // new profile. The payload is cast because the observer type is raw.
                    UserPrefs.saveUserInfo((UserInfoRet) t.data);
                    view.onBindSuccess();
                }else {
                    // Unlike sendCode, a failed bind goes to the view with its code and message
                    // rather than to a toast.
                    view.onBindError(t.errcode, t.errmsg);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("");
            }
        });
    }

    public interface BindPhoneView {
        void onBindSuccess();

        void onCodeSent();

        void onBindError(int errcode, @NotNull String errmsg);
    }

}
