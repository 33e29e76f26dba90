package com.peldania.peldania.money.bean;

/**
 * 描述：授信状态（Commonsummary 的整个返回）
 * code：1002 授信失败，1003 可借款，1004 未实名认证，1005 审核中
 **/
public class SummaryBean {
    private String code;
    private String msg;
    /**
     * Set here so getData() is not null when the JSON has no data key; maxLoan then reads 0.
     */
    private DataBean data = new DataBean(); //只有 1003 带 maxLoan，其余 code 时为空

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int maxLoan; //可借款额度

        public int getMaxLoan() {
            return maxLoan;
        }
    }
}
