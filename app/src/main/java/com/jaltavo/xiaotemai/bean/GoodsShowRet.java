/*
 * Holds a single int, copyWriter, which reads 0 until set.
 */
package com.jaltavo.xiaotemai.bean;

public class GoodsShowRet {
    private int copyWriter;

    public int getCopyWriter() {
        return copyWriter;
    }

    public void setCopyWriter(int copyWriter) {
        this.copyWriter = copyWriter;
    }
}
