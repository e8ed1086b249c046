/*
 * Groups a code, id and title with a list of key and value entries held in the nested CopyWriter
 * type, all exposed through plain getters and setters. The list is stored and returned as the same
 * reference, so changes made through either side show in this object.
 */
package com.jaltavo.xiaotemai.bean;

import java.util.List;

public class CopyWriterMaps {

  private String code;
  private String id;
  private String title;
  private List<CopyWriter> copyWriterMaps;

  public String getCode() {
    return code;
  }

  public List<CopyWriter> getCopyWriterMaps() {
    return copyWriterMaps;
  }

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public void setCode(String code) {
    this.code = code;
  }

  /**
   * A null list is accepted and later returned as null, so code iterating getCopyWriterMaps must
   * check for it.
   */
  public void setCopyWriterMaps(List<CopyWriter> copyWriterMaps) {
    this.copyWriterMaps = copyWriterMaps;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public static class CopyWriter {

    /**
     * Declared as Object, unlike the string ids, so its runtime type is whatever the setter is
     * given.
     */
    private Object copyWriterId;
    private String id;
    private String key;
    private int type;
    private String value;

    public Object getCopyWriterId() {
      return copyWriterId;
    }

    public String getId() {
      return id;
    }

    public String getKey() {
      return key;
    }

    public int getType() {
      return type;
    }

    public String getValue() {
      return value;
    }

    public void setCopyWriterId(Object copyWriterId) {
      this.copyWriterId = copyWriterId;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setKey(String key) {
      this.key = key;
    }

    public void setType(int type) {
      this.type = type;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }
}
