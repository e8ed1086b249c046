/*
 * Groups two row kinds for one multi-type list. HeadData (type 0) holds four amounts as doubles
 * and three notice strings. EmptyItem (type 2) carries no data.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MDStoreData {
    public static class HeadData implements MultiItemEntity {
        /**
         * totalMoney is stored on its own. Nothing here sums shoppingMoney, platinumMoney and
         * goldMoney into it, so the three need not add up to it.
         */
        private double totalMoney;
        private double shoppingMoney;
        private double platinumMoney;
        private double goldMoney;
        /**
         * These fields keep underscores in their accessor names too, as in getSave_notice_title,
         * unlike the camel-case names beside them.
         */
        private String save_notice_title;
        private String save_notice_desc;
        private String save_desc;

        @Override
        public int getItemType() {
            return 0;
        }

        public double getGoldMoney() {
            return goldMoney;
        }

        public double getPlatinumMoney() {
            return platinumMoney;
        }

        public String getSave_desc() {
            return save_desc;
        }

        public String getSave_notice_desc() {
            return save_notice_desc;
        }

        public String getSave_notice_title() {
            return save_notice_title;
        }

        public double getShoppingMoney() {
            return shoppingMoney;
        }

        public double getTotalMoney() {
            return totalMoney;
        }

        public void setGoldMoney(double goldMoney) {
            this.goldMoney = goldMoney;
        }

        public void setPlatinumMoney(double platinumMoney) {
            this.platinumMoney = platinumMoney;
        }

        public void setSave_desc(String save_desc) {
            this.save_desc = save_desc;
        }

        public void setSave_notice_desc(String save_notice_desc) {
            this.save_notice_desc = save_notice_desc;
        }

        public void setSave_notice_title(String save_notice_title) {
            this.save_notice_title = save_notice_title;
        }

        public void setShoppingMoney(double shoppingMoney) {
            this.shoppingMoney = shoppingMoney;
        }

        public void setTotalMoney(double totalMoney) {
            this.totalMoney = totalMoney;
        }
    }

    public static class EmptyItem implements MultiItemEntity {
        @Override
        public int getItemType() {
            // Shares code 2 with the EmptyItem classes of MDGetData and MDWithDrawData.
            return 2;
        }
    }
}
