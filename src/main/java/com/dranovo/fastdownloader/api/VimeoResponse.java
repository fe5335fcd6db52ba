package com.dranovo.fastdownloader.api;

import org.json.JSONObject;

/**
 * The HTTP status of a Vimeo call and its parsed JSON body; error bodies are kept too.
 */
public class VimeoResponse {
    private final int statusCode;
    private final JSONObject json;

    public VimeoResponse(int statusCode, JSONObject json) {
        this.statusCode = statusCode;
        this.json = json;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null when the response body was empty.
     */
    public JSONObject getJson() {
        return json;
    }
}
