// Stand-in for the ads library's native ad size.
package com.camocode.android.ads.nativeads;

public enum NativeHeight {
    HEIGHT_300
}
