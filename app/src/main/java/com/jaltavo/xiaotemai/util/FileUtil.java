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
}
