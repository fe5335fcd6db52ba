/*
 * Turns the shared BaseActivity.sSortOrder index, 0 to 3, into the sort parameter that YouTube,
 * Vimeo, DM and local media queries each expect. Each method reads the index afresh on every call,
 * so a change in the settings applies to the next search. An index outside 0 to 3 falls back to a
 * default.
 */
package com.dranovo.fastdownloader.app;

import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;

import com.dranovo.fastdownloader.activity.BaseActivity;

public class MySettings {

    public static final int ITEMS_COUNT = 25;

    //Search order
    public static String getSortOrderYoutube(Context context) {
        final int sortOrder = BaseActivity.sSortOrder;
        Log.i("getSortOrderYoutube()", sortOrder+"");
        // For example, index 1 gives viewCount here, plays for Vimeo and visited for DM.
        switch (sortOrder) {
            case 0:
                return "relevance";
            case 1:
                return "viewCount";
            case 2:
                return "rating";
            case 3:
                return "date";
        }

        return "relevance";
    }

    public static String getSortOrderVimeo(Context context) {
        final int sortOrder = BaseActivity.sSortOrder;
        Log.i("getSortOrderVimeo()", sortOrder+"");
        switch (sortOrder) {
            case 0:
                return "relevant";
            case 1:
                return "plays";
            case 2:
                return "likes";
            case 3:
                return "date";
        }
        return "relevance";
    }

    public static String getSortOrderDM(Context context) {
        final int sortOrder = BaseActivity.sSortOrder;
        Log.i("getSortOrderDM()", sortOrder+"");
        switch (sortOrder) {
            case 0:
                return "relevance";
            case 1:
                return "visited";
            case 2:
                return "trending";
            case 3:
                return "old";
        }
        return "relevance";
    }

    public static String getSortOrderMedia(Context context) {
        final int sortOrder = BaseActivity.sSortOrder;
        Log.i("getSortOrderMedia()", sortOrder+"");
        // Set the sort order for the returned cursor
        switch (sortOrder) {
            // Returning null leaves the media query in the provider's default order; only index 3
            // sorts, newest added first.
            case 0:
                return null;
            case 1:
               return null;
            case 2:
               return null;
            case 3:
               return MediaStore.Video.Media.DATE_ADDED + " DESC";
        }
        return null;
    }
}
