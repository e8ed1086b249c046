/*
 * Manages the app cache directory for a settings screen by measuring its size and wiping it, and
 * also uploads a new avatar image. Size measurement and clearing each run on their own Thread, so
 * the file work stays off the caller's thread. Results go back through the ClearCacheView held
 * since construction. startCacheCalc keeps at most one measuring thread alive by checking the
 * cacheThread field before starting another.
 */
package com.jaltavo.xiaotemai.account;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.util.FileSizeUtil;
import com.jaltavo.xiaotemai.util.FileUtil;
import com.jaltavo.xiaotemai.util.ImageUtils;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class ClearCachePresenter {
    private CalcCacheThread cacheThread;
    private ClearCacheView view;

    public interface ClearCacheView {
        void showLoading();

        void showMessage(String message);

        void dismissLoading();
    }

    public ClearCachePresenter(ClearCacheView clearCacheView) {
        Intrinsics.checkParameterIsNotNull(clearCacheView, "setView");
        this.view = clearCacheView;
    }

    /**
     * Shows a placeholder first, then reads the total size of the app cache directory as a
     * formatted string and passes it to showMessage. Any exception is only printed, so the view
     * keeps the placeholder text.
     */
    public final class CalcCacheThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                ClearCachePresenter.this.getView().showMessage("获取中...");
                String fileSize = FileSizeUtil.getFileSize(App.ApiHolder.getInstance().getCacheDir().toString());
                Intrinsics.checkExpressionValueIsNotNull(fileSize, "size");
                ClearCachePresenter.this.getView().showMessage(fileSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final ClearCacheView getView() {
        return this.view;
    }

    /**
     * Compresses the picked image into the cache with ImageUtils, then posts the compressed file,
     * not the original, as a multipart part named "file". Its MIME type comes from the compressed
     * path. The activity is passed twice to UploadAvatarCallback: once as the activity and once as
     * the BaseNetView that the observer takes with the progress flag.
     */
    public final void uploadAvatar(ToolbarActivity toolbarActivity, String imgPath) {
        Intrinsics.checkParameterIsNotNull(toolbarActivity, "mActivity");
        Intrinsics.checkParameterIsNotNull(imgPath, "imgPath");
        String compressedPath = ImageUtils.compressToCache(imgPath, 800, -1, 2048);
        File file = new File(compressedPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse(ImageUtils.getImageMimeType(compressedPath)), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        Intrinsics.checkExpressionValueIsNotNull(body, "body");
        RequestExecutor.execute(App.ApiHolder.getApiService().uploadHeadImg(body), new UploadAvatarCallback(toolbarActivity, toolbarActivity, true));
    }

    public final void clearCache() {
        this.view.showLoading();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The one-second pause keeps the loading state from showLoading visible for at
                    // least that long, even when the directory is already empty.
                    SystemClock.sleep(1000L);
                    File cacheDir = App.ApiHolder.getInstance().getCacheDir();
                    Intrinsics.checkExpressionValueIsNotNull(cacheDir, "App.instance.cacheDir");
                    FileUtil.deleteDirectory(cacheDir.getAbsolutePath());
                    // Only this message is posted to the main looper. The pipeline clear and
                    // dismissLoading below still run on this worker thread, after the post is
                    // queued.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            ClearCachePresenter.this.getView().showMessage("已清理");
                        }
                    });
                    // Clears the image pipeline's caches as well, since deleting the directory
                    // does not reset what the pipeline holds in memory.
                    ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(imagePipelineFactory, "ImagePipelineFactory.getInstance()");
                    imagePipelineFactory.getImagePipeline().clearCaches();
                    ClearCachePresenter.this.getView().dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public final void startCacheCalc() {
        // Only one size calculation runs at a time
        if (this.cacheThread != null) {
            CalcCacheThread runningThread = this.cacheThread;
            if (runningThread == null) {
                Intrinsics.throwNpe();
            }
            if (runningThread.isAlive()) {
                return;
            }
        }
        // A Thread cannot be started twice, so a fresh one is made whenever none exists or the
        // last one has finished.
        this.cacheThread = new CalcCacheThread();
        CalcCacheThread newThread = this.cacheThread;
        if (newThread == null) {
            Intrinsics.throwNpe();
        }
        newThread.start();
    }
}
