/*
 * Bundles several settings groups into one holder. It has top-level strings and an int, plus five
 * nested beans: document text, a stop notice, version codes, three taoke keys, and a start screen
 * image with its timing. Every nested bean is null until set, so a caller must check it before
 * reading its fields. There is no logic beyond getters and setters.
 */
package com.jaltavo.xiaotemai.bean;

public class StartRet {
    private DocumentBean document;
    private String deviceId;
    private StopServerBean stopServer;
    private String iosVertifyVerCode;
    /**
     * iosVertify is an int that reads 0 when unset. It is held beside iosVertifyVerCode, which is
     * a string.
     */
    private int iosVertify;
    /**
     * wxAppid and deviceId are plain strings that the setters and getters pass through unchanged.
     */
    private String wxAppid;
    private UpdateBean update;
    private TaokeBean taoke;
    private AppScreenBean appScreen;
    /**
     * searchMode is free text, and nothing here restricts its values.
     */
    private String searchMode;

    public AppScreenBean getAppScreen() {
        return appScreen;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DocumentBean getDocument() {
        return document;
    }

    public int getIosVertify() {
        return iosVertify;
    }

    public String getIosVertifyVerCode() {
        return iosVertifyVerCode;
    }

    public String getSearchMode() {
        return searchMode;
    }

    public StopServerBean getStopServer() {
        return stopServer;
    }

    public TaokeBean getTaoke() {
        return taoke;
    }

    public UpdateBean getUpdate() {
        return update;
    }

    public String getWxAppid() {
        return wxAppid;
    }

    public void setAppScreen(AppScreenBean appScreen) {
        this.appScreen = appScreen;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDocument(DocumentBean document) {
        this.document = document;
    }

    public void setIosVertify(int iosVertify) {
        this.iosVertify = iosVertify;
    }

    public void setIosVertifyVerCode(String iosVertifyVerCode) {
        this.iosVertifyVerCode = iosVertifyVerCode;
    }

    public void setSearchMode(String searchMode) {
        this.searchMode = searchMode;
    }

    public void setStopServer(StopServerBean stopServer) {
        this.stopServer = stopServer;
    }

    public void setTaoke(TaokeBean taoke) {
        this.taoke = taoke;
    }

    public void setUpdate(UpdateBean update) {
        this.update = update;
    }

    public void setWxAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }

    public static class DocumentBean {
        private String newUserRedpackTxt;

        public String getNewUserRedpackTxt() {
            return newUserRedpackTxt;
        }

        public void setNewUserRedpackTxt(String newUserRedpackTxt) {
            this.newUserRedpackTxt = newUserRedpackTxt;
        }
    }

    /**
     * When this bean exists but code was never set, getCode returns 0, which looks the same as an
     * explicit 0.
     */
    public static class StopServerBean {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class UpdateBean {
        /**
         * Both codes are strings, and compareTo orders them by characters, so "10" sorts before
         * "9". A numeric comparison needs parsing first.
         */
        private String verCode;
        private String lowVerCode;

        public String getLowVerCode() {
            return lowVerCode;
        }

        public String getVerCode() {
            return verCode;
        }

        public void setLowVerCode(String lowVerCode) {
            this.lowVerCode = lowVerCode;
        }

        public void setVerCode(String verCode) {
            this.verCode = verCode;
        }
    }

    /**
     * Three keys kept as strings with no checks. Each stays null until set.
     */
    public static class TaokeBean {
        private String pid;
        private String appKey;
        private String adzoneId;

        public String getAdzoneId() {
            return adzoneId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getPid() {
            return pid;
        }

        public void setAdzoneId(String adzoneId) {
            this.adzoneId = adzoneId;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }
    }

    public static class AppScreenBean {
        private String imgUrl;
        private String clickUrl;
        /**
         * startTime and endTime are strings while durationTime is a long. Nothing here parses the
         * times or checks whether the window is current.
         */
        private String startTime;
        private String endTime;
        private long durationTime;

        public String getClickUrl() {
            return clickUrl;
        }

        public long getDurationTime() {
            return durationTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public void setDurationTime(long durationTime) {
            this.durationTime = durationTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }
}
