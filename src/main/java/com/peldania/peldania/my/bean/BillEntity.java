/*
 * Holds the bill reply: a success flag kept as text and a list of bill rows.
 */
package com.peldania.peldania.my.bean;

import java.util.List;

/**
 * 我的账单：{success, data:[{recordId, amount, monthlyRepayment, day, stage, cycle}]}
 */
public class BillEntity {
    private String success;
    private List<BillDataEntity> data;

    public String getSuccess() {
        return success;
    }

    public List<BillDataEntity> getData() {
        return data;
    }

    /**
     * One bill row; every value, amounts and counts included, is a String, so callers parse
     * numbers themselves, and each field stays null until something sets it.
     */
    public static class BillDataEntity {
        private String recordId;
        private String amount;
        private String monthlyRepayment;
        private String day;
        private String stage;
        private String cycle;

        public String getRecordId() {
            return recordId;
        }

        public String getAmount() {
            return amount;
        }

        public String getMonthlyRepayment() {
            return monthlyRepayment;
        }

        public String getDay() {
            return day;
        }

        public String getStage() {
            return stage;
        }

        public String getCycle() {
            return cycle;
        }
    }
}
