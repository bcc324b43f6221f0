// Stand-in for the cross-promo library's promoted app, read by Gson from the local feed file.
package com.camocode.android.crosspromo.domain;

public class LinkedAd {
    private String title;
    private String link;
    private String imgResource;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImgResource() {
        return imgResource;
    }
}
