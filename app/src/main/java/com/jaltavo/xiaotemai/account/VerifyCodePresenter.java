/*
 * Sends a verification code, with a caller-given type and the stored user id, to the API's
 * bindWxAccount call. On success the returned user info is saved and the VerifyCodeView is told.
 * On rejection the errcode and message go to the view.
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

public final class VerifyCodePresenter {

    private final VerifyCodeView view;
    private final ToolbarActivity activity;

    public VerifyCodePresenter(@NotNull VerifyCodeView view, @NotNull ToolbarActivity activity) {
        this.view = view;
        this.activity = activity;
    }


    public void verifyCode(@NotNull String code, @NotNull String type) {
        // Argument order differs from the other presenters: type comes first, then the user id
        // read from UserPrefs at call time, then the code.
        RequestExecutor.execute(App.ApiHolder.getApiService().bindWxAccount(type, UserPrefs.getUserId(), code), new ResponseObserver<Response>(activity, true, false) {
            @Override
            public void onNext(Response t) {
                handleResponse(t);
            }

            @Override
            public void handleResponse(@NotNull Response t) {
                super.handleResponse(t);
                if(t.errcode == 0){
                    // The cast assumes a successful response carries UserInfoRet data, as the
                    // other presenters do. Saving it first lets onBindSuccess read the updated
                    // user.
                    UserPrefs.saveUserInfo((UserInfoRet) t.data);
                    view.onBindSuccess();
                }else {
                    // Rejections reach the view so it can react to the specific errcode, not just
                    // a toast.
                    view.onVerifyError(t.errcode, t.errmsg);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("");
            }
        });
    }

    public interface VerifyCodeView {
        void onBindSuccess();

        void onVerifyError(int errcode, @NotNull String errmsg);
    }
}
