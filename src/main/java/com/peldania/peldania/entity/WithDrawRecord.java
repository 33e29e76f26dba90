/*
 * Withdrawal record read by WithDrawRecordSimpleAdapter, which formats the amount, account and
 * time into a list row.
 */
package com.peldania.peldania.entity;

/**
 * 提现记录：{money, alipayAccount, createTime}
 */
public class WithDrawRecord {
    /** 提现金额 */
    private String money;
    /** 提现到的支付宝账号 */
    private String alipayAccount;
    /** 提现时间 */
    private String createTime;

    public String getMoney() {
        return money;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
