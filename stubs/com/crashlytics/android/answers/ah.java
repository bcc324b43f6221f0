// Stand-in for an Answers share event: holds the share method.
package com.crashlytics.android.answers;

public class ah {
    private String method;

    public ah a(String method) {
        this.method = method;
        return this;
    }

    @Override
    public String toString() {
        return "ShareEvent{method=" + method + "}";
    }
}
