/*
 * Lists six activity lifecycle stages, in lifecycle order, as event values.
 */
package com.jaltavo.xiaotemai.bean.event;

public enum ActivityLifeCircleEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
