/*
 * Numeric Status with a list of entries under Msg; each Data keeps date, amount and remark as
 * strings, so the amount must be parsed before any arithmetic.
 */
package com.lanleren.justcashpro.Models;

import java.util.List;

/**
 * Answer of the statement request. Field names are the JSON keys.
 */
public class TransactionsModel {
    private int Status;
    private List<Data> Msg;

    public int getStatus() {
        return Status;
    }

    public List<Data> getMsg() {
        return Msg;
    }

    public static class Data {
        private String Date;
        private String Amt;
        private String Remark;

        public String getDate() {
            return Date;
        }

        public String getAmt() {
            return Amt;
        }

        public String getRemark() {
            return Remark;
        }
    }
}
