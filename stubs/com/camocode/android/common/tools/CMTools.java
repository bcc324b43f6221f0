// Stand-in for the common library's test-device check: the list of test devices is not here,
// so a device counts as one only after setTestDevice(true) (tests call it).
package com.camocode.android.common.tools;

import android.content.Context;

public class CMTools {
    private static volatile boolean testDevice;

    private CMTools() {
    }

    public static boolean isCMTestDevice(Context context) {
        return testDevice;
    }

    public static void setTestDevice(boolean isTestDevice) {
        testDevice = isTestDevice;
    }
}
