package com.jalbeza.app.zipperlock.domain;

import java.util.Map;

/**
 * One downloadable item of the content server's list, read by Gson. content maps a category to
 * the background's URL and keeps the server's order.
 */
public class NewContentData {
    private String key;
    private long timestamp;
    private Map<String, String> content;
    private String thumbnail;

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, String> getContent() {
        return content;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
