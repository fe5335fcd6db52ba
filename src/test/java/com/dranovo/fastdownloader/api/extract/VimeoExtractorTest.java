package com.dranovo.fastdownloader.api.extract;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.activity.BaseActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VimeoExtractorTest extends HostTest {

    /** Jobs 18, 21: 720p is kept only in high quality, streams go highest first, none gives no streams. */
    @Test
    public void streamsFollowQualitySetting() {
        String json = "{\"video\":{\"title\":\"t\",\"duration\":5},\"request\":{\"files\":{\"progressive\":["
                + "{\"url\":\"u270\",\"quality\":\"270p\"},{\"url\":\"u720\",\"quality\":\"720p\"},{\"url\":\"u360\",\"quality\":\"360p\"}]}}}";
        BaseActivity.isHighQuality = true;
        VimeoVideo high = new VimeoVideo(json);
        assertEquals("[720p, 360p, 270p]", qualities(high));
        assertEquals("u720", high.getStream());
        BaseActivity.isHighQuality = false;
        assertEquals("[360p, 270p]", qualities(new VimeoVideo(json)));
        assertFalse(new VimeoVideo(json.replaceAll("\\d+p", "1080p")).hasStreams());
    }

    /** Jobs 13, 18: an empty URL or a non-numeric last segment fails; the stand-in's config succeeds. */
    @Test
    public void fetchVideoWithURL() {
        List<Object> results = new ArrayList<>();
        OnVimeoExtractionListener listener = new OnVimeoExtractionListener() {
            public void onSuccess(VimeoVideo video) {
                results.add(video);
            }

            public void onFailure(Throwable throwable) {
                results.add(throwable);
            }
        };
        VimeoExtractor.fetchVideoWithURL("", null, listener);
        VimeoExtractor.fetchVideoWithURL("https://vimeo.com/channels/abc", null, listener);
        VimeoExtractor.fetchVideoWithURL("https://vimeo.com/4100001", null, listener);
        assertTrue(results.get(0) instanceof IllegalArgumentException);
        assertTrue(results.get(1) instanceof IllegalArgumentException);
        VimeoVideo video = (VimeoVideo) results.get(2);
        assertEquals("Nature walk in the Alps", video.getTitle());
        assertTrue(video.getStream().startsWith(server.url() + "/files/4100001/"));
    }

    private static String qualities(VimeoVideo video) {
        List<String> list = new ArrayList<>();
        for (VimeoVideo.VideoLinks link : video.getStreams()) list.add(link.quality);
        return list.toString();
    }
}
