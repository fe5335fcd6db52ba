package com.dranovo.fastdownloader.model;

/**
 * Keys of the app's global preferences.
 */
public class Constant {
    /**
     * These names are stored as preference keys. Renaming one loses the saved value.
     */
    public static final String PREF_SEARCH_ORDERS = "PREF_SEARCH_ORDERS";
    public static final String PREF_SEARCH_VIDEO_CHANNEL = "PREF_SEARCH_VIDEO_CHANNEL";
}
