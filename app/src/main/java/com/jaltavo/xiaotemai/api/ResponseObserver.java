/*
 * Base Rx observer for Response values. Construction may show the loading dialog at once, and
 * dismissDialog is called after each response, on completion and on error. Each response does
 * three things: it records the gap between server and local clock, or warns when the data came
 * from cache; it sends the user to login on certain error codes; and otherwise it can toast the
 * server's error message.
 */
package com.jaltavo.xiaotemai.api;

import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.Logger;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.qbaobei.common.util.ToastUtil;

import rx.Observer;

/**
 *
 * 其一：参数泛型约束
 * 其二：显示loading
 * 其三：errcode状态的错误提示
 * 其四：处理服务时间与本地时间的差值
 */
public abstract class ResponseObserver<T> implements Observer<Response<T>> {

    private final boolean showLoading;

    public BaseNetView getBaseNetView() {
        return baseNetView;
    }

    private final BaseNetView baseNetView;

    private final boolean showTips;

    /**
     * @param baseNetView 控制loading、生命周期等行为的接口
     * @param showLoading 是否显示加载动画
     * @param showTips 是否提示错误信息
     */
    public ResponseObserver(
            BaseNetView baseNetView,
            boolean showLoading,
            boolean showTips) {

        this.baseNetView = baseNetView;
        this.showLoading = showLoading;
        this.showTips = showTips;
        Logger.error("XtmObserver:init~~~~");
        if (this.showLoading) {
            // The dialog appears when the observer is created, before RequestExecutor subscribes
            // it.
            baseNetView.showDialog("");
        }
    }

    public ResponseObserver(BaseNetView baseNetView, boolean showLoading) {
        this(baseNetView, showLoading, true);
    }

    public void handleResponse(Response<T> t) {


        Logger.info("hhh---,Response = " + t);

        // Only a fresh response updates the clock offset. For example, serverTime 1000500 with a
        // local time of 1000000 stores 500; a cached response shows the no-network toast instead.
        if (!t.isCache) {
            //本地时间
            long localTime = System.currentTimeMillis();//毫秒
            //服务器时间与本地时间的差值
            UserPrefs.setServiceTimeDiff(t.serverTime - localTime);
        } else {
        ToastUtil.INSTANCE.show("找不到网络了\n“别紧张，试试看刷新页面”");
        }
        // These codes clear the stored user info and open LoginUI, unless LoginUI is already the
        // current activity, so a second login screen is not stacked.
        switch (t.errcode) {
            case 40001:
            case 40002:
            case 40003:
            case 40005:
            case 54500:
                UserPrefs.clearUserInfo(true);
                        if (!(App.ApiHolder.getInstance().getCurrentActivity() instanceof LoginUI)) {
                            LoginUI.launcher.start(App.ApiHolder.getInstance(), "", false);

                        }
                        ToastUtil.INSTANCE.show("请先登录");
                break;
            default:
                //出错提示
                if (t.errcode != 0 && t.errmsg != null && showTips) {
                    ToastUtil.INSTANCE.show(t.errmsg);
                }
                break;
        }

        if (showLoading) {
            baseNetView.dismissDialog();
        }

    }

    @Override
    public void onCompleted() {
        if (showLoading) {
            baseNetView.dismissDialog();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
        if (showLoading) {
            baseNetView.dismissDialog();
        }
    }

    @Override
    public void onNext(Response<T> tResponse) {
        handleResponse(tResponse);
    }
}
