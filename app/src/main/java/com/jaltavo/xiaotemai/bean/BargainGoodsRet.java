/*
 * Holds one page-style result: four int counters and a list of RecordsBean entries, each a list
 * item reporting adapter view type 4. Setters store values as given. Nothing checks that records
 * has size entries or that current lies within pages.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class BargainGoodsRet {

  /**
   * The counters default to 0 and records to null, so callers must null-check the list before
   * iterating it.
   */
  private int current;
  private int pages;
  private int size;
  private int total;
  private List<RecordsBean> records;

  public int getCurrent() {
    return current;
  }

  public int getPages() {
    return pages;
  }

  public List<RecordsBean> getRecords() {
    return records;
  }

  public int getSize() {
    return size;
  }

  public int getTotal() {
    return total;
  }

  public void setCurrent(int current) {
    this.current = current;
  }

  public void setPages(int pages) {
    this.pages = pages;
  }

  public void setRecords(List<RecordsBean> records) {
    this.records = records;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  /**
   * Summary of one record. Most strings default to empty or "0.00" so it can be shown before every
   * field is set. redPrice starts empty, though, so it cannot be parsed as a number on a fresh
   * instance.
   */
  public static class RecordsBean implements MultiItemEntity{

    private String id="";
    private String goodsNum="";
    /**
     * timeToplimit is an int here, while BargainDetailRet keeps a field of the same name as a
     * double. Copying the detail value into this one needs a cast that drops the fraction, so 2.5
     * becomes 2.
     */
    private int timeToplimit=0;
    private int allJoinUserTotal=0;
    private int state=0;
    private String redPrice="";
    private String title="";
    private String pictUrl="";
    private String finalPrice="0.00";
    private int volume=0;
    private String couponPrice="0.00";
    private int goodsStore=0;

    public int getAllJoinUserTotal() {
      return allJoinUserTotal;
    }

    public String getCouponPrice() {
      return couponPrice;
    }

    public String getFinalPrice() {
      return finalPrice;
    }

    public String getGoodsNum() {
      return goodsNum;
    }

    public int getGoodsStore() {
      return goodsStore;
    }

    public String getId() {
      return id;
    }

    /**
     * Returns the constant 4 for every record, so all records share one adapter layout.
     */
    @Override public int getItemType() {
      return 4;
    }

    public String getPictUrl() {
      return pictUrl;
    }

    public String getRedPrice() {
      return redPrice;
    }

    public int getState() {
      return state;
    }

    public int getTimeToplimit() {
      return timeToplimit;
    }

    public String getTitle() {
      return title;
    }

    public int getVolume() {
      return volume;
    }

    public void setAllJoinUserTotal(int allJoinUserTotal) {
      this.allJoinUserTotal = allJoinUserTotal;
    }

    public void setCouponPrice(String couponPrice) {
      this.couponPrice = couponPrice;
    }

    public void setFinalPrice(String finalPrice) {
      this.finalPrice = finalPrice;
    }

    public void setGoodsNum(String goodsNum) {
      this.goodsNum = goodsNum;
    }

    public void setGoodsStore(int goodsStore) {
      this.goodsStore = goodsStore;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setPictUrl(String pictUrl) {
      this.pictUrl = pictUrl;
    }

    public void setRedPrice(String redPrice) {
      this.redPrice = redPrice;
    }

    public void setState(int state) {
      this.state = state;
    }

    public void setTimeToplimit(int timeToplimit) {
      this.timeToplimit = timeToplimit;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setVolume(int volume) {
      this.volume = volume;
    }
  }
}
