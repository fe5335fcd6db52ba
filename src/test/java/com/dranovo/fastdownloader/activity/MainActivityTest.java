/*
 * Launches MainActivity under Robolectric and walks its page bar. Each tab must be visible, and
 * clicking it must put the expected fragment into the R.id.main container. That is checked by
 * polling through idleUntil, because a page switch may finish on a later looper turn. The settings
 * tab is handled on its own: it starts a separate activity instead of swapping a fragment, so the
 * test reads Robolectric's record of the next started activity.
 */
package com.dranovo.fastdownloader.activity;

import android.view.View;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.bookmarks.Bookmarks;
import com.dranovo.fastdownloader.fragment.MainDownload;
import com.dranovo.fastdownloader.fragment.MainFavorite;
import com.dranovo.fastdownloader.fragment.MainLastView;
import com.dranovo.fastdownloader.fragment.MainSearch;
import com.dranovo.fastdownloader.fragment.VimeoCategories;
import com.dranovo.fastdownloader.app.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends HostTest {

    /** Job 1: the launcher shows the search page, the banner and a bar that opens every page. */
    @Test
    public void startShowsSearchAndOpensEveryPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(current(activity) instanceof MainSearch);
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.adHolder)).getChildCount() > 0);

        // Each row pairs a tab view id with the fragment class it must show. The search tab comes
        // last, so the walk also checks that going back to the start page works after visiting the
        // others.
        Object[][] pages = {{R.id.pageCategories, VimeoCategories.class}, {R.id.pageFavorites, MainFavorite.class},
                {R.id.pageLastView, MainLastView.class}, {R.id.pageDownloads, MainDownload.class},
                {R.id.pageBookmarks, Bookmarks.class}, {R.id.pageSearch, MainSearch.class}};
        for (Object[] page : pages) {
            View tab = activity.findViewById((Integer) page[0]);
            assertEquals(View.VISIBLE, tab.getVisibility());
            tab.performClick();
            idleUntil("page " + page[1], () -> ((Class<?>) page[1]).isInstance(current(activity)));
        }
        activity.findViewById(R.id.pageSettings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns whatever fragment sits in the main container, or null before one is attached;
     * isInstance on null is false, so the wait keeps polling instead of throwing.
     */
    private static Object current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main);
    }
}
