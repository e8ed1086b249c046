/*
 * Holds one page of records with coupon fields, using the same paging counters as the order list:
 * total, size, current and pages. Each nested RecordsBean carries ids, a title, a description, a
 * price, start and end times, a state, a coupon type, a coupon state with its text, and a creating
 * user. Values are only stored; nothing checks that startTime comes before endTime or that records
 * fits the page size.
 */
package com.jaltavo.xiaotemai.bean;

import java.util.List;

public class RedBagListRet {
    private int total;
    private int size;
    private int current;
    private int pages;
    /**
     * records stays null until setRecords runs, so callers that loop over getRecords must handle
     * null as well as an empty list.
     */
    private List<RecordsBean> records;

    public int getCurrent() {
        return current;
    }

    public int getPages() {
        return pages;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * One entry in the page; being static, it needs no outer RedBagListRet instance to be built.
     */
    public static class RecordsBean {
        /**
         * endTime and startTime are longs with no unit given here, both zero when unset, so an
         * entry that never had them set reads as a window from zero to zero.
         */
        private long endTime;
        private String couponId;
        private String desc;
        /**
         * state and couponState are two separate ints that nothing here keeps in step, and
         * couponStateTxt is a third independent value that may not match couponState.
         */
        private int state;
        /**
         * id and couponId are distinct strings, both null until set.
         */
        private String id;
        private double price;
        private String title;
        private long startTime;
        private int couponType;
        private int couponState;
        private String couponStateTxt;
        private String crtUser;

        public String getCouponId() {
            return couponId;
        }

        public int getCouponState() {
            return couponState;
        }

        public String getCouponStateTxt() {
            return couponStateTxt;
        }

        public int getCouponType() {
            return couponType;
        }

        public String getCrtUser() {
            return crtUser;
        }

        public String getDesc() {
            return desc;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public double getPrice() {
            return price;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setCouponState(int couponState) {
            this.couponState = couponState;
        }

        public void setCouponStateTxt(String couponStateTxt) {
            this.couponStateTxt = couponStateTxt;
        }

        public void setCouponType(int couponType) {
            this.couponType = couponType;
        }

        public void setCrtUser(String crtUser) {
            this.crtUser = crtUser;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
