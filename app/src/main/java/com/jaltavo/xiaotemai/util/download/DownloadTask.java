/*
 * Downloads a URL to a file on a background thread with OkHttp, streaming the body in 2 KB chunks
 * and reporting progress and the result to an optional listener on the main thread. The
 * constructor prepares the target by creating parent directories and deleting any old file.
 * onPreExecute records the start time used for speed. Each chunk publishes bytes so far and the
 * total size, which notifyProgress turns into a percentage and an average rate.
 */
package com.jaltavo.xiaotemai.util.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<Void,Long,Boolean> {

    private long startTime;

    private String url;

    private OkHttpClient client;

    private DownloadListener listener;

    private File file;


    public DownloadTask(String url,File file,DownloadListener listener){
        this.url=url;
        client=new OkHttpClient();
        this.listener=listener;
        this.file=file;

        try{
            // A path with no parent makes getParentFile() null. The exception is caught, and the
            // old file is then left undeleted.
            file.getParentFile().mkdirs();
            if(file.exists())
                file.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return executeDownload(params);
    }

    @Override
    protected void onPostExecute(Boolean succeed) {

        notifyResult(succeed);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime=System.currentTimeMillis();
        if(listener!=null){
            listener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        notifyProgress(values);
    }

    protected Boolean executeDownload(Void... params) {

        Request request=new Request.Builder()
                .url(url)
                .build();

        Boolean ret = false;
        try {
            Response response=  client.newCall(request)
                    .execute();
            // contentLength() is -1 when the server sends no length.
            long totalSize=response.body().contentLength();
            // A non-2xx status returns false before any file is written.
            if(!response.isSuccessful()){
                response.close();
                return ret;
            }
            saveResponse(response);
            // Success means the written size matches the declared length, or the length was
            // unknown, in which case any finished stream counts. An exception during the request
            // or the save leaves ret false.
            if(totalSize==-1||totalSize==file.length())
                ret=true;
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    public String saveResponse(Response response) throws IOException{
        InputStream inputStream   = null;
        FileOutputStream fileOutputStream = null;

        try {
            byte[] buffer= new byte[2048];
            int len = 0;

            inputStream = response.body().byteStream();

            long totalSize=response.body().contentLength();
            long progress=0;
            file.getParentFile().mkdirs();
            fileOutputStream = new FileOutputStream(file);
            while ((len = inputStream.read(buffer)) != -1) {
                progress+=len;
                fileOutputStream.write(buffer, 0, len);
                if(listener!=null){
                    // publishProgress hands the values to onProgressUpdate on the main thread. An
                    // unknown total of -1 shows as 0 percent there.
                    publishProgress(progress,totalSize);
                }
            }
            fileOutputStream.flush();
            return file.getAbsolutePath();


        } finally {
            // Errors while closing are ignored so one failing close does not stop the other.
            // Errors from read or write still reach executeDownload.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }

            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }

        }
    }
    protected void notifyResult(Boolean success){
        super.onPostExecute(success);

        if(success){
            if(listener!=null){
                listener.onSuccess();
            }
        }else {
            if(listener!=null){
                listener.onFailure();
            }
        }

    }

    protected void notifyProgress(Long... values){
        super.onProgressUpdate(values);

        if(listener!=null&&values!=null&&values.length>=2){

            long progress=values[0];

            // Example: 512000 of 2048000 bytes gives 25. A total of zero or less reports 0.
            int progressPercent= values[1]>0 ? (int) ((progress*100f)/values[1]) : 0;

            // Elapsed time is in whole seconds since onPreExecute, rounded down.
            long elapse=(System.currentTimeMillis()-startTime)/1000; //单位秒

            // Under one second is raised to 1 to avoid dividing by zero. Example: 300000 bytes at
            // 3.7 s gives elapse 3 and a rate of 100000 bytes/s.
            if(elapse==0)
                elapse=elapse+1;

            listener.onProgress(progressPercent, progress/elapse);

        }
    }

}
