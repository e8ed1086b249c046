package com.jaltavo.xiaotemai.bean;

import java.util.List;

/**
 * One page of messages. total, size, current and pages describe the paging, and records holds the
 * entries for this page.
 */
public class MsgRet {
    private int total;
    private int size;
    private int current;
    private int pages;
    private List<RecordsBean> records;

    public int getCurrent() {
        return current;
    }

    public int getPages() {
        return pages;
    }

    /**
     * Null until setRecords is called, so check it before iterating.
     */
    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * One message entry. isRead is an int rather than a boolean, and reads 0 when it was never
     * set.
     */
    public static class RecordsBean {
        private int isRead;
        private String jumpProtocol;
        private String logoImgUrl;
        private String msgCodeType;
        private String msgCodeTypeName;
        private String msgConfigCode;
        private String msgContent;
        /**
         * msgTime is a long and reads 0 when unset. msgTimeFormat is stored separately and is not
         * derived from msgTime here.
         */
        private long msgTime;
        private String msgTimeFormat;
        private String userId;

        public int getIsRead() {
            return isRead;
        }

        public String getJumpProtocol() {
            return jumpProtocol;
        }

        public String getLogoImgUrl() {
            return logoImgUrl;
        }

        public String getMsgCodeType() {
            return msgCodeType;
        }

        public String getMsgCodeTypeName() {
            return msgCodeTypeName;
        }

        public String getMsgConfigCode() {
            return msgConfigCode;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public long getMsgTime() {
            return msgTime;
        }

        public String getMsgTimeFormat() {
            return msgTimeFormat;
        }

        public String getUserId() {
            return userId;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public void setJumpProtocol(String jumpProtocol) {
            this.jumpProtocol = jumpProtocol;
        }

        public void setLogoImgUrl(String logoImgUrl) {
            this.logoImgUrl = logoImgUrl;
        }

        public void setMsgCodeType(String msgCodeType) {
            this.msgCodeType = msgCodeType;
        }

        public void setMsgCodeTypeName(String msgCodeTypeName) {
            this.msgCodeTypeName = msgCodeTypeName;
        }

        public void setMsgConfigCode(String msgConfigCode) {
            this.msgConfigCode = msgConfigCode;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public void setMsgTime(long msgTime) {
            this.msgTime = msgTime;
        }

        public void setMsgTimeFormat(String msgTimeFormat) {
            this.msgTimeFormat = msgTimeFormat;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
