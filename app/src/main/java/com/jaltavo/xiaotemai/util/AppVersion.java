/*
 * Asks the server for the latest and lowest versions and compares them with the installed version
 * name. When a newer version exists it shows an update dialog whose button opens the store page
 * for this package. Every path ends in the optional listener's onCompleted: an error, no update,
 * or a closed dialog. The version last shown is kept in a static field for hasShown.
 */
package com.jaltavo.xiaotemai.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.StartRet;
import com.qbaobei.common.util.ToastUtil;

/**
 * 版本更新：向服务器查最新版本，比当前版本新时弹框提示去更新；低于最低版本时只能更新
 */
public class AppVersion {
    private final Activity activity;
    /**
     * This is the view passed to ResponseObserver, while activity supplies the version name, the
     * dialog and the store intent.
     */
    private final ToolbarActivity netView;
    /** 本次运行里弹过更新框的版本 */
    private static String shownVersion;

    public interface PopupAdListener {
        void onCompleted();
    }

    public AppVersion(Activity activity, ToolbarActivity netView) {
        this.activity = activity;
        this.netView = netView;
    }

    /**
     * @param showLoading 是否显示加载框
     * @param showLatest  已是最新版本时是否提示（设置页手动检查）
     * @param listener    检查完、没有或关掉更新框后的回调，可为空
     */
    public void checkFirstLunchUpdate(boolean showLoading, final boolean showLatest, final PopupAdListener listener) {
        RequestExecutor.execute(App.ApiHolder.getApiService().checkVersion(), new ResponseObserver<StartRet.UpdateBean>(netView, showLoading, showLatest) {
            @Override
            public void handleResponse(Response<StartRet.UpdateBean> response) {
                super.handleResponse(response);
                String current = App.ApiHolder.getInstance().getVersionName(activity);
                // A non-zero errcode, a missing body or a server version that is not newer ends
                // the check without a dialog. Server "1.3.0" against installed "1.3" compares as
                // 0, so no dialog appears.
                if (response.errcode != 0 || response.data == null || compare(response.data.getVerCode(), current) <= 0) {
                    // The 已是最新版本 toast appears only for a successful reply when showLatest is set,
                    // never for errors.
                    if (response.errcode == 0 && showLatest) {
                        ToastUtil.INSTANCE.show("已是最新版本");
                    }
                    completed(listener);
                    return;
                }
                final DialogFactory.CustomDialog dialog = DialogFactory.INSTANCE.createUpdateAppDialog(activity, "发现新版本",
                        "最新版本：" + response.data.getVerCode(), "立即更新", true);
                // With lowVerCode "1.2.0" and installed "1.1.9", compare returns 2-1 = 1, so the
                // negative button is hidden and only the update button remains.
                if (compare(response.data.getLowVerCode(), current) > 0) {
                    dialog.getNegativeButton().setVisibility(View.GONE);
                }
                dialog.setPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                });
                // The listener fires on dismiss rather than on a button tap, so it runs however
                // the dialog goes away.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        completed(listener);
                    }
                });
                // This is recorded just before show, so hasShown for this version stays true until
                // the process ends.
                shownVersion = response.data.getVerCode();
                dialog.show();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A network failure also calls onCompleted, so whatever waits on the listener goes
                // on even after a failed check.
                completed(listener);
            }
        });
    }

    /** 这个版本的更新框是否已经弹过 */
    public static boolean hasShown(String version) {
        return version != null && version.equals(shownVersion);
    }

    private static void completed(PopupAdListener listener) {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    /** 比较 1.3.0 这样的版本号，空的算最小 */
    private static int compare(String a, String b) {
        String[] x = StringUtil.nullToEmpty(a).split("\\.");
        String[] y = StringUtil.nullToEmpty(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Parts are compared by position, with a missing part counting as 0. The raw
            // difference is returned, so callers test only its sign; "2.0" against "1.9.9" returns
            // 2-1 = 1.
            int diff = (i < x.length ? StringUtil.parseIntOrZero(x[i]) : 0) - (i < y.length ? StringUtil.parseIntOrZero(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
