package com.jaltavo.xiaotemai.account;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.ApiService;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.util.Md5Util;

import kotlin.jvm.internal.Intrinsics;

public final class LoginPresenter2 {
    private final LoginView mView;
    private final ToolbarActivity mActivity;

    public interface LoginView {
        void onBindSuccess();

        void onCodeSent();

        void onLoginFailed(int errcode, String errmsg);
    }

    public LoginPresenter2(LoginView loginView, ToolbarActivity toolbarActivity) {
        Intrinsics.checkParameterIsNotNull(loginView, "view");
        Intrinsics.checkParameterIsNotNull(toolbarActivity, "mActivity");
        this.mView = loginView;
        this.mActivity = toolbarActivity;
    }

    public final void sendCode(String phone) {
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        RequestExecutor.execute$default(RequestExecutor.INSTANCE, App.ApiHolder.getApiService().sendSms(phone, "0"), (ResponseObserver) new ResponseObserver<Object>(this.mActivity, true, false, 4, (Object) null) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.Toaster.show("网络连接失败,请重试");
            }

            @Override
            public void handleResponse(Response<Object> response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                super.handleResponse(response);
                if (response.errcode == 0) {
                    mView.onBindSuccess();
                    return;
                }
                ToastUtil toastUtil = ToastUtil.Toaster;
                String errmsg = response.errmsg;
                Intrinsics.checkExpressionValueIsNotNull(errmsg, "t.errmsg");
                toastUtil.show(errmsg);
            }
        }, 0L, 4, (Object) null);
    }

    public final void loginByPassword(String phone, String pwd) {
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(pwd, "pwd");
        RequestExecutor requestExecutor = RequestExecutor.INSTANCE;
        ApiService apiService = App.ApiHolder.getApiService();
        String md5 = Md5Util.md5(pwd);
        Intrinsics.checkExpressionValueIsNotNull((Object) md5, "Md5Util.getMD5(pwd)");
        RequestExecutor.execute$default(requestExecutor, apiService.checkMobileByPassword(phone, md5), (ResponseObserver) new ResponseObserver<Object>(this.mActivity, true, false) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.Toaster.show("网络连接失败,请重试");
            }

            @Override
            public void handleResponse(Response<Object> response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                super.handleResponse(response);
                if (response.errcode == 0) {
                    mView.onCodeSent();
                    return;
                }
                mView.onLoginFailed(response.errcode, response.errmsg);
            }
        }, 0L, 4, (Object) null);
    }

    public final void loginByCode(String phone, String code) {
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(code, "code");
        RequestExecutor.execute$default(RequestExecutor.INSTANCE, App.ApiHolder.getApiService().checkMobileByCode(phone, code), (ResponseObserver) new ResponseObserver<Object>(this.mActivity, true, false) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.Toaster.show("网络连接失败,请重试");
            }

            @Override
            public void handleResponse(Response<Object> response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                super.handleResponse(response);
                if (response.errcode == 0) {
                    mView.onCodeSent();
                    return;
                }
                mView.onLoginFailed(response.errcode, response.errmsg);
            }
        }, 0L, 4, (Object) null);
    }
}
