/*
 * Plain value holder built in one constructor call; every field but status is fixed after
 * construction, and setStatus lets callers move an entry along the progress values without
 * rebuilding it.
 */
package com.lanleren.justcashpro.app;

/**
 * One app of a challenge list. status is the local progress (see SQLiteDb): -1 installed before
 * it was tracked, 0 not started, 1 install started, 2 installed, 3 opened, 4 completed.
 */
public class Challenge {
    private String id;
    private String liner;
    private String title;
    private String logo;
    private String url;
    /**
     * Points stay a string as received; nothing here treats them as a number.
     */
    private String points;
    private String pkgname;
    private String banner;
    private int status;

    /**
     * The parameters run id, liner, title, so liner comes before title; swapping those two
     * arguments still compiles but mixes up the two texts.
     */
    public Challenge(String id, String liner, String title, String logo, String url, String points,
                     String pkgname, String banner, int status) {
        this.id = id;
        this.liner = liner;
        this.title = title;
        this.logo = logo;
        this.url = url;
        this.points = points;
        this.pkgname = pkgname;
        this.banner = banner;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getLiner() {
        return liner;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getPoints() {
        return points;
    }

    public String getPkgname() {
        return pkgname;
    }

    public String getBanner() {
        return banner;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No range check: any int is stored as given.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
