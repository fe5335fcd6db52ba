/*
 * Callbacks a download uses to report progress, success and failure per track.
 */
package com.dranovo.fastdownloader.download;

public interface DownloadListener {

    void onProgress(int progress, String name);

    void onClearStuff(String name, String id);

    void onFailed(String name, String id);

}
