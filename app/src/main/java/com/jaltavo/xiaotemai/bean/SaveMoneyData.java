/*
 * Defines the section models of one multi-type list, each with its own fixed item type: Search 0,
 * Banner 1, Navigation 2, Img 3, Goods 4 and RectNavigation 5. A single
 * BaseRecyclerViewAdapterHelper adapter can hold a mixed list of these and pick a layout from
 * getItemType, so each number must stay unique and match a registered layout. Most sections wrap a
 * whole list of entries as one adapter position. Img carries display settings instead: an image
 * source, a height, four margins and a flag that chooses between a URL and a local resource.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Has no state of its own; it only groups the section types below.
 */
public class SaveMoneyData {
    /**
     * Carries no data; its item type of 0 alone marks where the search row goes.
     */
    public static class Search implements MultiItemEntity {
        @Override
        public int getItemType() {
            return 0;
        }
    }

    public static class Banner implements MultiItemEntity {
        /**
         * The whole banner list counts as one adapter position, however many entries it holds.
         */
        private List<BannerRet> list;

        @Override
        public int getItemType() {
            return 1;
        }

        public List<BannerRet> getList() {
            return list;
        }

        public void setList(List<BannerRet> list) {
            this.list = list;
        }
    }

    /**
     * Same payload as RectNavigation; only the item type, 2 here and 5 there, tells the two apart.
     */
    public static class Navigation implements MultiItemEntity {
        private List<NavigationRet> navigations;

        @Override
        public int getItemType() {
            return 2;
        }

        public List<NavigationRet> getNavigation() {
            return navigations;
        }

        public void setNavigation(List<NavigationRet> navigations) {
            this.navigations = navigations;
        }
    }

    /**
     * One image row. Its source is either imgUrl or localRes, and isLocalRes says which one to
     * use.
     */
    public static class Img implements MultiItemEntity {
        private String imgUrl;
        private String appUrl;
        /**
         * Read in place of imgUrl only when isLocalRes is true. Setting one source does not clear
         * the other.
         */
        private int localRes;
        private int height;
        private int marginT;
        private int marginL;
        private int marginR;
        private int marginB;
        /**
         * A boxed Boolean that starts at false. Passing null to setIsLocalRes makes getIsLocalRes
         * return null, and unboxing that in a condition throws NullPointerException.
         */
        private Boolean isLocalRes = false;

        public String getAppUrl() {
            return appUrl;
        }

        public int getHeight() {
            return height;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public Boolean getIsLocalRes() {
            return isLocalRes;
        }

        @Override
        public int getItemType() {
            return 3;
        }

        public int getLocalRes() {
            return localRes;
        }

        public int getMarginB() {
            return marginB;
        }

        public int getMarginL() {
            return marginL;
        }

        public int getMarginR() {
            return marginR;
        }

        public int getMarginT() {
            return marginT;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setIsLocalRes(Boolean isLocalRes) {
            this.isLocalRes = isLocalRes;
        }

        public void setLocalRes(int localRes) {
            this.localRes = localRes;
        }

        public void setMarginB(int marginB) {
            this.marginB = marginB;
        }

        public void setMarginL(int marginL) {
            this.marginL = marginL;
        }

        public void setMarginR(int marginR) {
            this.marginR = marginR;
        }

        public void setMarginT(int marginT) {
            this.marginT = marginT;
        }
    }

    /**
     * Packs the goods records into a single list item of type 4, reusing GoodsRet's record class.
     */
    public static class Goods implements MultiItemEntity {
        private List<GoodsRet.RecordsBean> records;

        @Override
        public int getItemType() {
            return 4;
        }

        public List<GoodsRet.RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<GoodsRet.RecordsBean> records) {
            this.records = records;
        }
    }

    /**
     * Holds the same NavigationRet entries as Navigation, but item type 5 lets the adapter lay
     * them out differently.
     */
    public static class RectNavigation implements MultiItemEntity {
        private List<NavigationRet> navigations;

        @Override
        public int getItemType() {
            return 5;
        }

        public List<NavigationRet> getNavigation() {
            return navigations;
        }

        public void setNavigation(List<NavigationRet> navigations) {
            this.navigations = navigations;
        }
    }
}
