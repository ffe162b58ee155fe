/*
 * Status is an int, so the JSON value must be numeric.
 */
package com.lanleren.justcashpro.Models;

/**
 * An answer that only carries a numeric Status.
 */
public class GeneralModel {
    private int Status;

    public int getStatus() {
        return Status;
    }
}
