/*
 * Exposes six SQLite tables (playlist, favorite, search, last view, bookmark, download) through
 * content URIs. sUriMatcher turns "table" and "table/number" paths into codes; each of query,
 * insert, update and delete maps the code to a table, adds a key condition for the numbered form
 * where it has one, and runs the call on the AppDB helper. Writes call notifyChange on the URI
 * they were given, and query registers that URI on its cursor, so loaders over a table reload
 * after changes to it. The framework calls onCreate, which creates AppDB, before any other method
 * runs.
 */
package com.dranovo.fastdownloader.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class MyProvider extends ContentProvider {

    /**
     * Log tag for creation, insert and upgrade messages.
     */
    private static final String TAG = "AppProvider";

    /**
     * Authority part of every URI below and of the matcher entries; all six table URIs are built
     * on it.
     */
    public static final String AUTHORITY = "com.video.downloader.sql.my_provider";
    private static final String TABLE_PLAYLIST = "table_playlist";
    private static final String TABLE_FAVORITE = "table_favorite";
    private static final String TABLE_SEARCH = "table_search";
    private static final String TABLE_LAST_VIEW = "table_last_view";
    private static final String TABLE_BOOKMARK = "table_bookmark";
    private static final String TABLE_DOWNLOAD = "table_download";

    /**
     * Match codes returned by sUriMatcher: odd values for a whole table path, even values for the
     * same path followed by a numeric segment.
     */
    public static final int ALL_FAVORITE = 1;
    public static final int SINGLE_FAVORITE = 2;
    public static final int ALL_PLAYLIST = 3;
    public static final int SINGLE_PLAYLIST = 4;
    public static final int ALL_SEARCH = 5;
    public static final int SINGLE_SEARCH = 6;
    public static final int ALL_LAST_VIEW = 7;
    public static final int SINGLE_LAST_VIEW = 8;
    public static final int ALL_BOOKMARK = 9;
    public static final int SINGLE_BOOKMARK = 10;
    public static final int ALL_DOWNLOAD = 11;
    public static final int SINGLE_DOWNLOAD = 12;

    /**
     * Primary key column created in every table.
     */
    private static final String _ID = "_id";
    /**
     * Column holding a track's id in the favorite, last view and download tables; delete and
     * update match on it for numbered favorite URIs.
     */
    private static final String TRACK_ID = "track_id";

    /**
     * Base URI with an empty path; insert appends a table name and the new row id to it to build
     * the URI it returns.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
    public static final Uri PLAYLIST_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PLAYLIST);
    public static final Uri FAVORITE_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITE);
    public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_SEARCH);
    public static final Uri LAST_VIEW_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_LAST_VIEW);
    public static final Uri BOOKMARK_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_BOOKMARK);
    public static final Uri DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_DOWNLOAD);


    /**
     * Created in onCreate; every query and write goes through this one helper.
     */
    private AppDB mDatabase;




    /**
     * Opens the database lazily on the first getWritableDatabase or getReadableDatabase call,
     * running onCreate for a new file and onUpgrade when the stored version is lower.
     */
    private static class AppDB extends SQLiteOpenHelper {
        /**
         * Raising this number makes the helper call onUpgrade on existing databases.
         */
        public final static int DATABASE_VERSION = 1;
        public final static String DATABASE_NAME = "db_vimeo_download";

        public AppDB(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Columns shared by the favorite, last view and download tables
            String parent = "type VARCHAR, " +
                    "channel_id VARCHAR, " +
                    "channel_title VARCHAR, " +
                    "track_id VARCHAR, " +
                    "track_name VARCHAR, " +
                    "track_duration VARCHAR, " +
                    "stream VARCHAR, " +
                    "artwork VARCHAR, " +
                    "publishedAt VARCHAR, " +
                    "date_added DATETIME DEFAULT CURRENT_TIMESTAMP);";

            // Bookmark rows carry their own id, name, type and video_type columns; the bookmarks
            // list and adapter read id, name, type and video_type from them.
            String table_bookmark = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARK + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id VARCHAR, " +
                    "name VARCHAR, " +
                    "other VARCHAR, " +
                    "type VARCHAR, " +
                    "video_type VARCHAR);";
            db.execSQL(table_bookmark);

            // name is UNIQUE, so inserting a search text already stored fails and insert then
            // returns null.
            String table_search = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date_added"
                    + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    "name VARCHAR UNIQUE);";

            db.execSQL(table_search);

            // playlist_name is UNIQUE in the same way, so two playlists cannot share a name.
            String table_playlist = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLIST + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "playlist_name VARCHAR UNIQUE);";

            db.execSQL(table_playlist);

            // The shared column string ends with ");", which closes the statement, so it must be
            // the last piece of each statement that uses it.
            String table_favorite = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "position_video INTEGER DEFAULT 0, " +
                    "position_playlist INTEGER DEFAULT 0, " +
                    "other VARCHAR, " +
                    "playlist_name VARCHAR, " +
                    parent;

            db.execSQL(table_favorite);

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LAST_VIEW + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "other VARCHAR, " + parent);

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "other VARCHAR, " + parent);


        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "on upgrade table");
            // Every statement uses CREATE TABLE IF NOT EXISTS, so an upgrade adds only tables that
            // are missing; existing tables keep their data and their old columns.
            onCreate(db);
        }
    }

    /**
     * The platform instantiates providers through a public no-argument constructor; setup happens
     * in onCreate instead.
     */
    public MyProvider() {

    }

    @Override
    public String getType(Uri uri) {
        // Whole-table codes report a "vnd.android.cursor.dir" type and numbered codes an
        // "vnd.android.cursor.item" type; any other URI throws.
        switch (sUriMatcher.match(uri)) {
            case ALL_FAVORITE:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_favorite";
            case SINGLE_FAVORITE:
                return "vnd.android.cursor.item/vnd.endcodedev.single_favorite";
            case ALL_PLAYLIST:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_playlist";
            case SINGLE_PLAYLIST:
                return "vnd.android.cursor.item/vnd.endcodedev.single_playlist";
            case ALL_SEARCH:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_search";
            case SINGLE_SEARCH:
                return "vnd.android.cursor.item/vnd.endcodedev.single_search";
            case ALL_LAST_VIEW:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_last_view";
            case SINGLE_LAST_VIEW:
                return "vnd.android.cursor.item/vnd.endcodedev.single_last_view";
            case ALL_BOOKMARK:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_bookmark";
            case SINGLE_BOOKMARK:
                return "vnd.android.cursor.item/vnd.endcodedev.single_bookmark";
            case ALL_DOWNLOAD:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_download";
            case SINGLE_DOWNLOAD:
                return "vnd.android.cursor.item/vnd.endcodedev.single_download";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Works out the table and, for numbered URIs, a key condition, then deletes matching rows
        // and returns their count.
        int delCount = 0;
        String table;
        switch (sUriMatcher.match(uri)) {
            case ALL_FAVORITE:
                table = TABLE_FAVORITE;
                break;
            case SINGLE_FAVORITE:
                table = TABLE_FAVORITE;
                String idFav = uri.getLastPathSegment();
                // A caller's selection is kept and the key condition joined to it: for a favorite
                // URI ending in 42 with selection "type = ?", the clause becomes "type = ? AND
                // track_id = 42".
                if (TextUtils.isEmpty(selection)) {
                    selection = TRACK_ID
                            + " = "
                            + idFav;
                } else {
                    selection = selection
                            + " AND " + TRACK_ID
                            + " = "
                            + idFav;
                }
                break;
            case ALL_PLAYLIST:
                table = TABLE_PLAYLIST;
                break;
            case SINGLE_PLAYLIST:
                table = TABLE_PLAYLIST;
                // Playlist and search rows are matched on _id, while favorite and last view rows
                // are matched on track_id.
                String idPlaylist = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = _ID
                            + " = "
                            + idPlaylist;
                } else {
                    selection = selection
                            + " AND "
                            + _ID
                            + " = "
                            + idPlaylist;
                }
                break;
            case ALL_SEARCH:
                table = TABLE_SEARCH;
                break;
            case SINGLE_SEARCH:
                table = TABLE_SEARCH;
                String idSearch = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = _ID
                            + " = "
                            + idSearch;
                } else {
                    selection = selection
                            + " AND "
                            + _ID
                            + " = "
                            + idSearch;
                }
                break;
            case ALL_LAST_VIEW:
                table = TABLE_LAST_VIEW;
                break;
            case SINGLE_LAST_VIEW:
                table = TABLE_LAST_VIEW;
                String idLast = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = TRACK_ID
                            + " = "
                            + idLast;
                } else {
                    selection = selection + " AND "
                            + TRACK_ID
                            + " = "
                            + idLast;
                }
                break;
            case ALL_BOOKMARK:
                table = TABLE_BOOKMARK;
                break;
            case SINGLE_BOOKMARK:
                table = TABLE_BOOKMARK;
                // Bookmark rows are matched on their own id column, not on _id.
                String idBook = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "id"
                            + " = "
                            + idBook;
                } else {
                    selection = selection + " AND "
                            + "id"
                            + " = "
                            + idBook;
                }
                break;
            case ALL_DOWNLOAD:
                table = TABLE_DOWNLOAD;
                break;
            case SINGLE_DOWNLOAD:
                table = TABLE_DOWNLOAD;
                String iddown = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "id"
                            + " = "
                            + iddown;
                } else {
                    selection = selection + " AND "
                            + "id"
                            + " = "
                            + iddown;
                }
                break;
            default:
                // If the URI does not match any of the known types, throw an
                // exception
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // For a whole-table URI with a null selection, SQLiteDatabase.delete removes every row of
        // the table and returns their count.
        delCount = db.delete(table, selection, selectionArgs);
        // Observers of the table URI also hear about a numbered URI, because cursors register
        // their notification URI together with descendants.
        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "on create DB");
        // The database file is not opened here; AppDB opens it on the first read or write.
        // Returning true tells the platform the provider loaded.
        mDatabase = new AppDB(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // An insert without values is rejected before a database is opened.
        if (values == null) {
            throw new NullPointerException();
        }
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        String table;
        // Numbered URIs insert into the same table as whole-table URIs; the trailing number is
        // ignored and the new row gets its own _id.
        switch (sUriMatcher.match(uri)) {
            case ALL_FAVORITE:
                table = TABLE_FAVORITE;
                break;
            case SINGLE_FAVORITE:
                table = TABLE_FAVORITE;
                break;
            case ALL_PLAYLIST:
                table = TABLE_PLAYLIST;
                break;
            case SINGLE_PLAYLIST:
                table = TABLE_PLAYLIST;
                break;
            case ALL_SEARCH:
                table = TABLE_SEARCH;
                break;
            case SINGLE_SEARCH:
                table = TABLE_SEARCH;
                break;
            case ALL_LAST_VIEW:
                table = TABLE_LAST_VIEW;
                break;
            case SINGLE_LAST_VIEW:
                table = TABLE_LAST_VIEW;
                break;
            case ALL_BOOKMARK:
                table = TABLE_BOOKMARK;
                break;
            case SINGLE_BOOKMARK:
                table = TABLE_BOOKMARK;
                break;
            case ALL_DOWNLOAD:
                table = TABLE_DOWNLOAD;
                break;
            case SINGLE_DOWNLOAD:
                table = TABLE_DOWNLOAD;
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure, for example a duplicate search name, so
        // only a positive row id counts as success.
        long row = db.insert(table, null, values);
        if (row > 0) {
            // The returned URI is the table name and row id appended to CONTENT_URI: row 7 in the
            // search table gives a URI ending in "/table_search/7".
            Uri insertUri = ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, table), row);
            // The notification goes to the URI the caller passed, not the new row's URI.
            getContext().getContentResolver().notifyChange(uri, null);
            Log.i(TAG, "INSERTED");
            return insertUri;
        }

        // A failed insert sends no change notification.
        Log.i(TAG, "NOT INSERTED");
        return null;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String table;
        // Numbered URIs add a key condition with appendWhere; favorite, playlist, search and last
        // view match _id here, bookmark and download match id.
        switch (sUriMatcher.match(uri)) {
            case ALL_FAVORITE:
                table = TABLE_FAVORITE;
                break;
            case SINGLE_FAVORITE:
                table = TABLE_FAVORITE;
                // The builder joins this condition to the caller's selection, so a favorite URI
                // ending in 5 with selection "type = ?" reads rows where "_id =5 AND (type = ?)".
                queryBuilder.appendWhere(_ID
                        + " ="
                        + uri.getLastPathSegment());
                break;
            case ALL_PLAYLIST:
                table = TABLE_PLAYLIST;
                break;
            case SINGLE_PLAYLIST:
                table = TABLE_PLAYLIST;
                queryBuilder.appendWhere(_ID
                        + " ="
                        + uri.getLastPathSegment());
                break;
            case ALL_SEARCH:
                table = TABLE_SEARCH;
                break;
            case SINGLE_SEARCH:
                table = TABLE_SEARCH;
                queryBuilder.appendWhere(_ID
                        + " ="
                        + uri.getLastPathSegment());
                break;
            case ALL_LAST_VIEW:
                table = TABLE_LAST_VIEW;
                break;
            case SINGLE_LAST_VIEW:
                table = TABLE_LAST_VIEW;
                queryBuilder.appendWhere(_ID
                        + " ="
                        + uri.getLastPathSegment());
                break;
            case ALL_BOOKMARK:
                table = TABLE_BOOKMARK;
                break;
            case SINGLE_BOOKMARK:
                table = TABLE_BOOKMARK;
                queryBuilder.appendWhere("id"
                        + " ="
                        + uri.getLastPathSegment());
                break;
            case ALL_DOWNLOAD:
                table = TABLE_DOWNLOAD;
                break;
            case SINGLE_DOWNLOAD:
                table = TABLE_DOWNLOAD;
                queryBuilder.appendWhere("id"
                        + " ="
                        + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
        Log.i("query", table);
        // The selection and its arguments are logged only when both are present.
        if (selection != null && selectionArgs != null) {
            Log.i("query", selection);
            Log.i("query", Arrays.toString(selectionArgs));
        }
        queryBuilder.setTables(table);
        // No grouping or having clause; the caller's projection, selection, arguments and sort
        // order pass through unchanged.
        Cursor cursor = queryBuilder.query(mDatabase.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
        //notify list view cursor loader to change
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Starts as the favorite table, so the ALL_FAVORITE case needs no assignment of its own.
        String table = TABLE_FAVORITE;
        switch (sUriMatcher.match(uri)) {
            case ALL_FAVORITE:
                break;
            case SINGLE_FAVORITE:
                String idFav = uri.getLastPathSegment();
                // Favorite updates match on track_id, while the playlist, search and last view
                // cases below match on _id.
                if (TextUtils.isEmpty(selection)) {
                    selection = TRACK_ID
                            + " = "
                            + idFav;
                } else {
                    selection = selection + " AND "
                            + TRACK_ID
                            + " = "
                            + idFav;
                }
                break;
            case ALL_PLAYLIST:
                table = TABLE_PLAYLIST;
                break;
            case SINGLE_PLAYLIST:
                table = TABLE_PLAYLIST;
                String idPlaylist = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = _ID
                            + " = "
                            + idPlaylist;
                } else {
                    selection = selection + " AND "
                            + _ID
                            + " = "
                            + idPlaylist;
                }
                break;
            case ALL_SEARCH:
                table = TABLE_SEARCH;
                break;
            case SINGLE_SEARCH:
                table = TABLE_SEARCH;
                String idSearch = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = _ID
                            + " = "
                            + idSearch;
                } else {
                    selection = selection + " AND "
                            + _ID
                            + " = "
                            + idSearch;
                }
                break;
            case ALL_LAST_VIEW:
                table = TABLE_LAST_VIEW;
                break;
            case SINGLE_LAST_VIEW:
                table = TABLE_LAST_VIEW;
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // The leading space only pads the clause and does not change which rows match.
                    selection = " " + _ID
                            + " = "
                            + id;
                } else {
                    selection = selection + " AND "
                            + _ID
                            + " = "
                            + id;
                }
                break;
            case ALL_BOOKMARK:
                table = TABLE_BOOKMARK;
                break;
            case SINGLE_BOOKMARK:
                table = TABLE_BOOKMARK;
                String idBook = uri.getLastPathSegment();
                // Bookmark updates match on the id column, the same key that delete and query use
                // for bookmarks.
                if (TextUtils.isEmpty(selection)) {
                    selection = " " + "id"
                            + " = "
                            + idBook;
                } else {
                    selection = selection + " AND "
                            + "id"
                            + " = "
                            + idBook;
                }
                break;
            case ALL_DOWNLOAD:
                table = TABLE_DOWNLOAD;
                break;
            case SINGLE_DOWNLOAD:
                table = TABLE_DOWNLOAD;
                String iddown = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = " " + "id"
                            + " = "
                            + iddown;
                } else {
                    selection = selection + " AND "
                            + "id"
                            + " = "
                            + iddown;
                }
                break;
            default:
                // If the URI does not match any of the known types, throw an
                // exception
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        // Performs the update and returns the number of rows updated
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // Returns the number of rows changed; a whole-table URI with a null selection updates
        // every row.
        int updateCount = db.update(table, values, selection, selectionArgs);

        // Sent even when no row changed, so loaders on this URI reload after every update call.
        getContext().getContentResolver().notifyChange(uri,
                null);
        return updateCount;
    }
    /*
     * Statically create a new UriMatcher object.
     */

    private static final UriMatcher sUriMatcher;

    /*
     * Initializes the UriMatcher object
     */
    static {


        // Create the new UriMatcher object, adds a URI "match" entities
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


        // Add a URI "match" entities
        sUriMatcher.addURI(AUTHORITY, TABLE_FAVORITE, ALL_FAVORITE);
        // "#" matches only a numeric segment, so a path like table_favorite/abc gets NO_MATCH and
        // every method throws IllegalArgumentException for it.
        sUriMatcher.addURI(AUTHORITY, TABLE_FAVORITE + "/#",
                SINGLE_FAVORITE);
        sUriMatcher.addURI(AUTHORITY, TABLE_PLAYLIST, ALL_PLAYLIST);
        sUriMatcher.addURI(AUTHORITY, TABLE_PLAYLIST + "/#",
                SINGLE_PLAYLIST);
        sUriMatcher.addURI(AUTHORITY, TABLE_SEARCH, ALL_SEARCH);
        sUriMatcher.addURI(AUTHORITY, TABLE_SEARCH
                        + "/#",
                SINGLE_SEARCH);
        sUriMatcher.addURI(AUTHORITY, TABLE_LAST_VIEW, ALL_LAST_VIEW);
        sUriMatcher.addURI(AUTHORITY, TABLE_LAST_VIEW + "/#",
                SINGLE_LAST_VIEW);
        sUriMatcher.addURI(AUTHORITY, TABLE_BOOKMARK, ALL_BOOKMARK);
        sUriMatcher.addURI(AUTHORITY, TABLE_BOOKMARK + "/#",
                SINGLE_BOOKMARK);
        sUriMatcher.addURI(AUTHORITY, TABLE_DOWNLOAD, ALL_DOWNLOAD);
        sUriMatcher.addURI(AUTHORITY, TABLE_DOWNLOAD + "/#",
                SINGLE_DOWNLOAD);

    }
}
