/*
 * Holds one home-screen banner as HomeFragment fills it from the get_banners reply: a title, a
 * subtitle and an image address, with plain accessors and no checks.
 */
package com.sdk.hummingbirdfood.delivery.model;

public class Banner {

    private String title;
    private String subTitle;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
