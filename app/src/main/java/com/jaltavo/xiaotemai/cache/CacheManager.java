/*
 * Caches text entries, each stamped with a long time, in a DiskLruCache of up to 10 MB under the
 * app's cache directory. The store is opened with the app's version code, so DiskLruCache drops
 * entries written by a different version. Keys are hashed into file-safe hex names first. get
 * reads synchronously; put writes on a new thread, so a get right after put may not yet see the
 * entry.
 */
package com.jaltavo.xiaotemai.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.http.cache.bean.CacheBean;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheManager {
    /**
     * Stays null if opening failed; get then returns an empty CacheBean and put does nothing.
     */
    private DiskLruCache diskCache;

    /**
     * Creates the cache and opens its disk store under the app's cache directory.
     */
    public CacheManager(Context context) {
        initCache(context);
    }

    private File getCacheFile(Context context, String fileName) {
        String cachePath = (context.getCacheDir().getPath());
        return new File(cachePath + File.separator + fileName);
    }

    /**
     * Masks each byte with 0xFF to avoid sign extension and pads single digits. For example, byte
     * -1 gives "ff" and byte 10 gives "0a", so every byte yields two characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0XFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Turns a key into the name used by the disk cache.
     *
     * @param key the key to hash
     * @return String hex digest of key, or its hash code if the digest is unavailable
     */
    private String hashKey(String key) {
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            digest.update(key.getBytes());
            cacheKey = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private void initCache(Context context) {
        try {
            File cacheDir = getCacheFile(context, "");
            if ((cacheDir.exists() != true))
                cacheDir.mkdirs();
            int versionCode = getVersionCode(context);
            // Holds one value per entry, at index 0 as used by get and put, with a cap of 10 *
            // 1024 * 1024 = 10,485,760 bytes.
            diskCache = DiskLruCache.open(cacheDir, versionCode, 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public int getVersionCode(Context context) {
        int versionCode;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to version 1 when the package lookup fails.
            versionCode = 1;
            e.printStackTrace();
        }
        return versionCode;

    }

    /**
     * @param key The key to look up
     * @return The cached entry, or an empty entry if not found.
     */
    public synchronized CacheBean get(String key) {
        // Returned as-is when there is no store, no entry or too short a value, so callers never
        // get null.
        CacheBean apiResponse = new CacheBean();
        if (diskCache != null) {
            try {
                key = hashKey(key);
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if (snapshot != null) {
                    String value = snapshot.getString(0);
                    // the first 13 characters hold a long value, the rest the cached text
                    if (value != null && value.length() > 13) {
                        // Example: a stored "1234567890123abc" yields time 1234567890123 and data
                        // "abc", the same layout put writes by concatenating getTime() and
                        // getData().
                        apiResponse.setTime(Long.decode(value.substring(0, 13)));
                        apiResponse.setData(value.substring(13, value.length()));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return apiResponse;
    }

    public void put(final String key, final CacheBean value) {
        if (diskCache != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String hashKey = hashKey(key);
                        // edit returns null while another edit of the same key is open; that write
                        // is then skipped.
                        DiskLruCache.Editor editor = diskCache.edit(hashKey);

                        if (editor != null) {
                            if (value != null && value.getData() != null && value.getData().length() > 0) {
                                String expiredDate = value.getTime() + value.getData();
                                editor.set(0, expiredDate);
                                editor.commit();
                                com.jaltavo.xiaotemai.util.Logger.error("cache -> write " + value.getTime() + value.getData());
                            } else {
                                // Missing or empty data aborts the edit, so no entry is created
                                // that get would read back as empty.
                                editor.abort();
                            }
                        }

                        // Flushes the journal after every attempt, including skipped and aborted
                        // ones.
                        diskCache.flush();


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }
}
