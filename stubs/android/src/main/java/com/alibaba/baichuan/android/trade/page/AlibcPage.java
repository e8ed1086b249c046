// Stand-in for Alibaba Baichuan's page by address (not served).
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {
    public AlibcPage(String url) {
        super(url);
    }
}
