/*
 * Static helpers that read and write the app's playlists, favorites, downloads, last-viewed
 * entries, search history and bookmarks through MyProvider's content URIs, plus one that removes a
 * video from MediaStore and from disk. Favorite rows carry a playlist name column, so
 * playlist-level changes run in two steps: first the playlist table, then the favorite rows that
 * name that playlist. The favorite, last-view and download writers store the same nine track
 * columns, and initTrack turns a cursor row from any of them back into a Track. Adding or removing
 * a favorite also updates the favorite map held by MyApp's singleton, and removal sends a
 * broadcast so favorite screens can refresh.
 */
package com.dranovo.fastdownloader.db;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.dranovo.fastdownloader.app.MyApp;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Stateless holder of column names and static provider calls; every method takes the Context or
 * Activity whose ContentResolver it uses.
 */
public class MySql {
    /**
     * Used in both the playlist table and the favorite table, which is how favorite rows are tied
     * to a playlist by name.
     */
    public final static String COLUMN_NAME_PLAYLIST = "playlist_name";

    public final static String COLUMN_NAME_TRACK_NAME = "track_name";
    public final static String COLUMN_ALBUM_ART_URL = "artwork";
    public final static String COLUMN_PATH = "stream";
    public final static String COLUMN_CHANNEL_ID = "channel_id";
    public final static String COLUMN_CHANNEL_TITLE = "channel_title";
    public final static String COLUMN_TYPE = "type";
    public static final String COLUMN_PUBLISHED_AT = "publishedAt";
    public final static String COLUMN_TYPE_POS = "position_playlist";
    public final static String COLUMN_TYPE_POS_VIDEO = "position_video";
    public final static String COLUMN_DURATION = "track_duration";
    public static final String COLUMN_TRACK_ID = "track_id";

    /**
     * Bookmark link id column; distinct from the "_id" row id that setNewPosition selects on.
     */
    public final static String COLUMN_BOOK_MARK_ID = "id";
    public final static String COLUMN_BOOK_MARK_NAME = "name";
    /**
     * Same text as COLUMN_TYPE, so both name a column called "type".
     */
    public final static String COLUMN_BOOK_MARK_TYPE = "type";

    /**
     * Same text as COLUMN_BOOK_MARK_NAME; here it is the search-history column filled by
     * saveSearchQuery.
     */
    public final static String COLUMN_NAME = "name";

    /**
     * Bookmark column holding the video type; checkIfBookmarkExist ignores it while
     * removeFromBookmark matches on it.
     */
    public static final String VIDEO_TYPE = "video_type";

    /**
     * Reassigns the playlist column of every favorite row with this track id, so a track stored in
     * several playlists ends up in this one in all of them. The result is true when at least one
     * row changed; zero rows or any exception give false.
     */
    public static boolean moveToPlaylist(Context context, Track track, String playlist){
        ContentResolver resolver = context.getContentResolver();
        ContentValues userValue = new ContentValues();
        userValue.put(MySql.COLUMN_NAME_PLAYLIST, playlist);

        try {
            int result = resolver.update(MyProvider.FAVORITE_URI, userValue, MySql.COLUMN_TRACK_ID + " = ?", new String[]{track.getId()});
            if(result > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes every download row with the track's id and reports whether any were removed;
     * exceptions from the resolver are not caught here.
     */
    public static boolean removeDownload(Context context, Track track){
        ContentResolver resolver = context.getContentResolver();
        int result = resolver.delete(MyProvider.DOWNLOAD_URI, MySql.COLUMN_TRACK_ID + " = ?", new String[]{track.getId()});
        return ( result > 0);
    }

    /**
     * Inserts a playlist row holding only its name; a null URI from the provider or any exception
     * gives false.
     */
    public static boolean createPlaylist(Context context, String playlistName){
        ContentResolver resolver = context.getContentResolver();
        ContentValues userValue = new ContentValues(1);
        userValue.put(MySql.COLUMN_NAME_PLAYLIST, playlistName);
        try {
            Uri uri = resolver.insert(MyProvider.PLAYLIST_URI, userValue);
            if(uri != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Favorites, last-view and download rows share the same column set, so initTrack can read any
     * of them back. On success the track also enters MyApp's favorite map.
     */
    public static boolean addToPlaylist(Context context, Track track, String playlist){
        ContentResolver resolver = context.getContentResolver();
        ContentValues userValue = new ContentValues();
        userValue.put(MySql.COLUMN_TRACK_ID, track.getId());
        userValue.put(MySql.COLUMN_NAME_TRACK_NAME, track.getName());
        userValue.put(MySql.COLUMN_PATH, track.getPath());
        userValue.put(MySql.COLUMN_ALBUM_ART_URL, track.getThumbnailURL());
        userValue.put(MySql.COLUMN_CHANNEL_ID, track.getChannelId());
        userValue.put(MySql.COLUMN_CHANNEL_TITLE, track.getChannelTitle());
        userValue.put(MySql.COLUMN_TYPE, track.getType());
        userValue.put(MySql.COLUMN_PUBLISHED_AT, track.getPublisgedAt());
        userValue.put(MySql.COLUMN_DURATION, track.getDuration());
        userValue.put(MySql.COLUMN_NAME_PLAYLIST, playlist);

        try {
            // The favorite map is changed only after the provider returns a row URI, so a null URI
            // or an exception leaves it as it was.
            Uri uri = resolver.insert(MyProvider.FAVORITE_URI, userValue);
            if(uri != null) {
                MyApp.getInstance().addToFavoriteMap(track);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the same nine track columns as addToPlaylist but no playlist name, into the last-view
     * table; a null URI or an exception gives false.
     */
    public static boolean addToLastView(Context context, Track track){
        ContentResolver resolver = context.getContentResolver();
        ContentValues userValue = new ContentValues();
        userValue.put(MySql.COLUMN_TRACK_ID, track.getId());
        userValue.put(MySql.COLUMN_NAME_TRACK_NAME, track.getName());
        userValue.put(MySql.COLUMN_PATH, track.getPath());
        userValue.put(MySql.COLUMN_ALBUM_ART_URL, track.getThumbnailURL());
        userValue.put(MySql.COLUMN_CHANNEL_ID, track.getChannelId());
        userValue.put(MySql.COLUMN_CHANNEL_TITLE, track.getChannelTitle());
        userValue.put(MySql.COLUMN_TYPE, track.getType());
        userValue.put(MySql.COLUMN_PUBLISHED_AT, track.getPublisgedAt());
        userValue.put(MySql.COLUMN_DURATION, track.getDuration());

        try {
            Uri uri = resolver.insert(MyProvider.LAST_VIEW_URI, userValue);
            if(uri != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same columns as addToLastView, written to the download table; removeDownload later deletes
     * these rows by track id.
     */
    public static boolean addToDownload(Context context, Track track){
        ContentResolver resolver = context.getContentResolver();
        ContentValues userValue = new ContentValues();
        userValue.put(MySql.COLUMN_TRACK_ID, track.getId());
        userValue.put(MySql.COLUMN_NAME_TRACK_NAME, track.getName());
        userValue.put(MySql.COLUMN_PATH, track.getPath());
        userValue.put(MySql.COLUMN_ALBUM_ART_URL, track.getThumbnailURL());
        userValue.put(MySql.COLUMN_CHANNEL_ID, track.getChannelId());
        userValue.put(MySql.COLUMN_CHANNEL_TITLE, track.getChannelTitle());
        userValue.put(MySql.COLUMN_TYPE, track.getType());
        userValue.put(MySql.COLUMN_PUBLISHED_AT, track.getPublisgedAt());
        userValue.put(MySql.COLUMN_DURATION, track.getDuration());

        try {
            Uri uri = resolver.insert(MyProvider.DOWNLOAD_URI, userValue);
            if(uri != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deletePlaylist(Context context, String playlist){
        // An empty or null name returns before any provider call.
        if(TextUtils.isEmpty(playlist))
            return false;
        int result = -1;
        ContentResolver resolver = context.getContentResolver();
        result = resolver.delete(MyProvider.PLAYLIST_URI, MySql.COLUMN_NAME_PLAYLIST + " = ?", new String[]{playlist});
        // Favorite rows are deleted only if a playlist row was deleted. The returned value is the
        // count from the second delete, so a playlist whose row went away but had no entries still
        // yields false.
        if(result > 0){
            result = resolver.delete(MyProvider.FAVORITE_URI, MySql.COLUMN_NAME_PLAYLIST + " = ?", new String[]{playlist});
        }
        return (result > 0) ? true: false;

    }

    /**
     * Only newName is checked; oldName goes straight into the selection.
     */
    public static boolean renamePlaylist(Context context, String oldName, String newName){
        if (newName == null || newName.length() == 0)
            return false;
        int result = -1;
        ContentResolver resolver = context.getContentResolver();
        ContentValues userValue = new ContentValues(1);
        userValue.put(MySql.COLUMN_NAME_PLAYLIST, newName);
        result = resolver.update(MyProvider.PLAYLIST_URI, userValue, MySql.COLUMN_NAME_PLAYLIST + " = ?", new String[]{oldName});

        // Favorites are renamed only after the playlist row was. As in deletePlaylist, result is
        // overwritten, so renaming an empty playlist returns false even though its row now has the
        // new name.
        if(result > 0)
            result = resolver.update(MyProvider.FAVORITE_URI, userValue, MySql.COLUMN_NAME_PLAYLIST + " = ?", new String[]{oldName});
        return (result > 0) ? true: false;

    }


    public static boolean removeFavorite(Context context, Track track, String playlist){
        boolean isDell = false;
        try {
         Log.i("removeFavorite" , track.getId());

        String whereClause = MySql.COLUMN_TRACK_ID + " = ?" ;
        String[] whereArgs = new String[]{track.getId()};

        // With no playlist the clause stays "track_id = ?" and the track is deleted from every
        // playlist; with one, e.g. ("abc", "Road") the clause becomes "track_id = ? AND
        // playlist_name = ?" and only that entry goes.
        if (!TextUtils.isEmpty(playlist)){
            whereClause += " AND "+ MySql.COLUMN_NAME_PLAYLIST + " = ?";
            whereArgs = new String[]{track.getId(),playlist};
        }

        ContentResolver resolver = context.getContentResolver();
        int result = resolver.delete(MyProvider.FAVORITE_URI, whereClause, whereArgs);

            isDell = result > 0;
            // The map update and the "ACTION_UPDATE_MAIN_FAVORITE" broadcast with
            // update_adapter=true happen only when a row was deleted; any exception leaves isDell
            // false.
            if(isDell) {
                MyApp.getInstance().removeFromFavoriteMap(track);
                Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDell;
    }

    /**
     * Matches on track id only, so every favorite row of that track, in any playlist, gets the new
     * track name. An empty newName or any exception returns false.
     */
    public static boolean renameFavorite(Context context, Track track, String oldName, String newName){
        Log.i("editFavorite" , track.getId());
        try {
            if(!TextUtils.isEmpty(newName)){

            String[] whereArgs = new String[]{track.getId()};
            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put(MySql.COLUMN_NAME_TRACK_NAME, newName);

            int result = resolver.update(MyProvider.FAVORITE_URI, values, MySql.COLUMN_TRACK_ID + " = ?", whereArgs);
            return result > 0;
        }
        } catch (Exception e) {

        }

        return false;
    }


    public static void deleteVideoFromMedia(Context context, String path, String id) {
        // Nothing happens for an empty path. A null or non-numeric id makes Long.valueOf throw
        // NumberFormatException, which is caught and logged.
        if (!TextUtils.isEmpty(path)) {
            try {
                long vId = Long.valueOf(id);

                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vId);

                int videosDeleted = context.getContentResolver().delete(deleteUri, null, null);

                // The file on disk is deleted only after MediaStore reported a removed row, so a
                // path with no matching media id keeps its file.
                if (videosDeleted > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The insert runs on a new thread so the caller is not blocked; the method returns before the
     * row is written and the insert's result is not reported. The arguments are copied into final
     * locals so the anonymous Runnable can capture them.
     */
    public static void saveSearchQuery(Context ctx, String query) {
        final String name = query;
        final Context context = ctx;
        Thread queryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = MyProvider.SEARCH_URI;
                ContentResolver resolver = context.getContentResolver();
                ContentValues searchValue = new ContentValues(1);
                searchValue.put(MySql.COLUMN_NAME, name);
                resolver.insert(uri, searchValue);
            }
        });
        queryThread.start();
    }

    /**
     * Reads the nine track columns by name from the cursor's current row, so the cursor must
     * already be positioned on a row whose projection includes them. The track is always marked as
     * video, and the stored track name becomes its title.
     */
    public static Track initTrack(Cursor cursor){
        Track track = new Track();
        String publishedAt = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_PUBLISHED_AT));
        String trackId = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_TRACK_ID));
        String trackName = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_NAME_TRACK_NAME));
        String stream = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_PATH));
        String type = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_TYPE));
        String artwork = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_ALBUM_ART_URL));
        String track_duration = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_DURATION));
        String channel_id = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_CHANNEL_ID));
        String channel_title = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_CHANNEL_TITLE));
        track.setId(trackId);
        track.setVideo(true);
        track.setDuration(track_duration);
        track.setPath(stream);
        track.setType(type);
        track.setThumbnailURL(artwork);
        track.setTitle(trackName);
        track.setChannelId(channel_id);
        track.setChannelTitle(channel_title);
        track.setPublisgedAt(publishedAt);
        return track;
    }

    /**
     * Same column reads and setters as initTrack, applied to a last-view cursor row.
     */
    public static Track initTrackLastView(Cursor cursor){
        Track track = new Track();
        String publishedAt = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_PUBLISHED_AT));
        String trackId = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_TRACK_ID));
        String trackName = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_NAME_TRACK_NAME));
        String stream = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_PATH));
        String type = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_TYPE));
        String artwork = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_ALBUM_ART_URL));
        String track_duration = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_DURATION));
        String channel_id = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_CHANNEL_ID));
        String channel_title = cursor.getString(cursor.getColumnIndex(MySql.COLUMN_CHANNEL_TITLE));
        track.setId(trackId);
        track.setVideo(true);
        track.setDuration(track_duration);
        track.setPath(stream);
        track.setType(type);
        track.setThumbnailURL(artwork);
        track.setTitle(trackName);
        track.setChannelId(channel_id);
        track.setChannelTitle(channel_title);
        track.setPublisgedAt(publishedAt);
        return track;
    }

    /**
     * Builds one update per entry in order, writing its index as the position of the favorite row
     * whose "_id" equals that entry, and sends them to the provider in one applyBatch call. For
     * order [a, b, c] the rows get "0", "1" and "2".
     */
    public static void setNewPosition(Context context, LinkedList<String> order, final String playlist){
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (int i = 0; i < order.size(); i++){
            final String _id = order.get(i);
            String selection = "_id = ?";

            // An empty playlist writes the plain "position" column; "---video---" selects
            // position_video and any other name selects position_playlist. The playlist only picks
            // the column and is not part of the selection.
            String columnPos = "position";
            if (!TextUtils.isEmpty(playlist))
                columnPos = playlist.equals("---video---") ? MySql.COLUMN_TYPE_POS_VIDEO: MySql.COLUMN_TYPE_POS;

            ops.add(ContentProviderOperation.newUpdate(MyProvider.FAVORITE_URI)
                    .withValue(columnPos, String.valueOf(i))
                    .withSelection(selection, new String[]{_id})
                    .build());
        }
        try {
            // Each result's row count is logged; RemoteException and OperationApplicationException
            // are logged and the method returns normally.
            ContentProviderResult[] results = context.getContentResolver().applyBatch(MyProvider.AUTHORITY, ops);
            for (ContentProviderResult result: results) {
                Log.i("setNewPosition()", result.count+"");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-step delete as deletePlaylist: favorite rows go only after a playlist row was
     * removed, and the returned value is the count from the second delete.
     */
    public static boolean removePlaylist(Context context, String playlist){
        if(TextUtils.isEmpty(playlist))
            return false;
        int result = -1;
        ContentResolver resolver = context.getContentResolver();
        result = resolver.delete(MyProvider.PLAYLIST_URI, MySql.COLUMN_NAME_PLAYLIST+" = ? ", new String[]{playlist});
        if(result > 0){
            result = resolver.delete(MyProvider.FAVORITE_URI, MySql.COLUMN_NAME_PLAYLIST+" = ? ", new String[]{playlist});
        }
        return (result > 0) ? true: false;

    }

    /**
     * Unlike removePlaylist, the playlist's entries are kept and moved to the empty playlist name
     * before the playlist row is deleted.
     */
    public static boolean removePlaylistWithoutElements(Context context, String playlist){
        if(TextUtils.isEmpty(playlist))
            return false;
        int result = -1;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MyProvider.PLAYLIST_URI, null, MySql.COLUMN_NAME_PLAYLIST+" = ? ", new String[]{playlist}, null);
        // The entries are moved while the playlist row still exists; the result is then that of
        // the playlist delete below.
        if(cursor != null && cursor.moveToFirst()){
            try {
                // The same update runs once per matching playlist row; after the first pass no
                // favorite row still carries the old name, so later passes change nothing. An
                // exception here is swallowed and the delete below still runs.
                do{
                    ContentValues playlistValue = new ContentValues();
                    playlistValue.put(MySql.COLUMN_NAME_PLAYLIST, "");
                    result = resolver.update(MyProvider.FAVORITE_URI, playlistValue, MySql.COLUMN_NAME_PLAYLIST+" = ? ", new String[]{playlist});
                } while (cursor.moveToNext());
            } catch (Exception e) {
            }
        }
        // The cursor is closed before the delete whether or not it had rows.
        if (cursor != null) cursor.close();
        result = resolver.delete(MyProvider.PLAYLIST_URI, MySql.COLUMN_NAME_PLAYLIST+" = ? ", new String[]{playlist});
        return ((result > 0) ? true : false);
    }


    /**
     * A bookmark exists if any row has this name and page type, whatever its video type; a null
     * screenName is searched as the text "null", and a null cursor counts as not found.
     */
    public static boolean checkIfBookmarkExist(Activity context, PageType pageType, String screenName) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MyProvider.BOOKMARK_URI,
                null,
                COLUMN_BOOK_MARK_NAME + " = ? AND "+MySql.COLUMN_BOOK_MARK_TYPE+" = ?",
                new String[]{""+screenName, pageType.name()},
                null);
        boolean id_exist = false;
        if(cursor != null) {
            id_exist = (cursor.getCount() > 0);
            cursor.close();
        }

        return id_exist;
    }

    /**
     * Concatenating with "" stores a null name or id as the text "null", matching how
     * checkIfBookmarkExist searches. The video type goes in the column named by VIDEO_TYPE.
     */
    public static boolean addToBookmark(Activity activity, String videoType, PageType pageType, String screenName, String linkID){
        ContentResolver contentResolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MySql.COLUMN_BOOK_MARK_NAME, ""+screenName);
        values.put(MySql.COLUMN_BOOK_MARK_ID, ""+linkID);
        values.put(MySql.COLUMN_BOOK_MARK_TYPE, pageType.name());
        values.put(MySql.VIDEO_TYPE, videoType);
        // A null URI from the provider gives false; exceptions from the insert are not caught
        // here.
        Uri uri = contentResolver.insert(MyProvider.BOOKMARK_URI, values);
        return (uri != null);
    }

    /**
     * Matches on video type, page type and name together. pageType is compared as given, so it
     * must equal the PageType.name() text that addToBookmark stored.
     */
    public static boolean removeFromBookmark(Context context, String videoType, String pageType, String screenName) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = MySql.VIDEO_TYPE + " = ? AND " + MySql.COLUMN_BOOK_MARK_TYPE + " = ? AND " + MySql.COLUMN_BOOK_MARK_NAME + " = ?";
        String[] whereArgs = new String[]{videoType, pageType, screenName};
        int dellCount = contentResolver.delete(MyProvider.BOOKMARK_URI, selection, whereArgs);
        return dellCount > 0;
    }
}
