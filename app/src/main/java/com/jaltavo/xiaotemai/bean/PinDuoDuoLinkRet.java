/*
 * Stores eight string forms of a link and its details: a long and short phone link, a long and
 * short H5 link, mini-program info, a long and short web-view link, and goods details. All are
 * null until set, and nothing here chooses one over another or checks them against each other.
 */
package com.jaltavo.xiaotemai.bean;

public class PinDuoDuoLinkRet {
    private String mobileUrl;//手机专用启动url
    private String mobileShortUrl;//手机专用启动短链接
    private String url;//H5url
    private String shortUrl;//H5短链接
    /**
     * weAppInfo and goodsDetail are kept as plain strings; this class does not parse them.
     */
    private String weAppInfo;
    /**
     * The web-view pair repeats the long and short pattern of the phone and H5 pairs, with nothing
     * here tying a long link to its short form.
     */
    private String weAppWebViewUrl;
    private String weAppWebViewShortUrl;
    private String goodsDetail;//商品详情

    public String getGoodsDetail() {
        return goodsDetail;
    }

    public String getMobileShortUrl() {
        return mobileShortUrl;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getWeAppInfo() {
        return weAppInfo;
    }

    public String getWeAppWebViewShortUrl() {
        return weAppWebViewShortUrl;
    }

    public String getWeAppWebViewUrl() {
        return weAppWebViewUrl;
    }

    public void setGoodsDetail(String goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    public void setMobileShortUrl(String mobileShortUrl) {
        this.mobileShortUrl = mobileShortUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWeAppInfo(String weAppInfo) {
        this.weAppInfo = weAppInfo;
    }

    public void setWeAppWebViewShortUrl(String weAppWebViewShortUrl) {
        this.weAppWebViewShortUrl = weAppWebViewShortUrl;
    }

    public void setWeAppWebViewUrl(String weAppWebViewUrl) {
        this.weAppWebViewUrl = weAppWebViewUrl;
    }
}
