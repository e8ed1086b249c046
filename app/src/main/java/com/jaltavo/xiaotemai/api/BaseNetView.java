/*
 * Contract that network callbacks use to show and hide a loading dialog and to observe the host
 * activity's lifecycle events.
 */
package com.jaltavo.xiaotemai.api;

import com.jaltavo.xiaotemai.bean.event.ActivityLifeCircleEvent;

import rx.Observable;

/**
 * 此基类提供【dialog等待】、【activity生命周期管理】等相应业务逻辑
 */

public interface BaseNetView
{
    /**
     * @param msgCanNull dialog提示信息可以为空
     */
    void showDialog(String msgCanNull);

    void dismissDialog();

    /**
     * activity生命周期事件管理
     */
    Observable<ActivityLifeCircleEvent> lifecycleObservable();
}
