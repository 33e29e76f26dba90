/*
 * Holds the contract-list reply: a text success flag and rows that each carry an id and a serial
 * number as Strings, with getters only.
 */
package com.peldania.peldania.my.bean;

import java.util.List;

/**
 * 我的合同：{success, data:[{id, serialNo}]}
 */
public class ContactsBean {
    private String success;
    private List<dataEntity> data;

    public String getSuccess() {
        return success;
    }

    public List<dataEntity> getData() {
        return data;
    }

    public static class dataEntity {
        private String id;
        private String serialNo;

        public String getId() {
            return id;
        }

        public String getSerialNo() {
            return serialNo;
        }
    }
}
