/*
 * Callback base class with empty hooks, so subclasses override only the download events they need.
 */
package com.jaltavo.xiaotemai.util.download;

public class DownloadListener {

    public void onStart(){

    }

    public void onProgress(int progress,long speed){
        //speed单位：bytes/s
    }

    public void onFailure(){

    }

    public void onSuccess(){

    }
}
