package com.jaltavo.xiaotemai.ui.activity

import android.os.Bundle
import android.view.View
import com.jaltavo.xiaotemai.R
import com.jaltavo.xiaotemai.ToolbarActivity
import kotlinx.android.synthetic.main.activity_home.*

/**
 * 首页：底部 生钱 / 省钱 / 我的 三个标签
 */
class HomeUI : ToolbarActivity() {

    private val tabs: List<View> by lazy { listOf(tab_earn, tab_save, tab_mine) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        hideToolbar()
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
        selectTab(0)
    }

    fun selectTab(index: Int) {
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }
}
