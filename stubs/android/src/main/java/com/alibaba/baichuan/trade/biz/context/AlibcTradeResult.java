// Stand-in for Alibaba Baichuan's trade result (not served).
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
