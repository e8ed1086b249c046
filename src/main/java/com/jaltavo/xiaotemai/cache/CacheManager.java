package com.jaltavo.xiaotemai.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheManager {
    private com.e.a.a_2 diskCache;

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
            final MessageDigest mDigest = MessageDigest.getInstance("");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHex(mDigest.digest());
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
            diskCache = com.e.a.a_2.a(cacheDir, versionCode, 1, 10 * 1024 * 1024);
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
            versionCode = 1;
            e.printStackTrace();
        }
        return versionCode;

    }

    /**
     * @param key The key to look up
     * @return The cached entry, or an empty entry if not found.
     */
    public synchronized cn.a.a.a.a_2 get(String key) {
        cn.a.a.a.a_2 apiResponse = new cn.a.a.a.a_2();
        if (diskCache != null) {
            try {
                key = hashKey(key);
                com.e.a.a_2.c_2 snapshot = diskCache.a(key);
                if (snapshot != null) {
                    String value = snapshot.b(0);
                    // the first 13 characters hold a long value, the rest the cached text
                    if (value != null && value.length() > 13) {
                        apiResponse.a(Long.decode(value.substring(0, 13)));
                        apiResponse.a(value.substring(13, value.length()));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return apiResponse;
    }

    public void put(final String key, final cn.a.a.a.a_2 value) {
        if (diskCache != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String hashKey = hashKey(key);
                        com.e.a.a_2.a_3 editor = diskCache.b(hashKey);

                        if (editor != null) {
                            if (value != null && value.b() != null && value.b().length() > 0) {
                                String expiredDate = value.a() + value.b();
                                editor.a(0, expiredDate);
                                editor.a();
                                com.jaltavo.xiaotemai.util.Logger.error("cache -> write " + value.a() + value.b());
                            } else {
                                editor.b();
                            }
                        }

                        diskCache.a();


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }
}
