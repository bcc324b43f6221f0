// Stand-in for the common library's logger switch: the flag is only stored.
package com.camocode.android.common.tools;

public class CMLog {
    private static volatile boolean loggerEnabled;

    private CMLog() {
    }

    public static void setLoggerEnabled(boolean enabled) {
        loggerEnabled = enabled;
    }
}
