package com.jalbeza.app.zipperlock.domain;

/**
 * One tile of the category grid: its image and the title that names the category on the server.
 */
public class Category {
    private int imageId;
    private String title;

    public Category(int imageId, String title) {
        this.imageId = imageId;
        this.title = title;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }
}
