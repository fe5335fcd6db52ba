/*
 * Robolectric tests for the Categories page and the category page with its bar of numbered page
 * buttons. The first test opens Categories from MainActivity, taps the first category and builds
 * NewWindowActivity from the captured intent. The second builds category pages directly with
 * categoryPage. It drives the bar while reading the fragment's appSettings.adCounter and its
 * progress view, which loading treats as busy while visible. titles reads each adapter item as a
 * Track title.
 */
package com.dranovo.fastdownloader.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.MainActivity;
import com.dranovo.fastdownloader.activity.NewWindowActivity;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VimeoCategoriesTest extends HostTest {

    /** Job 7: the Categories page shows the stand-in's categories; a tap opens that category's paged list. */
    @Test
    public void categoriesGridOpensCategoryWithPageBar() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.pageCategories).performClick();
        idleUntil("categories page", () -> main.getSupportFragmentManager().findFragmentById(R.id.main) instanceof VimeoCategories);
        // The grid is taken from the fragment's own view once VimeoCategories holds R.id.main.
        AbsListView grid = main.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.grid);
        idleUntil("categories", () -> grid.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Nature", "Music", "Travel", "Animation"), titles(grid));

        // Tapping index 0 should open Nature, the first of the four titles.
        MainSearchTest.click(grid, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewWindowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PageType.CATEGORIES, intent.getSerializableExtra("EXTRA_TYPE"));
        assertEquals("/categories/nature", ((Track) intent.getParcelableExtra("EXTRA_TRACK")).getId());

        NewWindowActivity page = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
        assertEquals("Nature", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.main) instanceof VimeoByCategory);
        AbsListView list = page.findViewById(R.id.grid);
        idleUntil("category videos", () -> list.getAdapter().getCount() == 25);
        // The bar is the parent view of button one, and it shows once a full page of 25 has
        // loaded.
        assertEquals(View.VISIBLE, ((View) page.findViewById(R.id.one).getParent()).getVisibility());
    }

    /** Job 11: button 2 loads page 2 and hides later buttons, taps during a load are refused, ads pace every 4th tap, a short first page hides the bar. */
    @Test
    public void pageBarLoadsPagesPacesAdsAndHidesWhenShort() {
        NewWindowActivity page = categoryPage("/categories/nature", "Nature");
        VimeoByCategory fragment = (VimeoByCategory) page.getSupportFragmentManager().findFragmentById(R.id.main);
        AbsListView list = page.findViewById(R.id.grid);
        // Waiting also for the progress view to hide makes sure the load has finished, since a tap
        // during a load is refused.
        idleUntil("page 1", () -> list.getAdapter().getCount() == 25 && !loading(fragment));
        List<String> first = titles(list);

        page.findViewById(R.id.two).performClick();
        // One tap on button two leaves the counter at 2.
        assertEquals(2, fragment.appSettings.adCounter);
        idleUntil("page 2", () -> list.getAdapter().getCount() == 6 && !loading(fragment));
        Set<String> all = new HashSet<>(first);
        all.addAll(titles(list));
        // 25 page-one titles plus 6 page-two titles give 31 distinct titles, so the two pages do
        // not overlap.
        assertEquals(31, all.size());
        int[] buttons = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.ten};
        for (int i = 0; i < buttons.length; i++) {
            // With only two pages of results, buttons one and two stay visible and three to ten
            // are hidden.
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, page.findViewById(buttons[i]).getVisibility());
        }

        page.findViewById(R.id.one).performClick();
        idleUntil("page 1 again", () -> list.getAdapter().getCount() == 25 && !loading(fragment));
        // Going back to page 1 gives the same titles in the same order.
        assertEquals(first, titles(list));
        page.findViewById(R.id.two).performClick();
        // The taps on one and two raise the counter from 2 to 3 and then to 4.
        assertEquals(4, fragment.appSettings.adCounter);
        page.findViewById(R.id.one).performClick();
        // Tapping one while page 2 is still loading gives the please-wait toast, and the counter
        // stays at 4.
        assertEquals(page.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(4, fragment.appSettings.adCounter);
        idleUntil("page 2 again", () -> list.getAdapter().getCount() == 6 && !loading(fragment));
        page.findViewById(R.id.one).performClick();
        // After the load ends, the next tap takes the counter from 4 back to 1.
        assertEquals(1, fragment.appSettings.adCounter);

        NewWindowActivity music = categoryPage("/categories/music", "Music");
        AbsListView musicList = music.findViewById(R.id.grid);
        // The Music category returns only 12 items, fewer than a full page of 25.
        idleUntil("short first page", () -> musicList.getAdapter().getCount() == 12);
        assertEquals(View.GONE, ((View) music.findViewById(R.id.one).getParent()).getVisibility());
    }

    private static NewWindowActivity categoryPage(String id, String title) {
        Track category = new Track();
        category.setId(id);
        category.setTitle(title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWindowActivity.class)
                .putExtra("EXTRA_TRACK", (android.os.Parcelable) category).putExtra("EXTRA_TYPE", PageType.CATEGORIES);
        return Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
    }

    private static boolean loading(SearchFragment fragment) {
        // Loading is taken as the progress view being VISIBLE; INVISIBLE and GONE both count as
        // idle.
        return fragment.mProgress.getVisibility() == View.VISIBLE;
    }

    private static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<>();
        // Titles are read in adapter order, so the list comparisons above also check order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((Track) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }
}
