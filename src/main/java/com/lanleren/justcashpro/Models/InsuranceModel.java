/*
 * Status is numeric here, and challenge reuses GeneralChallengeModel for each row.
 */
package com.lanleren.justcashpro.Models;

import java.util.List;

/**
 * A numeric Status and a list of offer rows under "challenge".
 */
public class InsuranceModel {
    private int Status;
    private List<GeneralChallengeModel> challenge;

    public int getStatus() {
        return Status;
    }

    public List<GeneralChallengeModel> getChallenge() {
        return challenge;
    }
}
