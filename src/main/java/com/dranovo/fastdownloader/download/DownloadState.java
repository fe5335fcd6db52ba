/*
 * Lifecycle states of a download, stored per track id by DownloadManager.
 */
package com.dranovo.fastdownloader.download;

public enum DownloadState {
    NOT_START,
    LOADING,
    FINISHED,
    FAIL,
    IMPOSSIBLE
}
