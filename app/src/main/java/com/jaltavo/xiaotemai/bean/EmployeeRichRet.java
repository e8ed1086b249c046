/*
 * Carries a page of ranked rows together with page-wide summary strings (friendCount, friendSave,
 * timeScope) and an int total. Each row reports item type 2, the one code EmployeeData leaves
 * free, so the rows can share a list with EmployeeData.HeaderData and Type.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class EmployeeRichRet {
    private String friendCount;
    private String friendSave;
    private String timeScope;
    private List<RecordsBean> records;
    /**
     * total is an int that reads 0 by default, while records stays null until set, so an unset
     * list must be checked before iterating.
     */
    private int total;

    public String getFriendCount() {
        return friendCount;
    }

    public String getFriendSave() {
        return friendSave;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }

    public String getTimeScope() {
        return timeScope;
    }

    public int getTotal() {
        return total;
    }

    public void setFriendCount(String friendCount) {
        this.friendCount = friendCount;
    }

    public void setFriendSave(String friendSave) {
        this.friendSave = friendSave;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public void setTimeScope(String timeScope) {
        this.timeScope = timeScope;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class RecordsBean implements MultiItemEntity {
        private String headImg;
        private String nickname;
        /**
         * totalMoney and totalProfit are text, so any sum or comparison needs parsing first. rank
         * is an int that reads 0 when unset.
         */
        private String totalMoney;
        private String totalProfit;
        private int rank;

        @Override
        public int getItemType() {
            // Must stay distinct from codes 0, 1, 3 and 4 used by EmployeeData.
            return 2;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getNickname() {
            return nickname;
        }

        public int getRank() {
            return rank;
        }

        public String getTotalMoney() {
            return totalMoney;
        }

        public String getTotalProfit() {
            return totalProfit;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setTotalMoney(String totalMoney) {
            this.totalMoney = totalMoney;
        }

        public void setTotalProfit(String totalProfit) {
            this.totalProfit = totalProfit;
        }
    }
}
