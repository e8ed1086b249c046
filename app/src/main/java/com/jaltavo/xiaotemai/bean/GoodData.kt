package com.jaltavo.xiaotemai.bean

/**
 * 淘宝购物车/订单页里的一件商品，由 android_taobao.js 通过 xiaotemai.onClickCb 传来
 */
data class GoodData(val href: String, val title: String, val img: String)
