/*
 * Carries one page of records and an int total. Each record reports item type 1 for a multi-type
 * list. There is no logic beyond getters and setters.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class DepositRet {
    private List<RecordsBean> records;
    private int total;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class RecordsBean implements MultiItemEntity {
        /**
         * type is a data field of the record and is separate from getItemType, which returns 1
         * whatever type holds.
         */
        private int type;
        private String money;
        private String title;
        /**
         * createTime is a long while endTime is a String, so the two arrive in different forms and
         * need different formatting.
         */
        private long createTime;
        private String endTime;

        @Override
        public int getItemType() {
            return 1;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getMoney() {
            return money;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
