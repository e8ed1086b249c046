/*
 * Starts a DownloadTask on AsyncTask's shared thread pool, so several downloads can run in
 * parallel. An empty URL or null file returns at once without calling the listener.
 */
package com.jaltavo.xiaotemai.util.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;

public class FileDownloader {

    public static void download(String url,File file,DownloadListener listener){
        if(TextUtils.isEmpty(url)||file==null)
            return;

        DownloadTask task=new DownloadTask(url,file,listener);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
