/*
 * Calls VimeoApi directly, with a minimal SearchFragment subclass as its fragment. It checks the
 * request sent, how responses are parsed, and the paging state written back into mTotalVideos and
 * mCurrentPage. One test points the API URL at an in-process HttpServer that serves a hand-built
 * page and records the request. The other tests use the shared stub server, and the URL property
 * is restored in finally so they reach it again.
 */
package com.dranovo.fastdownloader.api;

import android.view.View;
import android.widget.AdapterView;

import com.dranovo.fastdownloader.AppSettings;
import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.activity.BaseActivity;
import com.dranovo.fastdownloader.fragment.SearchFragment;
import com.dranovo.fastdownloader.model.Track;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class VimeoApiTest extends HostTest {
    private final Frag frag = new Frag();
    private final VimeoApi api = new VimeoApi(RuntimeEnvironment.getApplication(), frag);

    /** Jobs 2, 6: the request carries sort and token; items are parsed, skipped or left without a thumbnail. */
    @Test
    public void searchParsesCraftedPage() throws Exception {
        // Item template with id, name, an optional stats fragment and a picture sizes list; the
        // three items differ only in missing stats or fewer sizes.
        String item = "{\"uri\":\"/videos/%s\",\"name\":\"%s\",%s\"metadata\":{\"connections\":{\"likes\":{\"total\":999},"
                + "\"comments\":{\"total\":1500}}},\"user\":{\"uri\":\"/users/1\",\"name\":\"U\"},\"pictures\":{\"sizes\":[%s]}}";
        String sizes = "{\"link\":\"s0\"},{\"link\":\"s1\"},{\"link\":\"s2\"},{\"link\":\"s3\"},{\"link\":\"s4\"}";
        String stats = "\"stats\":{\"plays\":1234567},";
        // Builds three items: a full one, one without stats that the assertions expect to be
        // dropped, and one with only two sizes, which is kept but gets no thumbnail.
        byte[] body = ("{\"total\":60,\"page\":2,\"data\":[" + String.format(item, 1, "full", stats, sizes) + ","
                + String.format(item, 2, "no stats", "", sizes) + "," + String.format(item, 3, "two sizes", stats,
                "{\"link\":\"s0\"},{\"link\":\"s1\"}") + "]}").getBytes(StandardCharsets.UTF_8);
        String[] seen = new String[2];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            seen[0] = ex.getRequestURI().toString();
            seen[1] = ex.getRequestHeaders().getFirst("Authorization");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        System.setProperty("vimeo.api.url", "http://127.0.0.1:" + http.getAddress().getPort());
        // Sort order 2 must come out as sort=likes, and the space in "a b" must be encoded as +.
        BaseActivity.sSortOrder = 2;
        try {
            List<Track> tracks = api.search("a b", 2);
            assertEquals("/videos?query=a+b&page=2&per_page=25&sort=likes", seen[0]);
            assertEquals("bearer " + AppSettings.VIMEO_TOKEN, seen[1]);
            assertEquals(2, tracks.size());
            Track full = tracks.get(0);
            assertEquals("full", full.getTitle());
            // Counts are shortened: 1234567 becomes 1.2M, 1500 becomes 1.5K and 999 stays as is.
            // The thumbnail is the third size, s2.
            assertEquals("1.2M 999 1.5K s2", full.getViewsCount() + " " + full.getLikesCount() + " "
                    + full.getCommentCount() + " " + full.getThumbnailURL());
            assertEquals("two sizes", tracks.get(1).getTitle());
            assertNull(tracks.get(1).getThumbnailURL());
            // After a page 2 response with total 60, the fragment holds 60 and the next page, 3.
            assertEquals(60, frag.total());
            assertEquals(3, frag.page());
        } finally {
            http.stop(0);
            System.setProperty("vimeo.api.url", server.url());
        }
    }

    /** Jobs 2, 11: "Page is out of bounds" ends the list; any other 400 is a failed load. */
    @Test
    public void badRequestEndsListOrFails() {
        // An empty list means the list has ended, while null tells the caller the load failed.
        assertEquals(Collections.emptyList(), api.search("nature", 3));
        assertNull(api.search("nature", 0));
    }

    /** Job 10: a comment's created_on is cut to "yyyy-mm-dd | hh:mm:ss"; paging reaches the fragment. */
    @Test
    public void commentDateAndPaging() {
        List<Track> comments = api.getCommentsVideo("/videos/4100001", 1);
        assertEquals("Planning my own walk there this summer.", comments.get(0).getTitle());
        assertEquals("2024-03-30 | 12:12:12", comments.get(0).getPublisgedAt());
        // The comments page reports 6 in total, and the fragment moves on to page 2.
        assertEquals(6, frag.total());
        assertEquals(2, frag.page());
    }

    /**
     * Exposes the protected paging fields. The abstract methods get empty bodies because these
     * tests never call them.
     */
    public static class Frag extends SearchFragment {
        int total() {
            return mTotalVideos;
        }

        int page() {
            return mCurrentPage;
        }

        @Override
        protected List<Track> search() {
            return null;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }
}
