/*
 * Runs an Rx request Observable of Response values. It binds the request to the host's lifecycle,
 * moves the work onto the io scheduler, and delivers results to a ResponseObserver on the Android
 * main thread. The lifecycle binding is built from EventMatcher and UntilEventTransformer. When
 * the host's lifecycle Observable emits DESTROY, the request is cut off.
 */
package com.jaltavo.xiaotemai.api;

import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.event.ActivityLifeCircleEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 执行网络请求：绑定生命周期、切换线程并订阅
 */
public final class RequestExecutor {
    public static final RequestExecutor INSTANCE = new RequestExecutor();

    private RequestExecutor() {
    }


    /**
     * 封装服务请求
     * @param o 被观察者
     * @param b ResponseObserver
     * @param delay 延时
     */
    public final <T> void execute(final Observable<Response<T>> o, ResponseObserver<T> b, long delay) {
               // The lifecycle binding comes first, so takeUntil wraps the raw request and
               // unsubscribes from it on DESTROY. The delay then holds each result for the given
               // milliseconds before observeOn hands it to the main thread.
               o.compose(RequestExecutor.INSTANCE.bindUntilEvent(ActivityLifeCircleEvent.DESTROY,b.getBaseNetView().lifecycleObservable()))
                .subscribeOn(Schedulers.io())
                .delay(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b);
    }

    public static void execute(Observable o, ResponseObserver b) {
        // Convenience form with raw types and no delay (0 ms).
        INSTANCE.execute(o, b, 0L);
    }

    //生命周期方法监控
    private <T> Observable.Transformer<T, T> bindUntilEvent(ActivityLifeCircleEvent event, Observable<ActivityLifeCircleEvent> lifecycle) {
        // The lifecycle stream is narrowed to the one event, so takeUntil only ends the request
        // when that event fires.
        Observable<ActivityLifeCircleEvent> compareLifecycleObservable = lifecycle.filter(new EventMatcher(event));
        return new UntilEventTransformer<>(compareLifecycleObservable);
    }
}
