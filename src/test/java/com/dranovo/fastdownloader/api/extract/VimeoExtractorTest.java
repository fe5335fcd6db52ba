/*
 * Tests how VimeoVideo parses a player config JSON and how VimeoExtractor fetches one, with every
 * result captured by a listener that appends each success or failure to a shared list in call
 * order. streamsFollowQualitySetting sets the static BaseActivity.isHighQuality flag before
 * building each VimeoVideo, so the flag must be set before the video it applies to is created. The
 * fetch tests depend on the vimeo.player.url system property. One test points that property at a
 * local HttpServer and restores server.url() in a finally block, so later tests reach the shared
 * server again.
 */
package com.dranovo.fastdownloader.api.extract;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.activity.BaseActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VimeoExtractorTest extends HostTest {

    /** Jobs 18, 21: 720p is kept only in high quality, streams go highest first, none gives no streams. */
    @Test
    public void streamsFollowQualitySetting() {
        // The progressive entries are listed out of order (270p, 720p, 360p), so the expected
        // lists prove a highest-first sort rather than the input order.
        String json = "{\"video\":{\"title\":\"t\",\"duration\":5},\"request\":{\"files\":{\"progressive\":["
                + "{\"url\":\"u270\",\"quality\":\"270p\"},{\"url\":\"u720\",\"quality\":\"720p\"},{\"url\":\"u360\",\"quality\":\"360p\"}]}}}";
        BaseActivity.isHighQuality = true;
        VimeoVideo high = new VimeoVideo(json);
        // With high quality on, all three entries are kept and sorted highest first, and getStream
        // returns the first one, u720.
        assertEquals("[720p, 360p, 270p]", qualities(high));
        assertEquals("u720", high.getStream());
        BaseActivity.isHighQuality = false;
        // With low quality, only 720p is dropped, which leaves 360p then 270p.
        assertEquals("[360p, 270p]", qualities(new VimeoVideo(json)));
        // replaceAll rewrites all three qualities to 1080p, and with the flag still false none of
        // them survives, so hasStreams is false.
        assertFalse(new VimeoVideo(json.replaceAll("\\d+p", "1080p")).hasStreams());
    }

    /** Jobs 13, 18: an empty URL, a non-numeric last segment or a config error page fails; the stand-in's config succeeds. */
    @Test
    public void fetchVideoWithURL() {
        List<Object> results = new ArrayList<>();
        OnVimeoExtractionListener listener = collect(results);
        // The assertions read results right after these four calls, so each fetch has reported to
        // the listener before it returns, and indexes 0 to 3 follow the call order.
        VimeoExtractor.fetchVideoWithURL("", null, listener);
        VimeoExtractor.fetchVideoWithURL("https://vimeo.com/channels/abc", null, listener);
        VimeoExtractor.fetchVideoWithURL("https://vimeo.com/4100001", null, listener);
        VimeoExtractor.fetchVideoWithURL("https://vimeo.com/4199999", null, listener);
        assertTrue(results.get(0) instanceof IllegalArgumentException);
        assertTrue(results.get(1) instanceof IllegalArgumentException);
        VimeoVideo video = (VimeoVideo) results.get(2);
        assertEquals("Nature walk in the Alps", video.getTitle());
        // The stream URL is rooted at server.url(), so the parsed links point back at the host
        // that served the config.
        assertTrue(video.getStream().startsWith(server.url() + "/files/4100001/"));
        // This id records a null entry rather than an exception object.
        assertNull(results.get(3));
    }

    /** Jobs 13, 18: the config request sends the caller's referrer, or the video's page when none is given. */
    @Test
    public void configRequestSendsReferrer() throws Exception {
        List<String> referrers = new ArrayList<>();
        // Port 0 lets the OS choose a free port. The handler records the Referer header and
        // answers 404 with no body (-1), so both fetches fail after the header is captured.
        HttpServer player = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        player.createContext("/", exchange -> {
            referrers.add(exchange.getRequestHeaders().getFirst("Referer"));
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        player.start();
        // The extractor's player base now points at this local server, and the finally block
        // restores server.url() even if a fetch throws.
        System.setProperty("vimeo.player.url", "http://127.0.0.1:" + player.getAddress().getPort());
        try {
            VimeoExtractor.fetchVideoWithIdentifier("4100001", "https://example.org/embed", collect(new ArrayList<>()));
            VimeoExtractor.fetchVideoWithIdentifier("4100001", null, collect(new ArrayList<>()));
        } finally {
            player.stop(0);
            System.setProperty("vimeo.player.url", server.url());
        }
        // The first entry is the explicit referrer, and the second is the page URL built from the
        // identifier when the referrer is null.
        assertEquals(Arrays.asList("https://example.org/embed", "https://vimeo.com/4100001"), referrers);
    }

    /**
     * Both onSuccess and onFailure append to the same list, so failures and successes keep one
     * shared order.
     */
    private static OnVimeoExtractionListener collect(List<Object> results) {
        return new OnVimeoExtractionListener() {
            public void onSuccess(VimeoVideo video) {
                results.add(video);
            }

            public void onFailure(Throwable throwable) {
                results.add(throwable);
            }
        };
    }

    /**
     * Lists the quality labels in getStreams order as a List.toString string such as [720p, 360p,
     * 270p].
     */
    private static String qualities(VimeoVideo video) {
        List<String> list = new ArrayList<>();
        for (VimeoVideo.VideoLinks link : video.getStreams()) list.add(link.quality);
        return list.toString();
    }
}
