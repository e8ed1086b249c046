/*
 * Carries a single int return code as an immutable event, set once in the constructor.
 */
package com.jaltavo.xiaotemai.bean.event;

public class WeixinReturnEvent {
    private final int returnCode;

    public WeixinReturnEvent(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
