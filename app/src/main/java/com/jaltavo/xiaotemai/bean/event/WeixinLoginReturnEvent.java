/*
 * Wraps a WeChat SendAuth response so it can travel as an event; the response is fixed at
 * construction and returned unchanged.
 */
package com.jaltavo.xiaotemai.bean.event;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WeixinLoginReturnEvent {
    private final SendAuth.Resp resp;

    public WeixinLoginReturnEvent(SendAuth.Resp resp) {
        this.resp = resp;
    }

    public SendAuth.Resp getResp() {
        return resp;
    }
}
