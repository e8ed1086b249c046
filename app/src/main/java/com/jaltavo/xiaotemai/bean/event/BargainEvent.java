/*
 * Carries one BargainDetailRet as an event payload; getData returns null until setData has been
 * called.
 */
package com.jaltavo.xiaotemai.bean.event;

import com.jaltavo.xiaotemai.bean.BargainDetailRet;

public class BargainEvent {
    private BargainDetailRet data;

    public BargainDetailRet getData() {
        return data;
    }

    public void setData(BargainDetailRet data) {
        this.data = data;
    }
}
