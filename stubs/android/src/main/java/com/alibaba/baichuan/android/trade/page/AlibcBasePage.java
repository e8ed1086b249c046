// Stand-in for Alibaba Baichuan's Taobao page (not served): the page's web address.
package com.alibaba.baichuan.android.trade.page;

public class AlibcBasePage {
    private final String url;

    AlibcBasePage(String url) {
        this.url = url;
    }

    public String genOpenUrl() {
        return url;
    }
}
