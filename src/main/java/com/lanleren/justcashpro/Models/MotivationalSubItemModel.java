/*
 * Read-only holder of four strings filled from JSON by field name; the same shape serves posters,
 * audio and video.
 */
package com.lanleren.justcashpro.Models;

/**
 * One motivational item: title, thumbnail, the file (poster image or audio) and a link (video).
 */
public class MotivationalSubItemModel {
    private String Title;
    private String Thumbnail;
    private String FilePath;
    private String Url;

    public String getTitle() {
        return Title;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public String getFilePath() {
        return FilePath;
    }

    public String getUrl() {
        return Url;
    }
}
