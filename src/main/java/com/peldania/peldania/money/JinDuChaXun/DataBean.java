/*
 * Maps a progress-query response: a success value kept as a string and a list of entries, each
 * holding a submit time, a progress value and a remark as strings, all exposed through getters
 * only.
 */
package com.peldania.peldania.money.JinDuChaXun;

import java.util.List;

/**
 * 描述：进度查询（stages 的整个返回）
 **/
public class DataBean {
    private String success;
    private List<dataEntity> data;

    public String getSuccess() {
        return success;
    }

    public List<dataEntity> getData() {
        return data;
    }

    public static class dataEntity {
        private String submitTime; //时间
        private String sum;        //进度
        private String remark;     //说明

        public String getSubmitTime() {
            return submitTime;
        }

        public String getSum() {
            return sum;
        }

        public String getRemark() {
            return remark;
        }
    }
}
