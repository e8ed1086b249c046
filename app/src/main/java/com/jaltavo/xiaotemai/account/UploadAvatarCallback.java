/*
 * Handles the server reply to an avatar upload. On success it stores the returned avatar URL and
 * broadcasts a refresh event; otherwise it toasts the server message, and a transport failure
 * shows a fixed network-failure toast.
 */
package com.jaltavo.xiaotemai.account;

import com.qbaobei.common.util.ToastUtil;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.BaseNetView;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.event.CmdEvent;
import com.jaltavo.xiaotemai.util.UserPrefs;

import kotlin.jvm.internal.Intrinsics;
import de.greenrobot.event.EventBus;

final class UploadAvatarCallback extends ResponseObserver<String> {
    private final ToolbarActivity activity;

    UploadAvatarCallback(ToolbarActivity toolbarActivity, BaseNetView baseNetView, boolean showProgress) {
        // showProgress and the BaseNetView go straight to ResponseObserver. The activity is kept
        // separately, even though handleResponse does not use it.
        super(baseNetView, showProgress);
        this.activity = toolbarActivity;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        ToastUtil.INSTANCE.show("网络连接失败,请重试");
    }

    @Override
    public void handleResponse(Response<String> response) {
        Intrinsics.checkParameterIsNotNull(response, "t");
        super.handleResponse(response);
        // response.data is taken as the new avatar URL. It is written to UserPrefs before
        // REFRESH_USER_INFO is posted on the default EventBus, so subscribers that reload user
        // info at that point read the new URL.
        if (response.errcode == 0) {
            UserPrefs.setAvatarUrl(response.data);
            EventBus.getDefault().post(CmdEvent.REFRESH_USER_INFO);
            return;
        }
        String errmsg = response.errmsg;
        Intrinsics.checkExpressionValueIsNotNull(errmsg, "t.errmsg");
        ToastUtil.INSTANCE.show(errmsg);
    }
}
