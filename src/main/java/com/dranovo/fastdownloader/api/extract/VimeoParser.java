/*
 * Extracts a video identifier from a Vimeo URL as its last slash-separated segment.
 */
package com.dranovo.fastdownloader.api.extract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

class VimeoParser {

	private String url;

	public VimeoParser(@NonNull String url) {
		this.url = url;
	}

	public boolean isVimeoURLValid() {
		String id = getExtractedIdentifier();
		// The length test is needed because isDigitsOnly accepts an empty string.
		return id.length() > 0 && TextUtils.isDigitsOnly(id);
	}
	
	public String getExtractedIdentifier() {
		String[] list = url.split("/");
		if (list.length == 0) return "";
		return list[list.length - 1];
	}

	public String getUrl() {
		return url;
	}
}
