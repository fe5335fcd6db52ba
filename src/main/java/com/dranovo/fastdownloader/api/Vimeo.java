/*
 * Builds the request path for each kind of Vimeo list and sends every one through a single GET
 * helper. That helper adds the bearer token and version header and reads the body on success or
 * error. It returns the body with its status in a VimeoResponse. Network and JSON failures become
 * a VimeoException that names the path.
 */
package com.dranovo.fastdownloader.api;

import android.content.Context;
import android.text.TextUtils;

import com.dranovo.fastdownloader.app.MySettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Vimeo web API calls the app makes, each a GET with the access token. The API's base URL is
 * read from the system property "vimeo.api.url" at each call.
 */
public class Vimeo {
    public static final String API_URL_PROPERTY = "vimeo.api.url";
    private static final String API_URL = "https://api.vimeo.com";

    /**
     * Sent on every request as the bearer value of the Authorization header.
     */
    private final String token;

    public Vimeo(String token) {
        this.token = token;
    }

    /**
     * The query arrives URL-encoded already.
     */
    protected VimeoResponse _getSearch(Context context, String query, int page) throws VimeoException {
        // For page 2 this gives
        // "/videos?query=<query>&page=2&per_page=<ITEMS_COUNT>&sort=<order>", with the order taken
        // from MySettings at call time.
        return get("/videos?query=" + query + "&" + paging(page) + "&sort=" + MySettings.getSortOrderVimeo(context));
    }

    protected VimeoResponse _getSearchChannel(Context context, String query, int page) throws VimeoException {
        return get("/channels?query=" + query + "&" + paging(page) + "&sort=" + MySettings.getSortOrderVimeo(context));
    }

    protected VimeoResponse _getByCategory(Context context, String categoryUri, int page) throws VimeoException {
        return get(categoryUri + "/videos?" + paging(page));
    }

    /**
     * The uri may name a user or a channel.
     */
    protected VimeoResponse _getUserVideos(int page, String userUri) throws VimeoException {
        return get(userUri + "/videos?" + paging(page));
    }

    protected VimeoResponse _getCommentsVideo(int page, String videoUri) throws VimeoException {
        return get(videoUri + "/comments?" + paging(page));
    }

    protected VimeoResponse _getRelatedVideos(int page, String videoUri) throws VimeoException {
        return get(videoUri + "/videos?filter=related&" + paging(page));
    }

    protected VimeoResponse _getCategories() throws VimeoException {
        return get("/categories");
    }

    /**
     * Shared query tail: page 3 yields "page=3&per_page=" followed by MySettings.ITEMS_COUNT, so
     * every list request asks for the same page size.
     */
    private static String paging(int page) {
        return "page=" + page + "&per_page=" + MySettings.ITEMS_COUNT;
    }

    private VimeoResponse get(String path) throws VimeoException {
        HttpURLConnection connection = null;
        try {
            // The property is read on each call, so setting it redirects all later requests; when
            // it is unset, the public API address is used.
            URL url = new URL(System.getProperty(API_URL_PROPERTY, API_URL) + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", "bearer " + token);
            connection.setRequestProperty("Accept", "application/vnd.vimeo.*+json;version=3.4");
            int code = connection.getResponseCode();
            // getInputStream throws for status 400 and above, so the error stream is read to keep
            // the error body; that stream may be null, which leaves the body empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            // An empty body gives a null JSON object rather than a parse error, so callers have to
            // allow for getJson returning null.
            return new VimeoResponse(code, TextUtils.isEmpty(body) ? null : new JSONObject(body));
        } catch (IOException | JSONException e) {
            throw new VimeoException(path + ": " + e);
        } finally {
            // connection is still null if building the URL or opening the connection failed, hence
            // the check.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The loop stops at end of stream. The bytes are decoded as UTF-8 only after all of
            // them are collected, so a multi-byte character split across two buffers stays intact.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
