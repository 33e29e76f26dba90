/*
 * Holds the borrow-list reply that BorrowAdapter renders: a text success flag and rows of amount,
 * period count and borrow date, all as Strings.
 */
package com.peldania.peldania.my.bean;

import java.util.List;

/**
 * 我的借款：{success, data:[{amount, cycle, borrowDate}]}
 */
public class BorrowBean {
    private String success;
    private List<BorrowBeanDataEntity> data;

    public String getSuccess() {
        return success;
    }

    public List<BorrowBeanDataEntity> getData() {
        return data;
    }

    /**
     * Row type that BorrowAdapter binds; an unset field stays null, and the adapter then shows the
     * word "null".
     */
    public static class BorrowBeanDataEntity {
        /** 借款金额 */
        private String amount;
        /** 期数 */
        private String cycle;
        /** 借款日期 */
        private String borrowDate;

        public String getAmount() {
            return amount;
        }

        public String getCycle() {
            return cycle;
        }

        public String getBorrowDate() {
            return borrowDate;
        }
    }
}
