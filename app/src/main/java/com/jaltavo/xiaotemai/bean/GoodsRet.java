/*
 * Carries one page of goods records and an int total, and each record reports item type 4 for a
 * multi-type list. Prices and savings are kept as strings, while goodsStore, sale and platformType
 * are ints. Absent values therefore default differently: null for the strings, 0 for the ints.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class GoodsRet {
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
         * goodsId and numIid are two separate identifiers held side by side. Nothing here links
         * them or derives one from the other.
         */
        private String goodsId;
        private String numIid;
        private String title;
        private String image;
        private int platformType;
        private int goodsStore;
        /**
         * couponPrice, defaultPrice, costPrice and saveMoney are text. Nothing here computes
         * saveMoney from the other prices, and comparing them as strings is lexical, so "100"
         * sorts before "99".
         */
        private String couponPrice;
        private String defaultPrice;
        private String costPrice;
        private int sale;
        private String saveMoney;

        @Override
        public int getItemType() {
            // Code 4 also belongs to EmployeeData.EmptyItem, so the two must not be mixed in one
            // list that picks layouts by type.
            return 4;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getCouponPrice() {
            return couponPrice;
        }

        public String getDefaultPrice() {
            return defaultPrice;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public int getGoodsStore() {
            return goodsStore;
        }

        public String getImage() {
            return image;
        }

        public String getNumIid() {
            return numIid;
        }

        public int getPlatformType() {
            return platformType;
        }

        public int getSale() {
            return sale;
        }

        public String getSaveMoney() {
            return saveMoney;
        }

        public String getTitle() {
            return title;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public void setCouponPrice(String couponPrice) {
            this.couponPrice = couponPrice;
        }

        public void setDefaultPrice(String defaultPrice) {
            this.defaultPrice = defaultPrice;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public void setGoodsStore(int goodsStore) {
            this.goodsStore = goodsStore;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setNumIid(String numIid) {
            this.numIid = numIid;
        }

        public void setPlatformType(int platformType) {
            this.platformType = platformType;
        }

        public void setSale(int sale) {
            this.sale = sale;
        }

        public void setSaveMoney(String saveMoney) {
            this.saveMoney = saveMoney;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
