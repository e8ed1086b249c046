/*
 * Groups the row kinds of one multi-type list. HeaderData (type 0) carries strings for the top
 * section. Type (1), BottomItem (3) and EmptyItem (4) carry no data and exist only for their type
 * code. Code 2 is not used here; EmployeeRichRet.RecordsBean reports 2, so rows from both classes
 * can share one list without clashing.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class EmployeeData {
    public static class HeaderData implements MultiItemEntity {
        private String bgUrl;
        private String title;
        private String btn;
        private String notice_title;
        private String notice_desc;
        /**
         * friendCount and friendSave are strings, like the fields of the same name in
         * EmployeeRichRet, so values can be copied across without conversion.
         */
        private String friendCount;
        private String friendSave;

        @Override
        public int getItemType() {
            return 0;
        }

        public String getBgUrl() {
            return bgUrl;
        }

        public String getBtn() {
            return btn;
        }

        public String getFriendCount() {
            return friendCount;
        }

        public String getFriendSave() {
            return friendSave;
        }

        public String getNotice_desc() {
            return notice_desc;
        }

        public String getNotice_title() {
            return notice_title;
        }

        public String getTitle() {
            return title;
        }

        public void setBgUrl(String bgUrl) {
            this.bgUrl = bgUrl;
        }

        public void setBtn(String btn) {
            this.btn = btn;
        }

        public void setFriendCount(String friendCount) {
            this.friendCount = friendCount;
        }

        public void setFriendSave(String friendSave) {
            this.friendSave = friendSave;
        }

        public void setNotice_desc(String notice_desc) {
            this.notice_desc = notice_desc;
        }

        public void setNotice_title(String notice_title) {
            this.notice_title = notice_title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class Type implements MultiItemEntity {
        @Override
        public int getItemType() {
            return 1;
        }
    }

    public static class BottomItem implements MultiItemEntity {
        @Override
        public int getItemType() {
            return 3;
        }
    }

    /**
     * Carries nothing. Adding one gives the list a placeholder row of type 4.
     */
    public static class EmptyItem implements MultiItemEntity {
        @Override
        public int getItemType() {
            return 4;
        }
    }
}
