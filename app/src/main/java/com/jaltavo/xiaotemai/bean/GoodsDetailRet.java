/*
 * Describes one item's detail view as a header plus a list of detail parts. The outer object
 * reports item type 0 and each GoodsDetailDtosBean reports type 1, so the header and its parts can
 * be placed in one multi-type list. There is no logic beyond getters and setters.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class GoodsDetailRet implements MultiItemEntity {
    private String numIid;
    private String image;
    /**
     * couponPrice is a double here, whereas GoodsRet.RecordsBean keeps its couponPrice as a
     * String.
     */
    private double couponPrice;
    private String couponStart;
    private String couponEnd;
    private List<GoodsDetailDtosBean> goodsDetailDtos;

    @Override
    public int getItemType() {
        return 0;
    }

    public String getCouponEnd() {
        return couponEnd;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public String getCouponStart() {
        return couponStart;
    }

    public List<GoodsDetailDtosBean> getGoodsDetailDtos() {
        return goodsDetailDtos;
    }

    public String getImage() {
        return image;
    }

    public String getNumIid() {
        return numIid;
    }

    public void setCouponEnd(String couponEnd) {
        this.couponEnd = couponEnd;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public void setCouponStart(String couponStart) {
        this.couponStart = couponStart;
    }

    public void setGoodsDetailDtos(List<GoodsDetailDtosBean> goodsDetailDtos) {
        this.goodsDetailDtos = goodsDetailDtos;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNumIid(String numIid) {
        this.numIid = numIid;
    }

    public static class GoodsDetailDtosBean implements MultiItemEntity {
        private String detaiMsg;
        /**
         * width and height are ints that read 0 when unset, so a ratio such as height * 1f / width
         * needs a non-zero width. Plain integer division would turn 400 / 800 into 0.
         */
        private int width;
        private int height;

        @Override
        public int getItemType() {
            return 1;
        }

        public String getDetaiMsg() {
            return detaiMsg;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setDetaiMsg(String detaiMsg) {
            this.detaiMsg = detaiMsg;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
