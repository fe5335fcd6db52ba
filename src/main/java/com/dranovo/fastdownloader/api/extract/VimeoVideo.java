/*
 * Parses a Vimeo player config JSON into a title, a duration and a list of progressive stream
 * links, ordered best first. Which qualities are kept depends on BaseActivity.isHighQuality.
 * Parsing happens once, in the constructor. A JSON error is printed and leaves whatever fields
 * were set before it, so a bad body still yields an object, with no streams. Callers should check
 * hasStreams before calling getStream.
 */
package com.dranovo.fastdownloader.api.extract;

import android.util.Log;

import com.dranovo.fastdownloader.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoVideo {
	private String title;
	private ArrayList<VideoLinks> streams = new ArrayList<>();
	private long duration;

	protected VimeoVideo(String json) {
		parseJson(json);
	}

	private void parseJson(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			JSONObject videoObject = jObject.getJSONObject("video");
			duration = videoObject.getLong("duration");
			title = videoObject.getString("title");

			JSONObject requestObject = jObject.getJSONObject("request");
			JSONObject filesObject = requestObject.getJSONObject("files");
			JSONArray progressiveArray = filesObject.getJSONArray("progressive");
			for (int i = 0; i < progressiveArray.length(); i++) {
				VideoLinks videoLinks = new VideoLinks();
				JSONObject file = progressiveArray.getJSONObject(i);
				String url = file.getString("url");
				String quality = file.getString("quality");
				// The flag is read at parse time, so changing the setting affects only videos
				// parsed afterwards.
				if (BaseActivity.isHighQuality) {
					if ("720p".equals(quality) || "360p".equals(quality) || "270p".equals(quality)) {
						videoLinks.url = url;
						videoLinks.quality = quality;
						streams.add(videoLinks);
					}
				}
				else {
					if ("360p".equals(quality) || "270p".equals(quality)) {
						videoLinks.url = url;
						videoLinks.quality = quality;
						streams.add(videoLinks);
					}
				}
			}
			// Sorts the text in descending order: 720p, 360p, 270p. This matches their numbers
			// because every kept label is three digits followed by p, so index 0 is the highest
			// kept quality.
			Collections.sort(streams, new Comparator<VideoLinks>() {
				public int compare(VideoLinks o1, VideoLinks o2) {
					return o2.quality.compareTo(o1.quality);
				}
			});
			Log.i("|||", streams.toString());
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	public String getTitle() {
		return title;
	}

	public long getDuration() {
		return duration;
	}

	public boolean hasStreams() {
		return streams.size() > 0;
	}

	public ArrayList<VideoLinks> getStreams() {
		return streams;
	}

	public String getStream() {
  		// Throws IndexOutOfBoundsException when the list is empty.
  		VideoLinks videoLinks = streams.get(0);
  		Log.i("getStream()", "" + videoLinks.quality);
			return videoLinks.url;
	}

	public static class VideoLinks {
		public String url;
		public String quality;

		@Override
		public String toString() {
			return "VideoLinks [quality=" + quality + ", url=" + url + "]";
		}
	}
}
