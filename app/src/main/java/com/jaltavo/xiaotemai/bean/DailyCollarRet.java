/*
 * Carries one page of ranking rows plus an int total. Each row reports item type 2, so a
 * multi-type list adapter can give it its own layout. There is no logic beyond getters and
 * setters.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class DailyCollarRet {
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
         * rank is a primitive int, so an unset rank reads as 0 rather than null.
         */
        private int rank;
        private String shareDay;
        private String headImg;
        private String nickname;
        /**
         * shareCount, money and profit are kept as text. Sorting or summing them needs parsing
         * first, since as strings "10" sorts before "9".
         */
        private String shareCount;
        private String money;
        private String profit;

        @Override
        public int getItemType() {
            // This is a fixed type code. It must differ from the codes of any other entity mixed
            // into the same list.
            return 2;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getMoney() {
            return money;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfit() {
            return profit;
        }

        public int getRank() {
            return rank;
        }

        public String getShareCount() {
            return shareCount;
        }

        public String getShareDay() {
            return shareDay;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setProfit(String profit) {
            this.profit = profit;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setShareCount(String shareCount) {
            this.shareCount = shareCount;
        }

        public void setShareDay(String shareDay) {
            this.shareDay = shareDay;
        }
    }
}
