/*
 * Lets the user pick an image through the system content chooser and copies its bytes into a new
 * file in the cache directory. It returns that file's path under EXTRA_PATH with RESULT_OK. On
 * cancel, missing data or a copy error, the screen finishes without setting a result, so the
 * caller sees RESULT_CANCELED.
 */
package com.jaltavo.xiaotemai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltavo.xiaotemai.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图：打开系统的图片选择，把选中的图片存进缓存目录，结果里带回它的路径
 */
public class PhotoPickerActivity extends Activity {
    public static final int REQUEST_CODE = 1001;
    public static final String EXTRA_PATH = "path";

    public interface OnImageSelectedListener {
        void onImageSelected(String imgPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated, so a rotation does not open a second chooser.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The time suffix gives each pick its own file name. Earlier copies are not removed
            // here.
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis());
            try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, file.getPath()));
            } catch (IOException e) {
                Logger.error("hhh---,选图失败: " + e);
            }
        }
        finish();
    }
}
