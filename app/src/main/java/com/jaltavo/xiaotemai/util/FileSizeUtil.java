/*
 * Sums file lengths recursively and formats the total in the largest unit it reaches, up to GB.
 */
package com.jaltavo.xiaotemai.util;

import java.io.File;
import java.text.DecimalFormat;

/** 文件或目录的大小，写成 B、KB、MB、GB */
public class FileSizeUtil {
    public static String getFileSize(String path) {
        double size = sizeOf(new File(path));
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes print as a whole number and larger units with two decimals; 1536 bytes becomes 1.5
        // and prints as "1.50KB".
        return (unit == 0 ? String.valueOf((long) size) : new DecimalFormat("0.00").format(size)) + units[unit];
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, which ends the recursion with that file's own
        // length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
