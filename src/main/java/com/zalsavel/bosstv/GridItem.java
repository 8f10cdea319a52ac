/*
 * Holds one news item's text fields and image URL as plain strings. LoadMoreNews fills them from
 * each JSON node with optString, so a key missing from the JSON is stored as the empty string, not
 * null. GridViewAdapter reads the title, date, time and image to draw a cell.
 */
package com.zalsavel.bosstv;

/**
 * One news item of a grid, as read from the server's JSON.
 */
public class GridItem {
    private String newsid;
    private String title;
    private String description;
    private String adate;
    private String atime;
    private String image;

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdate() {
        return adate;
    }

    public void setAdate(String adate) {
        this.adate = adate;
    }

    public String getAtime() {
        return atime;
    }

    public void setAtime(String atime) {
        this.atime = atime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
