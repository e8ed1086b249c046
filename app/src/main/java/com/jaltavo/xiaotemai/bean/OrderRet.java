/*
 * Holds one order's full details: ids, store name, amounts, creation time, status codes, rebate
 * state and the list of goods in it. GoodsesBean, a static nested class, keeps each item's id,
 * image and title. Values are only stored and returned; no method derives one from another.
 */
package com.jaltavo.xiaotemai.bean;

import java.util.List;

public class OrderRet {

    private double rebatePrice;
    private String orderId;
    private double price;
    private String storeName;
    private String orderNum;
    private long createTime;
    private double saveMoney;
    private int status;
    private int orderType;
    /**
     * lastStatus and status are separate ints, both zero until set, so a reading of 0 cannot by
     * itself show whether either was set.
     */
    private int lastStatus;//最终状态
    /**
     * As in the order list record, an unset rebate state reads -1 instead of 0.
     */
    private int rebateState = -1;// 返利状态
    /**
     * goodses is null until setGoodses runs; the getter returns the same list the setter was
     * given, so changes through either reference show in both.
     */
    private List<GoodsesBean> goodses;

    public long getCreateTime() {
        return createTime;
    }

    public List<GoodsesBean> getGoodses() {
        return goodses;
    }

    public int getLastStatus() {
        return lastStatus;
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

    public String getStoreName() {
        return storeName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGoodses(List<GoodsesBean> goodses) {
        this.goodses = goodses;
    }

    public void setLastStatus(int lastStatus) {
        this.lastStatus = lastStatus;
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

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public static class GoodsesBean {
        /**
         * goodsId is typed Object, so callers get no compile-time type and must check the runtime
         * type before any cast.
         */
        private Object goodsId;
        private String goodsImg;
        private String goodsTitle;

        public Object getGoodsId() {
            return goodsId;
        }

        public String getGoodsImg() {
            return goodsImg;
        }

        public String getGoodsTitle() {
            return goodsTitle;
        }

        public void setGoodsId(Object goodsId) {
            this.goodsId = goodsId;
        }

        public void setGoodsImg(String goodsImg) {
            this.goodsImg = goodsImg;
        }

        public void setGoodsTitle(String goodsTitle) {
            this.goodsTitle = goodsTitle;
        }
    }
}
