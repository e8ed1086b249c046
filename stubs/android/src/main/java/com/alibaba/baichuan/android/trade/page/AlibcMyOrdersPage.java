// Stand-in for Alibaba Baichuan's orders page (not served); the app opens only tab 0, all orders.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    public AlibcMyOrdersPage(int status, boolean allOrders) {
        super("https://h5.m.taobao.com/mlapp/olist.html?tabCode=all");
    }
}
