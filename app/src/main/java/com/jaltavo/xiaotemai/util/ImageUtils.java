/*
 * Image helpers that work on paths and bitmaps: PNG encoding, a MIME lookup from the file header,
 * and a compression routine. The routine reads the bounds first, decodes with subsampling, scales
 * to the exact size, then lowers the JPEG quality until the bytes fit.
 */
package com.jaltavo.xiaotemai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltavo.xiaotemai.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /** 位图按 PNG 无损编码成字节（如微信分享的缩略图） */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 把图片缩到最大宽高以内（-1 不限），再压到 maxKb 以内，存进缓存目录
     * @return 压好的文件路径；写不出时是原图路径
     */
    public static String compressToCache(String path, int maxWidth, int maxHeight, int maxKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = (float) maxWidth / width;
        }
        // The height check uses the size already scaled for width. For 4000×3000 with a 1000×500
        // limit, width gives 0.25, and 3000*0.25 = 750 > 500, so scale becomes 500/3000 ≈ 0.167.
        if (maxHeight > 0 && height * scale > maxHeight) {
            scale = (float) maxHeight / height;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Picks the largest power-of-two sample that still decodes at or above the target size. A
        // scale of 0.167 gives 4, because 4*2*0.167 = 1.33 > 1 stops the loop; the exact resize
        // follows.
        while (options.inSampleSize * 2 * scale <= 1f) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path, options),
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxKb * 1024 && quality > 0);
        // The timestamp gives each call its own file in cacheDir.
        File file = new File(App.ApiHolder.getInstance().getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fileOut = new FileOutputStream(file)) {
            out.writeTo(fileOut);
            return file.getPath();
        } catch (IOException e) {
            Logger.error("hhh---,压缩图片失败: " + e);
            return path;
        }
    }

    /** 图片的 MIME 类型，如 image/jpeg */
    public static String getImageMimeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }
}
