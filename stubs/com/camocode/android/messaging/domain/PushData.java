// Stand-in for the messaging library's parsed push message.
package com.camocode.android.messaging.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushData {
    public String title;
    public String body;
    public String thumbnail;
    public String key;
    public boolean prodPush;
    public Map<String, String> content = new LinkedHashMap<>();

    @Override
    public String toString() {
        return "PushData{title=" + title + ", body=" + body + ", key=" + key
                + ", prodPush=" + prodPush + ", content=" + content + "}";
    }
}
