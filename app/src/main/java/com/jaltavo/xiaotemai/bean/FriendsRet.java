/*
 * Carries one page of friend records and an int total. Unlike the record types of DailyCollarRet,
 * DepositRet, EmployeeRichRet and GoodsRet, these rows do not implement MultiItemEntity and carry
 * no item type code.
 */
package com.jaltavo.xiaotemai.bean;

import java.util.List;

public class FriendsRet {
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

    public static class RecordsBean {
        private String nickname;
        private String headImg;
        /**
         * oneInviterMoney and twoInviterMoney are separate text amounts. Nothing here combines
         * them, and adding them needs parsing first.
         */
        private String oneInviterMoney;
        private String twoInviterMoney;

        public String getHeadImg() {
            return headImg;
        }

        public String getNickname() {
            return nickname;
        }

        public String getOneInviterMoney() {
            return oneInviterMoney;
        }

        public String getTwoInviterMoney() {
            return twoInviterMoney;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOneInviterMoney(String oneInviterMoney) {
            this.oneInviterMoney = oneInviterMoney;
        }

        public void setTwoInviterMoney(String twoInviterMoney) {
            this.twoInviterMoney = twoInviterMoney;
        }
    }
}
