/*
 * Rx transformer that mirrors the source stream until the given Observable emits, then stops it.
 */
package com.jaltavo.xiaotemai.api;

import rx.Observable;

final class UntilEventTransformer<T, R> implements Observable.Transformer<T,T> {
    final Observable observable;
    UntilEventTransformer(Observable observable){
        this.observable=observable;
    }
    @Override
    public final Observable<T> call(Observable<T> source) {
        return source.takeUntil(observable);
    }
}
