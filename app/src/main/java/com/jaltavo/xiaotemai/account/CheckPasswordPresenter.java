/*
 * Asks the server about a login phone number and records in UserPrefs whether that account has a
 * password set. The raw errcode and message are then passed to the CheckPasswordView, which
 * decides what to do next.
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

public final class CheckPasswordPresenter {

    private final CheckPasswordView view;
    private final ToolbarActivity activity;

    public CheckPasswordPresenter(@NotNull CheckPasswordView view, @NotNull ToolbarActivity activity) {
        this.view = view;
        this.activity = activity;
    }


    public void checkPassword(@NotNull String phone) {
        RequestExecutor.execute(App.ApiHolder.getApiService().checkLoginMobile(phone), new ResponseObserver<UserInfoRet>(activity, true, false) {
            @Override
            public void onNext(Response<UserInfoRet> t) {
                handleResponse(t);
            }

            @Override
            public void handleResponse(@NotNull Response<UserInfoRet> t) {
                super.handleResponse(t);
                UserInfoRet data = t.data;
                // Runs for every response, whatever the errcode. A response with no data stores 0,
                // so the preference is always overwritten.
                UserPrefs.setIsSetPassword(data == null ? 0 : data.getIsSetPwd());
                // The view gets the result only after the flag is stored, so it can read UserPrefs
                // right away.
                view.onResult(t.errcode, t.errmsg);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("");
            }
        });
    }

    public interface CheckPasswordView {
        void onResult(int errcode, @NotNull String errmsg);
    }


}
