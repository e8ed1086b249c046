/*
 * Wraps a list of category records, each with categoryId, name and image strings. There is no
 * logic, and getRecords returns the stored list itself, or null if none was set.
 */
package com.jaltavo.xiaotemai.bean;

import java.util.List;

public class CategoryRet {
    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public static class RecordsBean {
        /**
         * Ids are strings here, so compare them with equals rather than ==.
         */
        private String categoryId;
        private String name;
        private String image;

        public String getCategoryId() {
            return categoryId;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
