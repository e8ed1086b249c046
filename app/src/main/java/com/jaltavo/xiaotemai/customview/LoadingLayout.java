/*
 * Overlay with two states inside one inflated layout: startLoading shows the progress view,
 * failedLoading swaps it for the failure block, and the owner hides the whole layout when done.
 * isLoading reads those visibilities back rather than keeping a flag.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltavo.xiaotemai.R;

/**
 * 页面加载层：盖在页面上，先显示加载中；失败时显示原因和重新加载按钮；加载好后由页面隐藏
 */
public class LoadingLayout extends FrameLayout {
    private final View progress;
    private final View failed;
    private final ImageView failedImage;
    private final TextView failedText;
    private final View reloadButton;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_loading, this, true);
        progress = findViewById(R.id.loading_progress);
        failed = findViewById(R.id.loading_failed);
        failedImage = findViewById(R.id.loading_failed_image);
        failedText = findViewById(R.id.loading_failed_text);
        reloadButton = findViewById(R.id.loading_reload);
        // Being clickable, the overlay consumes touches so they do not reach the page underneath.
        setClickable(true);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        failed.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
    }

    public boolean isLoading() {
        // Returns false once failedLoading has run or the layout has been hidden.
        return getVisibility() == VISIBLE && progress.getVisibility() == VISIBLE;
    }

    /** errcode 404: no network. */
    public void failedLoading(String errmsg, int errcode) {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        // Any code other than 404 gets the no-results image.
        failedImage.setImageResource(errcode == 404 ? R.mipmap.peitu_wuwangluo3x : R.mipmap.peitu_wujieguo3x);
        failedText.setText(errmsg);
        failed.setVisibility(VISIBLE);
    }

    public View getReloadButton() {
        // No listener is attached here; the owner adds one to retry.
        return reloadButton;
    }
}
