/*
 * Shows the same fixed toast on every click, ignoring which view was clicked, through one shared
 * stateless instance.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.view.View;

import com.qbaobei.common.util.ToastUtil;

final class FeedbackClickListener
	implements View.OnClickListener {
	public static final FeedbackClickListener INSTANCE = new FeedbackClickListener();

	@Override
	public void onClick(View view) {
		ToastUtil.INSTANCE.show("aaa");
	}
}
