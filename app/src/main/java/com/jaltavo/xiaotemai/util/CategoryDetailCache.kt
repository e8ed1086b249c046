/*
 * A process-wide list of snapshots of category pages. Entries are matched by the pair of
 * categoryId and categoryName, and removal drops every entry matching that pair, so duplicates go
 * together.
 */
package com.jaltavo.xiaotemai.util

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jaltavo.xiaotemai.bean.TypeData

/**
 * 分类商品页的缓存：已加载的列表、排序方式和滚动位置，页面重建时直接恢复
 */
object CategoryDetailCache {

    @JvmStatic
    val cacheList = ArrayList<CategoryDetailData>()

    /** 去掉与 data 同一分类（categoryId + categoryName）的缓存 */
    fun removeFromCache(data: CategoryDetailData) {
        cacheList.removeAll { it.categoryId == data.categoryId && it.categoryName == data.categoryName }
    }

    fun removeAllFromCache(list: List<CategoryDetailData>) {
        list.forEach { removeFromCache(it) }
    }

    class CategoryDetailData {
        var categoryId: String = ""
        var categoryName: String = ""
        var title: String = ""
        var description: String = ""
        var items: MutableList<MultiItemEntity> = ArrayList()
        var count: Int = 0
        var types: ArrayList<TypeData> = ArrayList()
        var scrollPosition: Int = 0
    }
}
