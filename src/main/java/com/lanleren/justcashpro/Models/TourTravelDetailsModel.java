/*
 * Read-only holder for one package as received; every field, prices and cashback included, is a
 * string, so any sum or comparison needs parsing by the caller.
 */
package com.lanleren.justcashpro.Models;

/**
 * One tour package. Field names are the JSON keys.
 */
public class TourTravelDetailsModel {
    private String Trip_Id;
    private String Title;
    /**
     * Duration, the two image links and the text sections (itinerary, hotel details, inclusions,
     * exclusions) are kept exactly as delivered.
     */
    private String Duration;
    private String Thumbnail;
    private String Header_Img;
    private String Itinerary;
    private String Hotel_Details;
    private String Inclusions;
    private String Exclusions;
    private String Package_price;
    /**
     * Adult and child prices are separate strings; nothing here relates them to each other or to
     * the cashback.
     */
    private String Package_price_child;
    private String Cashback;

    public String getTrip_Id() {
        return Trip_Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getDuration() {
        return Duration;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public String getHeader_Img() {
        return Header_Img;
    }

    public String getItinerary() {
        return Itinerary;
    }

    public String getHotel_Details() {
        return Hotel_Details;
    }

    public String getInclusions() {
        return Inclusions;
    }

    public String getExclusions() {
        return Exclusions;
    }

    public String getPackage_price() {
        return Package_price;
    }

    public String getPackage_price_child() {
        return Package_price_child;
    }

    public String getCashback() {
        return Cashback;
    }
}
