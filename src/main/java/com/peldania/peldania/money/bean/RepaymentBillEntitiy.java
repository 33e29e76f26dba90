/*
 * Read-only record for one repayment bill: id, amount, date string, monthly repayment, the stage
 * and cycle counts, and a status code whose meanings are listed on the field.
 */
package com.peldania.peldania.money.bean;

/**
 * 描述：还款账单（repaymentBills 的 data 列表项）
 **/
public class RepaymentBillEntitiy {
    private int recordId;           //账单id
    private float amount;           //借款金额
    private String day;             //借款日期
    private float monthlyRepayment; //每月还款
    private int stage;              //已还/待还期数
    private int cycle;              //总期数
    private int status;             //0=还款待处理，-1=逾期，1=正常，2=还款失败

    public int getRecordId() {
        return recordId;
    }

    public float getAmount() {
        return amount;
    }

    public String getDay() {
        return day;
    }

    public float getMonthlyRepayment() {
        return monthlyRepayment;
    }

    public int getStage() {
        return stage;
    }

    public int getCycle() {
        return cycle;
    }

    public int getStatus() {
        return status;
    }
}
