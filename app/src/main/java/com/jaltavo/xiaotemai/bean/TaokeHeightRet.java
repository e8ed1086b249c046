/*
 * Holds one coupon_click_url string behind a plain getter and setter pair.
 */
package com.jaltavo.xiaotemai.bean;

public class TaokeHeightRet {
    private String coupon_click_url;

    public String getCoupon_click_url() {
        return coupon_click_url;
    }

    public void setCoupon_click_url(String coupon_click_url) {
        this.coupon_click_url = coupon_click_url;
    }
}
