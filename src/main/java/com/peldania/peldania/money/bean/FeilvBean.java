/*
 * Holds a loan's rate data: an interest-free flag, the original and actual rates, a handling fee
 * and an overdue rate, all read-only.
 */
package com.peldania.peldania.money.bean;

/**
 * 描述：费率（FeiLv 的 data），利率为年利率
 **/
public class FeilvBean {
    private boolean rateFree;  //是否免息
    private double origRate;   //原利率
    private double rate;       //实际利率
    private double fee;        //手续费
    private double expiryRate; //逾期费率

    public boolean isRateFree() {
        return rateFree;
    }

    public double getOrigRate() {
        return origRate;
    }

    public double getRate() {
        return rate;
    }

    public double getFee() {
        return fee;
    }

    public double getExpiryRate() {
        return expiryRate;
    }
}
