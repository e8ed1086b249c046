/*
 * Holds one page of an order list: the paging counters total, size, current and pages, plus the
 * records on that page. Each record, a nested RecordsBean, keeps one order's ids, amounts, type,
 * status, creation time and rebate state. The class only stores values; nothing checks that the
 * record count matches size or that current stays within pages.
 */
package com.jaltavo.xiaotemai.bean;

import java.util.List;

public class OrderListRet {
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
     * One order row in the page; being a static nested class, it can be built without an
     * OrderListRet instance.
     */
    public static class RecordsBean {
        private String orderId;
        private String orderNum;
        /**
         * price, rebatePrice and saveMoney are separate doubles, and none is computed from another
         * in this class.
         */
        private double price;
        private int orderType;
        private double rebatePrice;
        private String imgUrl;
        private String title;
        private int status;
        /**
         * createTime is a long with no unit stated here; it reads zero when never set.
         */
        private long createTime;
        private double saveMoney;
        /**
         * rebateState starts at -1 rather than Java's default 0, so a record whose rebate state
         * was never set can be told apart from one set to 0.
         */
        private int rebateState = -1;// 返利状态

        public long getCreateTime() {
            return createTime;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public int getOrderType() {
            return orderType;
        }

        public double getPrice() {
            return price;
        }

        public double getRebatePrice() {
            return rebatePrice;
        }

        public int getRebateState() {
            return rebateState;
        }

        public double getSaveMoney() {
            return saveMoney;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setRebatePrice(double rebatePrice) {
            this.rebatePrice = rebatePrice;
        }

        public void setRebateState(int rebateState) {
            this.rebateState = rebateState;
        }

        public void setSaveMoney(double saveMoney) {
            this.saveMoney = saveMoney;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
