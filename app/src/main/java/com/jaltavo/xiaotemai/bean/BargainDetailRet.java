/*
 * Holds one bargain record: its goods, a list of log entries, a list of related goods and three
 * nested groups of text, all as plain mutable fields with getters and setters. The outer class and
 * GoodsBean implement MultiItemEntity and both report item type 4, so a multi-type adapter from
 * the BaseRecyclerViewAdapterHelper library can hold them and pick the layout registered for 4. No
 * method computes anything: setters store values, and getters return them unchanged. Nested
 * objects and lists are shared by reference, not copied. cutDialog, cutShare, cutButton, logs and
 * goodses have no initial value, so callers must null-check them.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class BargainDetailRet implements MultiItemEntity {

  /**
   * String fields start as empty strings and price strings as "0.00", so an instance read before
   * any setter runs yields displayable text rather than null. A setter passed null replaces that
   * default with null.
   */
  private String id ="";
  private String userId ="";
  private String headImg ="";
  private String name ="";
  private String goodsNum ="";
  private String goodsImg ="";
  private String goodsTitle ="";
  private String actRedpacketGoodsId ="";
  /**
   * Counters and flags default to 0. startTime is a long and timeToplimit a double, so any
   * formatting for display is left to the caller.
   */
  private int goodsStore =0;
  private int allJoinUserTota =0;
  private int joinUserToplimit =0;
  private long startTime =0;
  private double timeToplimit =0;
  /**
   * Prices are kept as preformatted strings, not numbers, so arithmetic needs parsing first; for
   * example, new BigDecimal(redPrice) on the default gives 0.00.
   */
  private String redPrice ="0.00";
  private int currCutNum =0;
  private String currCutPrice ="0.00";
  /**
   * state is a raw int beside the text in stateTxt. Nothing here links the two, so setting one
   * leaves the other unchanged.
   */
  private int state =0;
  private String stateTxt ="";
  private int isActive =0;
  private String finalPrice ="0.00";
  private String couponPrice ="0.00";
  private int remainCount =0;
  /**
   * The three nested groups and both lists have no initializer and stay null until their setters
   * run.
   */
  private CutDialog cutDialog;
  private CutShare cutShare;
  private CutButton cutButton;
  private List<LogsBean> logs;
  private List<GoodsBean> goodses;
  private String buttonTxt ="";

  /**
   * The constant 4 is the adapter view type. If it changes, the adapter that holds these items
   * needs a layout registered for the new value, or the item no longer matches a layout.
   */
  @Override public int getItemType() {
    return 4;
  }

  public String getActRedpacketGoodsId() {
    return actRedpacketGoodsId;
  }

  public int getAllJoinUserTota() {
    return allJoinUserTota;
  }

  public String getButtonTxt() {
    return buttonTxt;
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

  public CutButton getCutButton() {
    return cutButton;
  }

  public CutDialog getCutDialog() {
    return cutDialog;
  }

  public CutShare getCutShare() {
    return cutShare;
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

  /**
   * Returns the stored list itself, so edits made through the returned reference change this
   * object's contents.
   */
  public List<GoodsBean> getGoodses() {
    return goodses;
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

  public List<LogsBean> getLogs() {
    return logs;
  }

  public String getName() {
    return name;
  }

  public String getRedPrice() {
    return redPrice;
  }

  public int getRemainCount() {
    return remainCount;
  }

  public long getStartTime() {
    return startTime;
  }

  public int getState() {
    return state;
  }

  public String getStateTxt() {
    return stateTxt;
  }

  public double getTimeToplimit() {
    return timeToplimit;
  }

  public String getUserId() {
    return userId;
  }

  public void setActRedpacketGoodsId(String actRedpacketGoodsId) {
    this.actRedpacketGoodsId = actRedpacketGoodsId;
  }

  public void setAllJoinUserTota(int allJoinUserTota) {
    this.allJoinUserTota = allJoinUserTota;
  }

  public void setButtonTxt(String buttonTxt) {
    this.buttonTxt = buttonTxt;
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

  public void setCutButton(CutButton cutButton) {
    this.cutButton = cutButton;
  }

  public void setCutDialog(CutDialog cutDialog) {
    this.cutDialog = cutDialog;
  }

  public void setCutShare(CutShare cutShare) {
    this.cutShare = cutShare;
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

  /**
   * Stores the caller's list without copying it, so later changes to that list show up here.
   */
  public void setGoodses(List<GoodsBean> goodses) {
    this.goodses = goodses;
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

  public void setLogs(List<LogsBean> logs) {
    this.logs = logs;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRedPrice(String redPrice) {
    this.redPrice = redPrice;
  }

  public void setRemainCount(int remainCount) {
    this.remainCount = remainCount;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setStateTxt(String stateTxt) {
    this.stateTxt = stateTxt;
  }

  public void setTimeToplimit(double timeToplimit) {
    this.timeToplimit = timeToplimit;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * Four text fields, all defaulting to empty strings and stored exactly as given.
   */
  public static class CutDialog {

    private String buttonTxt="";
    private String desc="";
    private String opt="";
    private String title="";

    public String getButtonTxt() {
      return buttonTxt;
    }

    public String getDesc() {
      return desc;
    }

    public String getOpt() {
      return opt;
    }

    public String getTitle() {
      return title;
    }

    public void setButtonTxt(String buttonTxt) {
      this.buttonTxt = buttonTxt;
    }

    public void setDesc(String desc) {
      this.desc = desc;
    }

    public void setOpt(String opt) {
      this.opt = opt;
    }

    public void setTitle(String title) {
      this.title = title;
    }
  }

  /**
   * Three text fields, doc, img and pagePath, each defaulting to an empty string and stored as
   * given.
   */
  public static class CutShare {

    private String doc="";
    private String img="";
    private String pagePath="";

    public String getDoc() {
      return doc;
    }

    public String getImg() {
      return img;
    }

    public String getPagePath() {
      return pagePath;
    }

    public void setDoc(String doc) {
      this.doc = doc;
    }

    public void setImg(String img) {
      this.img = img;
    }

    public void setPagePath(String pagePath) {
      this.pagePath = pagePath;
    }
  }

  /**
   * The OPT_TYPE_ constants are six fixed strings for comparing against opt. opt itself defaults
   * to an empty string, which matches none of them.
   */
  public static class CutButton {

    public static final String OPT_TYPE_BUY="buy";
    public static final String OPT_TYPE_SHARE="share";
    public static final String OPT_TYPE_SHARE_CUT="share_cut";
    public static final String OPT_TYPE_CUT="cut";
    public static final String OPT_TYPE_EXCHANGE="exchange";
    public static final String OPT_TYPE_CHANGE="change";
    private String code="";
    private String doc="";
    private String opt="";
    /**
     * isEnabled is an int, not a boolean, and defaults to 0. How other values are read is up to
     * the caller.
     */
    private int isEnabled=0;

    public String getCode() {
      return code;
    }

    public String getDoc() {
      return doc;
    }

    public int getIsEnabled() {
      return isEnabled;
    }

    public String getOpt() {
      return opt;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public void setDoc(String doc) {
      this.doc = doc;
    }

    public void setIsEnabled(int isEnabled) {
      this.isEnabled = isEnabled;
    }

    public void setOpt(String opt) {
      this.opt = opt;
    }
  }

  /**
   * One log entry. cutPrice is a double, unlike the string prices elsewhere in this file, so
   * showing it the same way needs formatting; for example, String.format(Locale.US, "%.2f", 1.5)
   * gives "1.50".
   */
  public static class LogsBean {

    private String id="";
    private double cutPrice=0.0;
    private long optTime=0;
    private String joinUserId="";
    private String headImg="";
    private String name="";
    private String docTxt="";

    public double getCutPrice() {
      return cutPrice;
    }

    public String getDocTxt() {
      return docTxt;
    }

    public String getHeadImg() {
      return headImg;
    }

    public String getId() {
      return id;
    }

    public String getJoinUserId() {
      return joinUserId;
    }

    public String getName() {
      return name;
    }

    public long getOptTime() {
      return optTime;
    }

    public void setCutPrice(double cutPrice) {
      this.cutPrice = cutPrice;
    }

    public void setDocTxt(String docTxt) {
      this.docTxt = docTxt;
    }

    public void setHeadImg(String headImg) {
      this.headImg = headImg;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setJoinUserId(String joinUserId) {
      this.joinUserId = joinUserId;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setOptTime(long optTime) {
      this.optTime = optTime;
    }
  }

  /**
   * Goods entry nested in the detail. It also reports item type 4, the same value as the outer
   * class, so an adapter holding both binds them to one layout.
   */
  public static class GoodsBean implements MultiItemEntity{

    private String costPrice="0.00";
    private String couponPrice="0.00";
    private String defaultPrice="0.00";
    private String goodsId="";
    private int goodsStore=0;
    private String image="";
    private String numIid="";
    private int platformType=0;
    /**
     * reservePrice and saveMoney default to empty strings while the other prices default to
     * "0.00". On a fresh instance, new BigDecimal(reservePrice) therefore throws
     * NumberFormatException unless the field was set.
     */
    private String reservePrice="";
    private int sale=0;
    private String saveMoney="";
    private String sysCategory="";
    private String title="";

    public String getCostPrice() {
      return costPrice;
    }

    public String getCouponPrice() {
      return couponPrice;
    }

    public String getDefaultPrice() {
      return defaultPrice;
    }

    public String getGoodsId() {
      return goodsId;
    }

    public int getGoodsStore() {
      return goodsStore;
    }

    public String getImage() {
      return image;
    }

    @Override public int getItemType() {
      return 4;
    }

    public String getNumIid() {
      return numIid;
    }

    public int getPlatformType() {
      return platformType;
    }

    public String getReservePrice() {
      return reservePrice;
    }

    public int getSale() {
      return sale;
    }

    public String getSaveMoney() {
      return saveMoney;
    }

    public String getSysCategory() {
      return sysCategory;
    }

    public String getTitle() {
      return title;
    }

    public void setCostPrice(String costPrice) {
      this.costPrice = costPrice;
    }

    public void setCouponPrice(String couponPrice) {
      this.couponPrice = couponPrice;
    }

    public void setDefaultPrice(String defaultPrice) {
      this.defaultPrice = defaultPrice;
    }

    public void setGoodsId(String goodsId) {
      this.goodsId = goodsId;
    }

    public void setGoodsStore(int goodsStore) {
      this.goodsStore = goodsStore;
    }

    public void setImage(String image) {
      this.image = image;
    }

    public void setNumIid(String numIid) {
      this.numIid = numIid;
    }

    public void setPlatformType(int platformType) {
      this.platformType = platformType;
    }

    public void setReservePrice(String reservePrice) {
      this.reservePrice = reservePrice;
    }

    public void setSale(int sale) {
      this.sale = sale;
    }

    public void setSaveMoney(String saveMoney) {
      this.saveMoney = saveMoney;
    }

    public void setSysCategory(String sysCategory) {
      this.sysCategory = sysCategory;
    }

    public void setTitle(String title) {
      this.title = title;
    }
  }
}
