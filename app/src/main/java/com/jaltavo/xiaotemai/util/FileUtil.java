/*
 * Thin wrappers over java.io.File for deleting a file, creating a file's parent directories and
 * deleting a whole directory tree.
 */
package com.jaltavo.xiaotemai.util;

import java.io.File;

public class FileUtil {
    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** 确保文件所在的目录存在 */
    public static void ensureDirectory(String path) {
        new File(path).getParentFile().mkdirs();
    }

    /** 删除目录及其中的一切 */
    public static void deleteDirectory(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because File.delete does not remove a directory that
                // still has entries.
                deleteDirectory(child.getPath());
            }
        }
        new File(path).delete();
    }
}
