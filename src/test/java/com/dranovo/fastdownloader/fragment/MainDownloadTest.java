/*
 * Robolectric tests for the Downloads and Last viewed pages of MainActivity. The first test puts
 * two download rows in MyProvider and writes their files to disk. It opens the Downloads page,
 * checks newest-first order and playing a row, then deletes the older row through MenuActivity and
 * its confirm dialog. The second test switches between the two pages several times and counts the
 * loaders in the LoaderManager dump. The helpers find the page's list, give it a fixed size so its
 * rows exist as children, and read a row's title.
 */
package com.dranovo.fastdownloader.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.MainActivity;
import com.dranovo.fastdownloader.activity.MenuActivity;
import com.dranovo.fastdownloader.db.MyProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainDownloadTest extends HostTest {

    /** Job 20: the Downloads page lists downloads newest first, plays a file and deletes one through the menu. */
    @Test
    public void downloadsPageListsPlaysAndDeletes() throws Exception {
        // setupActivity takes MainActivity through create, start and resume, so its page buttons
        // can be clicked right away.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The January row is inserted before the February row, so newest-first order has to come
        // from date_added and not from insert order.
        File older = downloaded(activity, "4100003", "Older clip", "2024-01-01 10:00:00");
        File newer = downloaded(activity, "4100001", "Newer clip", "2024-02-01 10:00:00");
        activity.findViewById(R.id.pageDownloads).performClick();
        // The list is looked up again on each check because the MainDownload fragment and its view
        // may not exist until the page switch has run.
        idleUntil("two downloads", () -> list(activity) != null && list(activity).getCount() == 2);
        AbsListView list = list(activity);
        // AbsListView makes child views only during layout, and getChildAt and title below read
        // those children.
        layout(list);
        assertEquals("Newer clip", title(list, 0));
        assertEquals("Older clip", title(list, 1));

        // Position 0 is the February row, so the play intent must point at the newer file.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(newer), play.getData());

        // Row 1 is the older clip, so this menu is the one whose Delete removes the older file.
        list.getChildAt(1).findViewById(R.id.menuButton).performClick();
        Intent menuIntent = shadowOf(activity).getNextStartedActivity();
        assertTrue(menuIntent.getBooleanExtra("EXTRA_IS_DOWNLOADED", false));
        // The captured intent is fed into a real MenuActivity, so the extras the row sent are what
        // drive the menu here.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.menuDownload).getVisibility());
        menu.findViewById(R.id.menuDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the latest dialog confirms the delete; idling the main looper
        // then runs the work it posted before the file checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // The list object was captured before the delete and is polled until the reload shows one
        // row, then laid out again because the old children are stale.
        idleUntil("deleted row gone", () -> list.getCount() == 1);
        layout(list);
        assertEquals("Newer clip", title(list, 0));
    }

    /** Jobs 14, 20: going back to the Downloads and Last viewed pages restarts their loaders instead of adding more. */
    @Test
    public void revisitedPagesKeepOneLoaderEach() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each page is visited twice in the order Downloads, Last viewed, Downloads, Last viewed,
        // and queued work runs after each click so the second visits find the first visits'
        // loaders.
        for (int page : new int[]{R.id.pageDownloads, R.id.pageLastView, R.id.pageDownloads, R.id.pageLastView}) {
            activity.findViewById(page).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        idleUntil("one loader a page", () -> {
            StringWriter dump = new StringWriter();
            activity.getLoaderManager().dump("", null, new PrintWriter(dump), null);
            // The split counts how often a newline followed by two spaces and # occurs, and each
            // occurrence is taken as one loader entry. Two entries give three pieces, so length
            // minus one equals 2. The -1 limit keeps trailing empty pieces, so a match at the very
            // end still counts.
            return dump.toString().split("\n  #", -1).length - 1 == 2;
        });
    }

    private static File downloaded(Context context, String id, String title, String date) throws Exception {
        // Both files go in the Video Downloads folder under the public Downloads directory, and
        // mkdirs is harmless when the folder already exists.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Video Downloads");
        folder.mkdirs();
        File file = new File(folder, title + ".mp4");
        // Four bytes are written so a real file exists whose deletion can be checked.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        ContentValues values = new ContentValues();
        values.put("track_id", "/videos/" + id);
        values.put("track_name", title);
        // The absolute file path is stored as the stream, and the play test compares it with
        // Uri.fromFile of the same File.
        values.put("stream", file.getAbsolutePath());
        values.put("type", "video");
        values.put("date_added", date);
        context.getContentResolver().insert(MyProvider.DOWNLOAD_URI, values);
        return file;
    }

    private static AbsListView list(MainActivity activity) {
        Object page = activity.getSupportFragmentManager().findFragmentById(R.id.main);
        // Null is returned while another page or a fragment without a view is in R.id.main, so
        // callers can poll this before the page switch finishes.
        return page instanceof MainDownload && ((MainDownload) page).getView() != null
                ? (AbsListView) ((MainDownload) page).getView().findViewById(R.id.grid) : null;
    }

    private static void layout(AbsListView list) {
        // Exact specs of 480 by 800 give the list a fixed size whatever its parent is.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static String title(AbsListView list, int row) {
        // row is a child index, not an adapter position, and it holds only after layout has made
        // that child.
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }
}
