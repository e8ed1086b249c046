/*
 * Formats money strings with BigDecimal and sets signed, coloured amounts on TextViews.
 * toPlainString matters after stripTrailingZeros, because "10.00" strips to 1E+1, which
 * toPlainString prints as "10".
 */
package com.jaltavo.xiaotemai.util

import android.widget.TextView
import com.jaltavo.xiaotemai.R
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 金额的显示格式
 */
object PriceFormatter {

    /** 保留至多两位小数，去掉末尾的 0（"12.50" → "12.5"，"3.00" → "3"） */
    fun format(price: String): String =
            BigDecimal(price).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    /** 固定两位小数（"12.5" → "12.50"） */
    fun formatMoney(money: String): String =
            BigDecimal(money).setScale(2, RoundingMode.HALF_UP).toPlainString()

    /** 以万为单位的数，保留一位小数（"1.25" → "1.3"） */
    fun formatTenThousand(number: String): String =
            BigDecimal(number).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    /** 明细金额：收入类（单数类型）红色带 "+"，支出类带 "-"；showUnit 时加 "元" */
    fun setPriceText(type: Int, money: String?, tv: TextView, showUnit: Boolean = true) {
        // Odd types count as income. In Kotlin a negative odd type leaves remainder -1, as in -3 %
        // 2 = -1, so such a type is shown as an expense.
        val income = type % 2 == 1
        tv.setTextColor(tv.resources.getColor(if (income) R.color.red_ff5944 else R.color.txt_333))
        tv.text = (if (income) "+" else "-") + (money ?: "0") + if (showUnit) "元" else ""
    }
}
