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

    public static String getJsonFromUrl(String url) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpPost = new HttpGet(url);

            httpPost.addHeader(HTTP.CONTENT_TYPE, "application/json");
            httpPost.addHeader("Referrer", url);
            HttpResponse response = httpClient.execute(httpPost);
            // Any status other than 204 is read as a body, so error pages are returned as content
            // too.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NO_CONTENT) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                response.getEntity().writeTo(os);
                String content = os.toString("UTF-8");
                os.close();
                return content;
            }
        }
        catch (Exception ex) {
            // Every failure, network or encoding, collapses into a null return.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The referrer is filled in with the page URL when null, but only the config URL is requested,
     * so it never reaches the request.
     */
    protected static String extractWithIdentifier(@NonNull String identifier, @Nullable String referrer) throws IOException {
        String configUrl = String.format(VIMEO_CONFIG_URL, System.getProperty("vimeo.player.url", "https://player.vimeo.com"), identifier);
        if (referrer == null) {
            referrer = String.format(VIMEO_URL, identifier);
        }

        String json = getJsonFromUrl(configUrl);
        return json;
    }

    private VimeoExtractor() {

    }

    /**
     * Runs the network request on the calling thread, so it must not be called from the main
     * thread on Android.
     */
    public static void fetchVideoWithIdentifier(@NonNull  final String identifier, @Nullable final String referrer, @NonNull final OnVimeoExtractionListener listener) {
        if (identifier.length() == 0) {
            listener.onFailure(new IllegalArgumentException("Video identifier cannot be empty"));
            return;
        }

        try {
            String json = extractWithIdentifier(identifier, referrer);
            // A null or empty body (a 204 or any caught error) is reported as onFailure(null) with
            // no cause.
            if (!TextUtils.isEmpty(json)) {
                // Parsing errors inside VimeoVideo are swallowed there, so success may carry a
                // video with no title or streams.
                listener.onSuccess(new VimeoVideo(json));
            }
            else {
                listener.onFailure(null);
            }
        }
        catch (Exception ex) {
            listener.onFailure(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Only URLs whose last path segment is all digits pass; the identifier is then fetched as is.
     */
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
