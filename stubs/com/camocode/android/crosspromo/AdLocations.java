// Stand-in for the cross-promo library's ad placements (names spelled as the app uses them).
package com.camocode.android.crosspromo;

public enum AdLocations {
    launcher,
    wallapaper_settings
}
