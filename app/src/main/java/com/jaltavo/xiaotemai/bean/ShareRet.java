/*
 * Holds the same two values as ShareGoodsRet plus a money string; all three have explicit
 * defaults, so money is empty rather than null until set.
 */
package com.jaltavo.xiaotemai.bean;

public class ShareRet {
    private boolean sameGroup = false;
    private int shareNum = 0;
    /**
     * money is a String, not a number, so callers must parse it before doing any arithmetic on it.
     */
    private String money = "";

    public String getMoney() {
        return money;
    }

    public int getShareNum() {
        return shareNum;
    }

    public boolean isSameGroup() {
        return sameGroup;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setSameGroup(boolean sameGroup) {
        this.sameGroup = sameGroup;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }
}
