// Stand-in for youth banner's OnBannerListener (not served): told which banner page was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
