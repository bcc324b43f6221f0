// Stand-in for the messaging library's push parser: turns the push's string map into PushData.
package com.camocode.android.messaging.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushDataParser {
    private final Map<String, String> data;

    public PushDataParser(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Null when "title" or "body" is missing or empty. A malformed "content" JSON throws
     * (Gson's JsonSyntaxException), which the caller catches.
     */
    public PushData getValue() {
        String title = data.get("title");
        String body = data.get("body");
        if (title == null || title.isEmpty() || body == null || body.isEmpty()) {
            return null;
        }
        PushData pushData = new PushData();
        pushData.title = title;
        pushData.body = body;
        pushData.thumbnail = data.get("thumbnail");
        pushData.key = data.get("key");
        pushData.prodPush = Boolean.parseBoolean(data.get("prodPush"));
        String content = data.get("content");
        if (content != null) {
            LinkedHashMap<String, String> parsed = new Gson().fromJson(content,
                    new TypeToken<LinkedHashMap<String, String>>() {
                    }.getType());
            if (parsed != null) {
                pushData.content.putAll(parsed);
            }
        }
        return pushData;
    }
}
