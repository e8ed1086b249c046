/*
 * Checks a phone number with the server and hands the errcode and message straight to the
 * CheckPhoneView. The view makes all decisions; network failures only show a toast.
 */
package com.jaltavo.xiaotemai.account;

import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.qbaobei.common.util.ToastUtil;

import org.jetbrains.annotations.NotNull;

public final class CheckPhonePresenter {

    private final CheckPhoneView view;
    private final ToolbarActivity activity;

    public CheckPhonePresenter(@NotNull CheckPhoneView view, @NotNull ToolbarActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void checkPhone(@NotNull String phone){
        RequestExecutor.execute(App.ApiHolder.getApiService().checkBindMobile(phone), new ResponseObserver<Response>(activity, true, false) {
            @Override
            public void onNext(Response t) {
                handleResponse(t);
            }

            @Override
            public void handleResponse(@NotNull Response t) {
                // The base observer handling runs before the view is called.
                super.handleResponse(t);
                // Success and failure both reach the view unchanged, so the view has to test the
                // errcode itself.
                view.onResult(t.errcode, t.errmsg);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.INSTANCE.show("");
            }
        });
    }

    public interface CheckPhoneView {
        void onResult(int errcode, @NotNull String errmsg);
    }
}
