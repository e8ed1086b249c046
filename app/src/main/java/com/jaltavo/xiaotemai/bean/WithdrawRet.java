/*
 * Holds one reply of withdrawal data: a time string, the usable balance as a double, a list of
 * withdrawal records and a total count. Each record implements MultiItemEntity, so the records can
 * feed BaseMultiItemQuickAdapter directly. Because getItemType is fixed at 1, every record uses
 * whatever layout the adapter registered for type 1.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class WithdrawRet {
    private String time;
    private double usableMoney;
    /**
     * records is whatever list was set, and is null until then; total is a separate count and need
     * not equal records.size().
     */
    private List<RecordsBean> records;
    private int total;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public String getTime() {
        return time;
    }

    public int getTotal() {
        return total;
    }

    public double getUsableMoney() {
        return usableMoney;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUsableMoney(double usableMoney) {
        this.usableMoney = usableMoney;
    }

    public static class RecordsBean implements MultiItemEntity {
        private int status;
        private String reason;
        /**
         * money is a String while usableMoney is a double, so convert it before doing arithmetic
         * across the two.
         */
        private String money;
        private long createTime;
        private long updateTime;

        @Override
        public int getItemType() {
            return 1;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getMoney() {
            return money;
        }

        public String getReason() {
            return reason;
        }

        public int getStatus() {
            return status;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}
