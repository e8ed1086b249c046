/*
 * Holds four strings for sharing a mini program: a web address, an app id, a page path and an
 * image address. Each is null until its setter runs, and toString prints all four in single quotes
 * for logging.
 */
package com.jaltavo.xiaotemai.bean;

public class MiniAppShare {
    /**
     * The fields start with capital letters, and the setters assign them without this., which
     * works only because each parameter differs in case, e.g. appId against AppId.
     */
    private String WebUrl;
    private String AppId;
    private String PageUrl;
    private String ImgUrl;

    public String getAppId() {
        return AppId;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getPageUrl() {
        return PageUrl;
    }

    public String getWebUrl() {
        return WebUrl;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public void setPageUrl(String pageUrl) {
        PageUrl = pageUrl;
    }

    public void setWebUrl(String webUrl) {
        WebUrl = webUrl;
    }

    @Override
    public String toString() {
        return "MiniAppShare{" +
                "WebUrl='" + WebUrl + '\'' +
                ", AppId='" + AppId + '\'' +
                ", PageUrl='" + PageUrl + '\'' +
                ", ImgUrl='" + ImgUrl + '\'' +
                '}';
    }
}
