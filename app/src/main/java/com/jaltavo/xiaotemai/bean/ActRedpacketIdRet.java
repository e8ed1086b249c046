/*
 * Holds one record as private fields, each read and written through a matching getter and setter
 * with no checks, conversion or side effects. Prices and several identifiers are kept as strings,
 * the two times as longs, and counts, limits and states as ints, so any arithmetic or comparison
 * on prices needs parsing by the caller. An instance starts empty through the implicit no-argument
 * constructor; unset fields read back as null for strings and zero for numbers.
 */
package com.jaltavo.xiaotemai.bean;

public class ActRedpacketIdRet {

  private String actRedpacketGoodsId;
  private int allJoinUserTota;
  /**
   * Like currCutPrice, finalPrice and redPrice, this price is a string, so "9.90" and "9.9" stay
   * distinct values and nothing here compares prices numerically.
   */
  private String couponPrice;
  private int currCutNum;
  private String currCutPrice;
  /**
   * The state fields cutState, isActive and useState are plain ints with no range enforced, so any
   * value handed to their setters is stored as is.
   */
  private int cutState;
  /**
   * Stored as a long with no unit or time zone fixed by this class; startTime is held the same
   * way.
   */
  private long exchangeTime;
  private String finalPrice;
  private String goodsImg;
  /**
   * Kept as a string while goodsStore is an int, so no numeric check applies to this value.
   */
  private String goodsNum;
  private int goodsStore;
  private String goodsTitle;
  private String headImg;
  private String id;
  private int isActive;
  /**
   * Nothing in this class checks allJoinUserTota or currCutNum against this limit, so a setter
   * accepts a total above it.
   */
  private int joinUserToplimit;
  private String name;
  private String redPrice;
  private long startTime;
  private int timeToplimit;
  private int useState;
  private String userId;

  public String getActRedpacketGoodsId() {
    return actRedpacketGoodsId;
  }

  public int getAllJoinUserTota() {
    return allJoinUserTota;
  }

  public String getCouponPrice() {
    return couponPrice;
  }

  public int getCurrCutNum() {
    return currCutNum;
  }

  public String getCurrCutPrice() {
    return currCutPrice;
  }

  public int getCutState() {
    return cutState;
  }

  public long getExchangeTime() {
    return exchangeTime;
  }

  public String getFinalPrice() {
    return finalPrice;
  }

  public String getGoodsImg() {
    return goodsImg;
  }

  public String getGoodsNum() {
    return goodsNum;
  }

  public int getGoodsStore() {
    return goodsStore;
  }

  public String getGoodsTitle() {
    return goodsTitle;
  }

  public String getHeadImg() {
    return headImg;
  }

  public String getId() {
    return id;
  }

  public int getIsActive() {
    return isActive;
  }

  public int getJoinUserToplimit() {
    return joinUserToplimit;
  }

  public String getName() {
    return name;
  }

  public String getRedPrice() {
    return redPrice;
  }

  public long getStartTime() {
    return startTime;
  }

  public int getTimeToplimit() {
    return timeToplimit;
  }

  public int getUseState() {
    return useState;
  }

  public String getUserId() {
    return userId;
  }

  /**
   * Setters store the given reference directly, including null.
   */
  public void setActRedpacketGoodsId(String actRedpacketGoodsId) {
    this.actRedpacketGoodsId = actRedpacketGoodsId;
  }

  public void setAllJoinUserTota(int allJoinUserTota) {
    this.allJoinUserTota = allJoinUserTota;
  }

  public void setCouponPrice(String couponPrice) {
    this.couponPrice = couponPrice;
  }

  public void setCurrCutNum(int currCutNum) {
    this.currCutNum = currCutNum;
  }

  public void setCurrCutPrice(String currCutPrice) {
    this.currCutPrice = currCutPrice;
  }

  public void setCutState(int cutState) {
    this.cutState = cutState;
  }

  public void setExchangeTime(long exchangeTime) {
    this.exchangeTime = exchangeTime;
  }

  public void setFinalPrice(String finalPrice) {
    this.finalPrice = finalPrice;
  }

  public void setGoodsImg(String goodsImg) {
    this.goodsImg = goodsImg;
  }

  public void setGoodsNum(String goodsNum) {
    this.goodsNum = goodsNum;
  }

  public void setGoodsStore(int goodsStore) {
    this.goodsStore = goodsStore;
  }

  public void setGoodsTitle(String goodsTitle) {
    this.goodsTitle = goodsTitle;
  }

  public void setHeadImg(String headImg) {
    this.headImg = headImg;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setIsActive(int isActive) {
    this.isActive = isActive;
  }

  public void setJoinUserToplimit(int joinUserToplimit) {
    this.joinUserToplimit = joinUserToplimit;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRedPrice(String redPrice) {
    this.redPrice = redPrice;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public void setTimeToplimit(int timeToplimit) {
    this.timeToplimit = timeToplimit;
  }

  public void setUseState(int useState) {
    this.useState = useState;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
