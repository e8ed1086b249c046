/*
 * Groups two row kinds for one multi-type list. HeadData (type 0) holds money, hint, and dialog
 * title and content strings. EmptyItem (type 2) carries no data, and code 1 is not defined here.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MDGetData {
    public static class HeadData implements MultiItemEntity {
        /**
         * money is text here, unlike the double money of MDWithDrawData.HeadData.
         */
        private String money;
        private String hint;
        private String dialogTitle;
        private String dialogContent;

        @Override
        public int getItemType() {
            return 0;
        }

        public String getDialogContent() {
            return dialogContent;
        }

        public String getDialogTitle() {
            return dialogTitle;
        }

        public String getHint() {
            return hint;
        }

        public String getMoney() {
            return money;
        }

        public void setDialogContent(String dialogContent) {
            this.dialogContent = dialogContent;
        }

        public void setDialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public void setMoney(String money) {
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
