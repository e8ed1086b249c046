/*
 * Holds one page of profit records, a record count and an accumulated amount, as settable fields
 * with plain getters for whatever code fills and reads it. Each nested record reports the same
 * list item type, so a multi-type adapter from the BaseRecyclerViewAdapterHelper library shows
 * every record with one layout.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ProfitRet {
    private int total;
    /**
     * Kept as a double, while each record's money below is a String, so summing records needs
     * parsing first.
     */
    private double cumulationMoney;
    /**
     * Null until set; getRecords hands back this same list, so changes made through it show up
     * here.
     */
    private List<RecordsBean> records;

    public double getCumulationMoney() {
        return cumulationMoney;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public void setCumulationMoney(double cumulationMoney) {
        this.cumulationMoney = cumulationMoney;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * One profit entry. Implementing MultiItemEntity lets it go straight into a multi-type list
     * adapter.
     */
    public static class RecordsBean implements MultiItemEntity {
        private String id;
        private String userId;
        private int type;
        /**
         * Amount text as received, not a number; parse it before doing arithmetic.
         */
        private String money;
        private String orderId;
        private String friendId;
        private String title;
        private long createTime;

        public long getCreateTime() {
            return createTime;
        }

        public String getFriendId() {
            return friendId;
        }

        public String getId() {
            return id;
        }

        /**
         * Always 1, whatever the type field holds, so the adapter needs a layout registered for
         * type 1.
         */
        @Override
        public int getItemType() {
            return 1;
        }

        public String getMoney() {
            return money;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setFriendId(String friendId) {
            this.friendId = friendId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
