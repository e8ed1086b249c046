/*
 * Rx filter predicate that passes only the one lifecycle event it was built with, comparing by
 * reference identity (==).
 */
package com.jaltavo.xiaotemai.api;

import com.jaltavo.xiaotemai.bean.event.ActivityLifeCircleEvent;

import rx.functions.Func1;

final class EventMatcher<T, R> implements Func1<ActivityLifeCircleEvent,Boolean>{
    final ActivityLifeCircleEvent expected;
    EventMatcher(ActivityLifeCircleEvent expected){
        this.expected=expected;
    }
    @Override
    public Boolean call(ActivityLifeCircleEvent event){
        return matchesEvent(event);
    }
    public final boolean matchesEvent(ActivityLifeCircleEvent event) {
        return event == expected;
    }
}
