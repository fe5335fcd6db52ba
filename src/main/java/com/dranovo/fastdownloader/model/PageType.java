/*
 * Names the kinds of page that startPage can open for a track.
 */
package com.dranovo.fastdownloader.model;

public enum PageType {
    CHANNEL,
    RELATED_VIDEOS,
    COMMENTS,
    CATEGORIES,
    SEARCH
}
