// Stand-in for Alibaba Baichuan's open type (not served): the Taobao app or a web page.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native, H5
}
