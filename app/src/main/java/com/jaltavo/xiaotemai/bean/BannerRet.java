/*
 * Holds one banner's img and appUrl strings with plain getters and setters. Both stay null until
 * set.
 */
package com.jaltavo.xiaotemai.bean;

public class BannerRet {
    private String img;
    private String appUrl;

    public String getAppUrl() {
        return appUrl;
    }

    public String getImg() {
        return img;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
