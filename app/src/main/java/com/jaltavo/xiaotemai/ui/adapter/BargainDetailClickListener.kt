/*
 * Opens the bargain detail screen for the one record given at construction, passing that record's
 * id on each click.
 */
package com.jaltavo.xiaotemai.ui.adapter

import android.view.View
import com.jaltavo.xiaotemai.App
import com.jaltavo.xiaotemai.bean.BargainGoodsRet
import com.jaltavo.xiaotemai.ui.activity.BargainDetailUI

class BargainDetailClickListener(private val mItemBean: BargainGoodsRet.RecordsBean) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The clicked view is ignored, so any view sharing this listener opens the same record.
        BargainDetailUI.openDetail(App.ApiHolder.instance, mItemBean.id)
    }
}
