/*
 * Holds the content of one share card: a title, a description, a set of image addresses and a
 * path. Every field starts non-null, with a fixed default title and empty strings and set, but the
 * setters do not check for null.
 */
package com.jaltavo.xiaotemai.bean;

import java.util.HashSet;

public final class MiniAppShareItem {

    private String title = "小特卖";
    private String desc = "";
    /**
     * HashSet drops duplicate image addresses and keeps no order; getImgSet returns this live set,
     * so a caller that adds to it changes this item.
     */
    private HashSet<String> imgSet = new HashSet<>();
    private String path =  "";

    public final String getDesc() {
        return desc;
    }

    public final HashSet<String> getImgSet() {
        return imgSet;
    }


    public final String getPath() {
        return path;
    }


    public final String getTitle() {
        return title;
    }

     public final void setDesc(String desc) {
        this.desc = desc;
    }

     public final void setImgSet(HashSet<String> imgSet) {
        this.imgSet = imgSet;
    }


     public final void setPath(String path) {
        this.path = path;
    }


     public final void setTitle(String title) {
        this.title = title;
    }
}
