/*
 * Checks MyProvider only through the ContentResolver. It runs the same type, insert, update, count
 * and delete round trip over the six table URIs. It then tests single-row URIs built from an
 * inserted id, unique names in search and playlist, and the IllegalArgumentException raised for a
 * path that matches no table. The values and count helpers build a one-column row and count the
 * rows whose column equals a given value.
 */
package com.dranovo.fastdownloader.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dranovo.fastdownloader.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class MyProviderTest extends HostTest {

    /** Job 22: insert/query/update/delete and types on the six tables, single-row URIs as insert returns them, unknown URIs and unique names. */
    @Test
    public void providerServesTheSixTables() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each entry holds the table URI, the suffix used in its MIME types, and a text column
        // used to find the test row.
        Object[][] tables = {{MyProvider.FAVORITE_URI, "favorite", "track_name"}, {MyProvider.PLAYLIST_URI, "playlist", "playlist_name"},
                {MyProvider.SEARCH_URI, "search", "name"}, {MyProvider.LAST_VIEW_URI, "last_view", "track_name"},
                {MyProvider.BOOKMARK_URI, "bookmark", "name"}, {MyProvider.DOWNLOAD_URI, "download", "track_name"}};
        for (Object[] t : tables) {
            Uri uri = (Uri) t[0];
            String column = (String) t[2];
            // The bare URI gets the directory type. A URI ending in an id such as 7 gets the
            // single-item type, and that id need not exist.
            assertEquals("vnd.android.cursor.dir/vnd.endcodedev.all_" + t[1], resolver.getType(uri));
            assertEquals("vnd.android.cursor.item/vnd.endcodedev.single_" + t[1], resolver.getType(Uri.withAppendedPath(uri, "7")));
            assertNotNull(resolver.insert(uri, values(column, "first")));
            assertEquals(1, count(resolver, uri, column, "first"));
            // Renaming first to second, with the counts checked before and after, shows that
            // exactly one row matched and changed.
            assertEquals(1, resolver.update(uri, values(column, "second"), column + " = ?", new String[]{"first"}));
            assertEquals(1, count(resolver, uri, column, "second"));
            assertEquals(1, resolver.delete(uri, column + " = ?", new String[]{"second"}));
            // Deleting the row leaves the table without it before the later unique-name checks.
            assertEquals(0, count(resolver, uri, column, "second"));
        }

        resolver.insert(MyProvider.SEARCH_URI, values("name", "nature"));
        // parseId reads the trailing id from the URI that insert returns, and that id is reused
        // below to build a single-row URI.
        long id = ContentUris.parseId(resolver.insert(MyProvider.SEARCH_URI, values("name", "music")));
        try (Cursor one = resolver.query(Uri.withAppendedPath(MyProvider.SEARCH_URI, "" + id), null, null, null, null)) {
            assertEquals(1, one.getCount());
            one.moveToFirst();
            assertEquals("music", one.getString(one.getColumnIndex("name")));
        }
        // A second nature is rejected, and insert returns null instead of a URI.
        assertNull(resolver.insert(MyProvider.SEARCH_URI, values("name", "nature")));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(MyProvider.SEARCH_URI, "" + id), null, null));
        // Deleting music by its id leaves only the one nature row.
        assertEquals(1, count(resolver, MyProvider.SEARCH_URI, "name", "nature"));
        Uri walks = resolver.insert(MyProvider.PLAYLIST_URI, values("playlist_name", "Walks"));
        assertNull(resolver.insert(MyProvider.PLAYLIST_URI, values("playlist_name", "Walks")));
        // The URI returned by insert addresses that playlist row alone, so an update with no
        // selection renames only Walks.
        assertEquals(1, resolver.update(walks, values("playlist_name", "Rambles"), null, null));
        assertEquals(1, count(resolver, MyProvider.PLAYLIST_URI, "playlist_name", "Rambles"));

        // This path is under the provider's authority but matches no table.
        Uri unknown = Uri.parse("content://" + MyProvider.AUTHORITY + "/table_unknown");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values("name", "x")));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values("name", "x"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }

    private static ContentValues values(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    private static int count(ContentResolver resolver, Uri uri, String column, String value) {
        try (Cursor c = resolver.query(uri, null, column + " = ?", new String[]{value}, null)) {
            return c.getCount();
        }
    }
}
