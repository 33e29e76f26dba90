/*
 * Holds the bank-card reply: a success flag kept as text and a list of cards, each with bank name,
 * card number and icon path; there are only getters, so every field stays null until something
 * outside this code fills it.
 */
package com.peldania.peldania.my.bean;

import java.util.List;

/**
 * 我的银行卡：{success, data:[{bankName, cardNo, imgUrl}]}
 */
public class BankCard {
    private String success;
    private List<bankCardEntity> data;

    public String getSuccess() {
        return success;
    }

    public List<bankCardEntity> getData() {
        return data;
    }

    public static class bankCardEntity {
        private String bankName;
        private String cardNo;
        /** 银行图标的相对路径 */
        private String imgUrl;

        public String getBankName() {
            return bankName;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
