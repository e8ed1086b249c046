/*
 * Describes one navigation entry with a title, an image address, a sort number and a scheme
 * string. sortNum is only stored, since no sorting happens in this class, and it reads zero when
 * never set.
 */
package com.jaltavo.xiaotemai.bean;

public class NavigationRet {

    private String title;
    private String imgUrl;
    private int sortNum;
    private String scheme;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getScheme() {
        return scheme;
    }

    public int getSortNum() {
        return sortNum;
    }

    public String getTitle() {
        return title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
