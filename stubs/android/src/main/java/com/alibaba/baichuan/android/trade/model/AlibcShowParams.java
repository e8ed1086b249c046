// Stand-in for Alibaba Baichuan's show parameters (not served).
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    private OpenType openType;
    private boolean needPush;

    public AlibcShowParams(OpenType openType, boolean needPush) {
        this.openType = openType;
        this.needPush = needPush;
    }

    public void setOpenType(OpenType openType) {
        this.openType = openType;
    }
}
