/*
 * Fetches Vimeo video, channel, category and comment listings through the request helpers
 * inherited from Vimeo and turns each JSON page into a list of Track objects. Each public method
 * makes one request, records its HTTP status, and on 200 hands the body to one of four parsers.
 * The parsers also push the response's total and next page number into the SearchFragment given at
 * construction, so that fragment must be set before any call. A null result means the request or
 * parse failed. In five of the methods, a 400 whose error reports an out-of-bounds page yields an
 * empty list, letting callers tell the end of results apart from failure.
 */
package com.dranovo.fastdownloader.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dranovo.fastdownloader.AppSettings;
import com.dranovo.fastdownloader.fragment.SearchFragment;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.model.VideoType;
import com.dranovo.fastdownloader.utils.HumanFriendlyInteger;
import com.dranovo.fastdownloader.utils.MyUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoApi extends Vimeo {

    private static final String TAG = "VimeoApi";
    private Context mContext;
    /**
     * Status code of the most recent response from any public method; each call overwrites it, so
     * all calls on one instance share this value.
     */
    private int code;
    /**
     * Receives total and next-page values from every parser; a null fragment makes the parsers
     * throw, which the public methods catch and turn into null.
     */
    private SearchFragment mFrag;

    /**
     * Create a VimeoApi object for the given fragment
     */
    public static VimeoApi getInstance(Context context, SearchFragment frag) {
        // Returns a new object on each call; nothing is cached or shared between instances.
        return new VimeoApi(context, frag);
    }

    public VimeoApi(Context context, SearchFragment frag) {
        // The token is handed to the Vimeo base class, whose request helpers this class calls.
        super(AppSettings.VIMEO_TOKEN);
        mFrag = frag;
        mContext = context;
    }

    /**
     * GET SEARCH
     */
    public List<Track> search(String query, int page) {
        try {
            // Only the two search methods encode their query; a space becomes "+", so "cat videos"
            // is sent as "cat+videos". The other methods pass category, user and video URI as
            // given.
            query = URLEncoder.encode(query, "utf-8");

            VimeoResponse response = _getSearch(mContext, query, page);

            code = response.getStatusCode();
            JSONObject json = response.getJson();

            // A missing body returns null before the status is checked, so even a 400 without JSON
            // counts as failure.
            if (json == null) {
                return null;
            }
            if (code == 200) {
                // Show track list
                return jsonToTracks(json);
            } else if (code == 400) {
                // Only this error text is treated as end of results; any other 400 falls through
                // to the final return of null.
                if (json.optString("error").startsWith("Page is out of bounds")) {
                    return Collections.emptyList();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * GET SEARCH CHANNEL
     */
    public List<Track> searchChannel(String query, int page) {
        try {
            query = URLEncoder.encode(query, "utf-8");

            VimeoResponse response = _getSearchChannel(mContext, query, page);

            code = response.getStatusCode();
            JSONObject json = response.getJson();

            if (json == null) {
                return null;
            }
            // On 200 the items are read as channels, not videos: each Track carries the channel's
            // URI as both id and channel id.
            if (code == 200) {
                // Show track list
                return jsonToChannels(json);
            } else if (code == 400) {
                if (json.optString("error").startsWith("Page is out of bounds")) {
                    return Collections.emptyList();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GET BY CATEGORY
     */
    public List<Track> getByCategory(String category, int page) {
        try {
            // Category results go through the same video parser as search, so paging and
            // thumbnails behave the same way.
            VimeoResponse response = _getByCategory(mContext, category, page);

            code = response.getStatusCode();
            JSONObject json = response.getJson();

            if (json == null) {
                return null;
            }
            if (code == 200) {
                // Show track list
                return jsonToTracks(json);
            } else if (code == 400) {
                if (json.optString("error").startsWith("Page is out of bounds")) {
                    return Collections.emptyList();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * GET CHANNEL
     */
    public List<Track> getChannelVideos(String user, int page) {
        Log.i("getChannel()", "" + page);
        try {
            // The helper takes the page before the user, the reverse of this method's parameter
            // order.
            VimeoResponse response = _getUserVideos(page, user);

            code = response.getStatusCode();
            JSONObject json = response.getJson();

            if (json == null) {
                return null;
            }
            if (code == 200) {
                // Show track list
                return jsonToTracks(json);
            } else if (code == 400) {
                if (json.optString("error").startsWith("Page is out of bounds")) {
                    return Collections.emptyList();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * GET COMMENTS VIDEOS
     */
    public List<Track> getCommentsVideo(String video_uri, int page) {
        try {
            // The result is parsed by jsonToComments, which maps commenter and text onto Track
            // fields instead of video data.
            VimeoResponse response = _getCommentsVideo(page, video_uri);

            code = response.getStatusCode();
            JSONObject json = response.getJson();

            if (json == null) {
                return null;
            }
            if (code == 200) {
                // Show track list
                return jsonToComments(json);
            } else if (code == 400) {
                if (json.optString("error").startsWith("Page is out of bounds")) {
                    return Collections.emptyList();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * GET RELATED VIDEO
     */
    public List<Track> getRelatedVideos(String video_uri, int page) {
        try {
            VimeoResponse response = _getRelatedVideos(page, video_uri);

            code = response.getStatusCode();
            JSONObject json = response.getJson();

            // Unlike the listing methods above, this method has no 400 branch, so running past the
            // last page returns null rather than an empty list.
            if (code == 200 && json != null) {
                // Show track list
                return jsonToTracks(json);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * GET CATEGORIES
     */
    public List<Track> getCategories() {
        try {
            VimeoResponse response = _getCategories();

            code = response.getStatusCode();
            JSONObject json = response.getJson();

            // No page is sent and no 400 branch exists; any non-200 status or missing body yields
            // null.
            if (code == 200 && json != null) {
                // Show category list
                return jsonToCategories(json);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds one Track per entry of the "data" array. An entry missing "stats" or "metadata"
     * throws JSONException and is skipped while the rest are kept. A missing "data" array, user
     * object or likes/comments connection throws a runtime exception instead, which escapes the
     * loop and makes the calling public method return null.
     */
    private List<Track> jsonToTracks(JSONObject json) {
        List<Track> result = new ArrayList<Track>();
        Track track;

        String title;
        String publisgedAt;
        int viewCount;
        int likesCount;
        int commentCount;
        String channelId;
        String channelTitle;
        String id;

        JSONArray items = json.optJSONArray("data");

        // optInt yields 0 when a key is absent, so a response without paging fields reports total
        // 0 and next page 1.
        int total = json.optInt("total");
        int page = json.optInt("page");

        Log.i("jsonToTracks", "total: " + total);
        Log.i("jsonToTracks", "page: " + page);

        mFrag.setTotalVideos(total);
        // The fragment is told the next page to request: a response for page 3 sets current page
        // 4. This happens before the items are parsed, so it is updated even if parsing later
        // fails.
        mFrag.setCurrentPage(page + 1);

        for (int i = 0; i < items.length(); i++) {
            track = new Track();

            try {
                JSONObject object = items.getJSONObject(i);

                title = object.optString("name");
                id = object.optString("uri");

                // getJSONObject is strict, unlike the opt calls around it, so an entry without
                // stats is dropped from the result.
                viewCount = object.getJSONObject("stats").optInt("plays");

                JSONObject metadata = object.getJSONObject("metadata");
                JSONObject connections = metadata.optJSONObject("connections");

                JSONObject userObject = object.optJSONObject("user");

                channelId = userObject.optString("uri");
                channelTitle = userObject.optString("name");

                likesCount = connections.optJSONObject("likes").optInt("total");
                commentCount = connections.optJSONObject("comments").optInt("total");

                String publish = object.optString("created_time");

                // Keeps only the part before "T": "YYYY-MM-DDThh:mm:ss" gives "YYYY-MM-DD". With
                // no "T", indexOf returns -1, substring throws, and the date becomes empty.
                if (!TextUtils.isEmpty(publish)) {
                    try {
                        publisgedAt = publish.substring(0, publish.indexOf("T"));
                    } catch (Exception ignored) {
                        publisgedAt = "";
                    }
                } else {
                    publisgedAt = "";
                }

                int durationLong = object.optInt("duration");

                track.setPublisgedAt(publisgedAt);
                track.setTitle(title);
                track.setViewCount(HumanFriendlyInteger.humanReadableInt(viewCount));
                track.setLikesCount(HumanFriendlyInteger.humanReadableInt(likesCount));
                track.setCommentCount(HumanFriendlyInteger.humanReadableInt(commentCount));
                track.setChannelId(channelId);
                track.setChannelTitle(channelTitle);
                track.setDuration(MyUtils.secondsToString(durationLong));
                track.setId(id);
                track.setPath(track.getLink());
                track.setType(VideoType.VIMEO.name());

                JSONObject thumbnail = object.optJSONObject("pictures");

                if (thumbnail != null) {
                    JSONArray thumbnailListResource = thumbnail.optJSONArray("sizes");
                    if (thumbnailListResource != null) {
                        int size = thumbnailListResource.length();
                        // Picks the third entry from the end of the sizes list: with six sizes,
                        // index 3 is used. A list of two or fewer sizes leaves the thumbnail
                        // unset.
                        if (size > 2) {
                            JSONObject thumbnailJsonObject = thumbnailListResource.getJSONObject(size - 3);
                            track.setThumbnailURL(thumbnailJsonObject.optString("link"));
                        }
                    }
                }

                result.add(track);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Parses category entries into Tracks holding only name, URI, thumbnail and type. A non-object
     * entry is skipped, while a missing "data" array throws out to getCategories, which then
     * returns null.
     */
    private List<Track> jsonToCategories(JSONObject json) {
        List<Track> result = new ArrayList<Track>();
        Track track;

        String title;
        String id;
        String thumbnailURL;

        JSONArray items = json.optJSONArray("data");

        int total = json.optInt("total");
        int page = json.optInt("page");

        Log.i("jsonToTracks", "total: " + total);
        Log.i("jsonToTracks", "page: " + page);

        // Sets the same fragment paging values as jsonToTracks, using the same page-plus-one rule.
        mFrag.setTotalVideos(total);
        mFrag.setCurrentPage(page + 1);

        for (int i = 0; i < items.length(); i++) {
            track = new Track();
            try {
                JSONObject object = items.getJSONObject(i);

                title = object.optString("name");
                id = object.optString("uri");

                JSONObject thumbnail = object.optJSONObject("pictures");
                JSONArray thumbnailListResource = thumbnail == null ? null : thumbnail.optJSONArray("sizes");
                // Takes the size at index 2; with no pictures or fewer sizes the thumbnail stays null.
                JSONObject thumbnailJsonObject = thumbnailListResource == null ? null : thumbnailListResource.optJSONObject(2);
                thumbnailURL = thumbnailJsonObject == null ? null : thumbnailJsonObject.optString("link");

                track.setThumbnailURL(thumbnailURL);
                track.setTitle(title);
                track.setId(id);
                track.setType(VideoType.VIMEO.name());

                result.add(track);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Parses channel or user entries. Each Track is flagged as not a video and uses the entry's
     * name as both title and channel title.
     */
    private List<Track> jsonToChannels(JSONObject json) {
        List<Track> result = new ArrayList<Track>();
        Track track;

        String title;
        String publisgedAt;
        String channelId;
        String id;
        String thumbnailURL;

        JSONArray items = json.optJSONArray("data");

        int total = json.optInt("total");
        int page = json.optInt("page");

        Log.i("jsonToTracks", "total: " + total);
        Log.i("jsonToTracks", "page: " + page);

        mFrag.setTotalVideos(total);
        mFrag.setCurrentPage(page + 1);

        for (int i = 0; i < items.length(); i++) {
            track = new Track();
            try {
                JSONObject object = items.getJSONObject(i);

                title = object.optString("name");
                channelId = object.optString("uri");
                id = channelId;

                track.setChannelId(channelId);
                track.setChannelTitle(title);
                track.setTitle(title);
                track.setId(id);
                track.setVideo(false);
                track.setType(VideoType.VIMEO.name());

                String publish = object.optString("created_time");

                if (!TextUtils.isEmpty(publish)) {
                    try {
                        // Same date cut as in jsonToTracks: the text before "T", or empty when
                        // there is none.
                        publisgedAt = publish.substring(0, publish.indexOf("T"));
                    } catch (Exception ignored) {
                        publisgedAt = "";
                    }
                } else {
                    publisgedAt = "";
                }

                JSONObject thumbnail = object.optJSONObject("pictures");

                if (thumbnail != null) {
                    JSONArray thumbnailListResource = thumbnail.optJSONArray("sizes");
                    if (thumbnailListResource != null) {
                        int size = thumbnailListResource.length();
                        // Channel pictures use the same third-from-last size rule as videos.
                        if (size > 2) {
                            JSONObject thumbnailJsonObject = thumbnailListResource.getJSONObject(size - 3);
                            thumbnailURL = thumbnailJsonObject.optString("link");
                            track.setThumbnailURL(thumbnailURL);
                        }
                    }
                }

                track.setPublisgedAt(publisgedAt);

                result.add(track);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Maps each comment onto a Track: the comment text becomes the title, its author becomes the
     * channel, and the author's picture becomes the thumbnail. A comment without a user object
     * throws outside the JSONException catch, so the whole request returns null.
     */
    private List<Track> jsonToComments(JSONObject json) {
        List<Track> result = new ArrayList<Track>();
        Track track;

        String title;
        String publisgedAt;
        String channelId;
        String id;
        String thumbnailURL;
        String path;
        String channelTitle;

        JSONArray items = json.optJSONArray("data");

        int total = json.optInt("total");
        int page = json.optInt("page");

        Log.i("jsonToTracks", "total: " + total);
        Log.i("jsonToTracks", "page: " + page);

        mFrag.setTotalVideos(total);
        mFrag.setCurrentPage(page + 1);

        for (int i = 0; i < items.length(); i++) {
            track = new Track();
            try {
                JSONObject object = items.getJSONObject(i);

                // Comments keep their own link as the path, while jsonToTracks sets the path from
                // the track's own getLink.
                path = object.optString("link");

                id = object.optString("uri");

                JSONObject userObject = object.optJSONObject("user");

                channelId = userObject.optString("uri");
                channelTitle = userObject.optString("name");

                title = object.optString("text");

                String publish = object.optString("created_on");

                // Example: "YYYY-MM-DDThh:mm:ss+00:00" becomes "YYYY-MM-DD | hh:mm:ss+00:00". The
                // "+" sits at index 19 in the original, so the cut at 21 gives "YYYY-MM-DD |
                // hh:mm:ss".
                if (!TextUtils.isEmpty(publish)) {
                    try {
                        // "+2" makes up for the two extra characters of " | " so the cut ends before the offset
                        String timeful = publish.replace("T", " | ");
                        publisgedAt = timeful.substring(0, publish.indexOf("+") + 2);
                    } catch (Exception ignored) {
                        publisgedAt = "";
                    }
                } else {
                    publisgedAt = "";
                }

                track.setPublisgedAt(publisgedAt);
                track.setTitle(title);
                track.setChannelId(channelId);
                track.setChannelTitle(channelTitle);
                track.setId(id);
                track.setPath(path);
                track.setType(VideoType.VIMEO.name());

                // The picture comes from the commenting user, not from the comment itself.
                JSONObject thumbnail = userObject.optJSONObject("pictures");

                if (thumbnail != null) {
                    JSONArray thumbnailListResource = thumbnail.optJSONArray("sizes");
                    if (thumbnailListResource != null) {
                        int size = thumbnailListResource.length();
                        if (size > 2) {
                            JSONObject thumbnailJsonObject = thumbnailListResource.getJSONObject(size - 3);
                            thumbnailURL = thumbnailJsonObject.optString("link");
                            track.setThumbnailURL(thumbnailURL);
                        }
                    }
                }

                result.add(track);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
