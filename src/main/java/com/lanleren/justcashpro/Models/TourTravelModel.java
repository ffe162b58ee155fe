/*
 * Groups packages into two lists of the same detail type, domestic and international, beside a
 * numeric Status; there are getters only, so the values come only from the JSON.
 */
package com.lanleren.justcashpro.Models;

import java.util.List;

/**
 * Answer of travel.aspx: domestic and international packages. Field names are the JSON keys.
 */
public class TourTravelModel {
    private int Status;
    private List<TourTravelDetailsModel> Domestic;
    private List<TourTravelDetailsModel> International;

    public int getStatus() {
        return Status;
    }

    public List<TourTravelDetailsModel> getDomestic() {
        return Domestic;
    }

    public List<TourTravelDetailsModel> getInternational() {
        return International;
    }
}
