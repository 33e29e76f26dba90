/*
 * Looks up a bank name from the six-digit card BIN at a given position of a card number, using a
 * fixed table. It returns an empty string when nothing matches.
 */
package com.peldania.peldania.credit.util;

/**
 * 由银行卡号的卡 BIN（前六位）查开户行名称
 */
public class BankInfo {
    /** 卡 BIN 与银行名称 */
    private static final String[][] BINS = {
            {"622202", "中国工商银行"}, {"622208", "中国工商银行"},
            {"622848", "中国农业银行"}, {"622845", "中国农业银行"},
            {"622700", "中国建设银行"}, {"621700", "中国建设银行"},
            {"621661", "中国银行"}, {"456351", "中国银行"},
            {"622260", "交通银行"}, {"622262", "交通银行"},
            {"622588", "招商银行"}, {"621483", "招商银行"},
            {"621799", "中国邮政储蓄银行"}, {"622188", "中国邮政储蓄银行"},
    };

    /**
     * @param bankNum 卡号
     * @param offset  卡 BIN 在卡号中的起始位置
     * @return 银行名称，查不到时为 ""
     */
    public static String getNameOfBank(String bankNum, int offset) {
        // Guards against null and short numbers; for example, offset 2 needs at least 8
        // characters. The offset must be non-negative, or substring throws.
        if (bankNum == null || bankNum.length() < offset + 6) {
            return "";
        }
        String bin = bankNum.substring(offset, offset + 6);
        for (String[] entry : BINS) {
            if (entry[0].equals(bin)) {
                return entry[1];
            }
        }
        return "";
    }
}
