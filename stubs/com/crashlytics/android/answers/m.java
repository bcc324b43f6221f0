// Stand-in for an Answers custom event: holds its name and one attribute value.
package com.crashlytics.android.answers;

public class m {
    private String name;
    private String attributeValue;

    public m b(String name) {
        this.name = name;
        return this;
    }

    public m a(String attributeValue) {
        this.attributeValue = attributeValue;
        return this;
    }

    @Override
    public String toString() {
        return "CustomEvent{name=" + name + ", attribute=" + attributeValue + "}";
    }
}
