/*
 * Holds one offer row parsed from JSON; there are getters only and no setters, so the values come
 * only from how the object is filled.
 */
package com.lanleren.justcashpro.Models;

/**
 * One offer row (insurance, shopping). Field names are the JSON keys.
 */
public class GeneralChallengeModel {
    /**
     * id is lowercase while the other keys are capitalised, matching the JSON keys as they arrive.
     */
    private String id;
    private String Title;
    private String Liner;
    private String Logo;
    private String Url;
    private String Pkgname;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return Title;
    }

    public String getLiner() {
        return Liner;
    }

    public String getLogo() {
        return Logo;
    }

    public String getUrl() {
        return Url;
    }

    public String getPkgname() {
        return Pkgname;
    }
}
