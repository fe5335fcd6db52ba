/*
 * Plain data holder for one item from the API or the local database. It travels between screens
 * either as a Parcelable, whose read and write order must match field for field, or through Java
 * serialization. Every value is a string except the video flag, and getLink derives the web
 * address from the id.
 */
package com.dranovo.fastdownloader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One video, channel, category or comment as every list, menu and table row carries it. The id is
 * the API uri, such as "/videos/123".
 */
public class Track implements Parcelable, Serializable {
    private String id;
    private String title;
    /**
     * Local file path; MyUtils.openVideo plays that file directly when it exists and otherwise
     * looks up a stream online.
     */
    private String path;
    private String type;
    private String thumbnailURL;
    private String duration;
    private String channelId;
    private String channelTitle;
    /**
     * Publication date as text, shown unchanged in comment rows.
     */
    private String publisgedAt;
    private String viewCount;
    private String likesCount;
    private String commentCount;
    /**
     * True unless set otherwise, so a Track built with the no-argument constructor counts as a
     * video.
     */
    private boolean video = true;

    public Track() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field has to go in
     * the same place in both methods, or every later value shifts.
     */
    protected Track(Parcel in) {
        id = in.readString();
        title = in.readString();
        path = in.readString();
        type = in.readString();
        thumbnailURL = in.readString();
        duration = in.readString();
        channelId = in.readString();
        channelTitle = in.readString();
        publisgedAt = in.readString();
        viewCount = in.readString();
        likesCount = in.readString();
        commentCount = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        video = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(type);
        dest.writeString(thumbnailURL);
        dest.writeString(duration);
        dest.writeString(channelId);
        dest.writeString(channelTitle);
        dest.writeString(publisgedAt);
        dest.writeString(viewCount);
        dest.writeString(likesCount);
        dest.writeString(commentCount);
        dest.writeByte((byte) (video ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Required by Parcelable so that Intent extras and bundles can rebuild a Track.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    /**
     * The video's web page: the last segment of the id after "https://vimeo.com/".
     */
    public String getLink() {
        // For "/videos/123" the last slash is found and the suffix is "123". An id with no slash
        // is used whole, since lastIndexOf returns -1 and the substring starts at 0.
        String videoId = id == null ? "" : id.substring(id.lastIndexOf('/') + 1);
        return "https://vimeo.com/" + videoId;
    }

    public String getName() {
        // Same value as getTitle.
        return title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getPublisgedAt() {
        return publisgedAt;
    }

    public void setPublisgedAt(String publisgedAt) {
        this.publisgedAt = publisgedAt;
    }

    /**
     * The getter and setter names differ (getViewsCount, setViewCount), but both use viewCount.
     */
    public String getViewsCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
