/*
 * Groups two rows for one multi-type list. HeadData (type 0) holds one double amount that reads
 * 0.0 until set. EmptyItem (type 2) carries no data.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MDWithDrawData {
    public static class HeadData implements MultiItemEntity {
        private double money;

        @Override
        public int getItemType() {
            return 0;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }
    }

    public static class EmptyItem implements MultiItemEntity {
        @Override
        public int getItemType() {
            return 2;
        }
    }
}
