/*
 * Carries one page of BargainDetailRet records and an int total. records stays null and total
 * reads 0 until set.
 */
package com.jaltavo.xiaotemai.bean;

import java.util.List;

public class MyBargainGoodsRet {
    private List<BargainDetailRet> records;
    private int total;

    public List<BargainDetailRet> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public void setRecords(List<BargainDetailRet> records) {
        this.records = records;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
