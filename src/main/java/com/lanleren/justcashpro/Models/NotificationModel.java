/*
 * Read-only holder with getters only; all three fields, the date included, stay strings, so
 * nothing is parsed here.
 */
package com.lanleren.justcashpro.Models;

/**
 * One notification: date, text and an optional image URL. Field names are the JSON keys.
 */
public class NotificationModel {
    private String Not_date;
    private String Not_text;
    private String Not_url;

    public String getNot_date() {
        return Not_date;
    }

    public String getNot_text() {
        return Not_text;
    }

    public String getNot_url() {
        return Not_url;
    }
}
