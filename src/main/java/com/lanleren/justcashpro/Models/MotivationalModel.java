/*
 * Three lists of one item type, one list per media kind, plus a numeric Status; callers pick the
 * list they need through its getter.
 */
package com.lanleren.justcashpro.Models;

import java.util.List;

/**
 * Answer of motivate.aspx: posters, audio and videos. Field names are the JSON keys.
 */
public class MotivationalModel {
    private int Status;
    private List<MotivationalSubItemModel> Poster;
    private List<MotivationalSubItemModel> Audio;
    private List<MotivationalSubItemModel> Video;

    public int getStatus() {
        return Status;
    }

    public List<MotivationalSubItemModel> getPoster() {
        return Poster;
    }

    public List<MotivationalSubItemModel> getAudio() {
        return Audio;
    }

    public List<MotivationalSubItemModel> getVideo() {
        return Video;
    }
}
