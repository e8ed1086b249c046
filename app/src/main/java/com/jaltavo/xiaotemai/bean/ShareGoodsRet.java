/*
 * Holds a sameGroup flag and a share count, which read false and zero until set.
 */
package com.jaltavo.xiaotemai.bean;

public class ShareGoodsRet {
    private boolean sameGroup;
    private int shareNum;

    public int getShareNum() {
        return shareNum;
    }

    public boolean isSameGroup() {
        return sameGroup;
    }

    public void setSameGroup(boolean sameGroup) {
        this.sameGroup = sameGroup;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }
}
