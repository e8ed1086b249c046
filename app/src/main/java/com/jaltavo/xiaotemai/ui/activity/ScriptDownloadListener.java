/*
 * Download listener that WelcomeUI hands to FileDownloader for the script download; it adds
 * nothing to DownloadListener.
 */
package com.jaltavo.xiaotemai.ui.activity;

import com.jaltavo.xiaotemai.util.download.DownloadListener;

public final class ScriptDownloadListener extends DownloadListener {
    ScriptDownloadListener() {}
}
