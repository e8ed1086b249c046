/*
 * Groups the list item types for one screen: a holder for HeaderData plus three marker items that
 * carry no data and only report an item type. HeaderData reports 0, Type 1, BottomItem 3 and
 * EmptyItem 4, so a multi-type adapter can pick a layout for each.
 */
package com.jaltavo.xiaotemai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DailyCollarData {

  /**
   * Starts as a new, empty HeaderData, so getHeaderData returns non-null unless setHeaderData was
   * given null.
   */
  private HeaderData headerData = new HeaderData();

  public HeaderData getHeaderData() {
    return headerData;
  }

  public void setHeaderData(HeaderData headerData) {
    this.headerData = headerData;
  }

  /**
   * Marker classes have no fields, so the adapter gets nothing from them but the instance and its
   * type. Showing data in one of these rows means adding fields here.
   */
  public static class EmptyItem implements MultiItemEntity {
    @Override public int getItemType() {
      return 4;
    }
  }

  public static class BottomItem implements MultiItemEntity {
    @Override public int getItemType() {
      return 3;
    }
  }

  public static class Type implements MultiItemEntity {
    @Override public int getItemType() {
      return 1;
    }
  }

  public static class HeaderData implements MultiItemEntity {

    /**
     * Unlike BargainDetailRet and BargainGoodsRet, these fields have no initializer. Each getter
     * returns null until its setter runs, so code that puts them into views must handle null.
     */
    private String friendCount;
    private String friendSave;
    private String bgUrl;
    private String notice_title;
    private String notice_desc;
    private String share_title;
    private String share_path;
    private String share_img0;
    private String share_img1;
    private String share_img2;
    private String btn;
    private String title;

    /**
     * Type 0 keeps the header apart from the other item classes here, which report 1, 3 and 4.
     */
    @Override public int getItemType() {
      return 0;
    }

    public String getBgUrl() {
      return bgUrl;
    }

    public String getBtn() {
      return btn;
    }

    public String getFriendCount() {
      return friendCount;
    }

    public String getFriendSave() {
      return friendSave;
    }

    public String getNotice_desc() {
      return notice_desc;
    }

    public String getNotice_title() {
      return notice_title;
    }

    public String getShare_img0() {
      return share_img0;
    }

    public String getShare_img1() {
      return share_img1;
    }

    public String getShare_img2() {
      return share_img2;
    }

    public String getShare_path() {
      return share_path;
    }

    public String getShare_title() {
      return share_title;
    }

    public String getTitle() {
      return title;
    }

    public void setBgUrl(String bgUrl) {
      this.bgUrl = bgUrl;
    }

    public void setBtn(String btn) {
      this.btn = btn;
    }

    public void setFriendCount(String friendCount) {
      this.friendCount = friendCount;
    }

    public void setFriendSave(String friendSave) {
      this.friendSave = friendSave;
    }

    public void setNotice_desc(String notice_desc) {
      this.notice_desc = notice_desc;
    }

    public void setNotice_title(String notice_title) {
      this.notice_title = notice_title;
    }

    public void setShare_img0(String share_img0) {
      this.share_img0 = share_img0;
    }

    public void setShare_img1(String share_img1) {
      this.share_img1 = share_img1;
    }

    public void setShare_img2(String share_img2) {
      this.share_img2 = share_img2;
    }

    public void setShare_path(String share_path) {
      this.share_path = share_path;
    }

    public void setShare_title(String share_title) {
      this.share_title = share_title;
    }

    public void setTitle(String title) {
      this.title = title;
    }
  }
}
