// Stand-in for Alibaba Baichuan's item detail page (not served).
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {
    public AlibcDetailPage(String itemId) {
        super("https://h5.m.taobao.com/awp/core/detail.htm?id=" + itemId);
    }
}
