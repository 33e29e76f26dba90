/*
 * Read-only holder for a name, an ID card number and a bank card number; the fields are
 * package-private, so classes in this package can set them directly.
 */
package com.peldania.peldania.my.bean;

/**
 * 授信详情中的基础信息（data.base）
 */
public class BaseInfoEntity {
    String realName;
    String idCardNo;
    String bankCardNo;

    public String getRealName() {
        return realName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }
}
