/*
 * Fetches a Vimeo player config JSON over HTTP and hands it to a listener as a VimeoVideo.
 * fetchVideoWithURL checks the URL through VimeoParser and passes the URL's numeric last segment
 * to fetchVideoWithIdentifier. That method builds the config URL and referrer in
 * extractWithIdentifier, downloads the body with getJsonFromUrl and parses it. All work runs on
 * the calling thread, so the HTTP call blocks that thread and the listener is called before the
 * fetch method returns.
 */
package com.dranovo.fastdownloader.api.extract;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class VimeoExtractor {
    protected final static String VIMEO_URL = "https://vimeo.com/%s";
    protected final static String VIMEO_CONFIG_URL = "%s/video/%s/config";

    public static String getJsonFromUrl(String url, String referrer) {
        // Each call gets a new client, and the finally block shuts its connection manager down so
        // no connections outlive the request.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);

            httpGet.addHeader(HTTP.CONTENT_TYPE, "application/json");
            httpGet.addHeader("Referer", referrer);
            HttpResponse response = httpClient.execute(httpGet);
            // Only a 200 carries the config; an error page, such as a 404 or 403, gives null.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                response.getEntity().writeTo(os);
                String content = os.toString("UTF-8");
                os.close();
                return content;
            }
        }
        catch (Exception ex) {
            // Any network or read error is printed and swallowed, so callers see only the null
            // returned below.
            ex.printStackTrace();
        }
        finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * The referrer is filled in with the page URL when null and sent with the config request.
     */
    protected static String extractWithIdentifier(@NonNull String identifier, @Nullable String referrer) throws IOException {
        // The base URL can be overridden with the vimeo.player.url system property.
        String configUrl = String.format(VIMEO_CONFIG_URL, System.getProperty("vimeo.player.url", "https://player.vimeo.com"), identifier);
        if (referrer == null) {
            referrer = String.format(VIMEO_URL, identifier);
        }

        return getJsonFromUrl(configUrl, referrer);
    }

    private VimeoExtractor() {

    }

    public static void fetchVideoWithIdentifier(@NonNull  final String identifier, @Nullable final String referrer, @NonNull final OnVimeoExtractionListener listener) {
        if (identifier.length() == 0) {
            listener.onFailure(new IllegalArgumentException("Video identifier cannot be empty"));
            return;
        }

        try {
            String json = extractWithIdentifier(identifier, referrer);
            // A null or empty body (a status other than 200 or any caught error) is reported as
            // onFailure(null) with no cause.
            if (!TextUtils.isEmpty(json)) {
                listener.onSuccess(new VimeoVideo(json));
            }
            else {
                listener.onFailure(null);
            }
        }
        catch (Exception ex) {
            // An exception thrown by onSuccess also arrives here, so the listener can then get
            // onFailure as well.
            listener.onFailure(ex);
            ex.printStackTrace();
        }
    }

    public static void fetchVideoWithURL(@NonNull String videoUrl, @Nullable final String referrer, @NonNull final OnVimeoExtractionListener listener) {
        if (videoUrl.length() == 0) {
            listener.onFailure(new IllegalArgumentException("Video URL cannot be empty"));
            return;
        }

        VimeoParser parser = new VimeoParser(videoUrl);
        if (!parser.isVimeoURLValid()) {
            listener.onFailure(new IllegalArgumentException("Vimeo URL is not valid"));
            return;
        }

        fetchVideoWithIdentifier(parser.getExtractedIdentifier(), referrer, listener);
    }
}
