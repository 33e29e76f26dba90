/*
 * Read-only holder for a parent name and a qq value, with package-private fields.
 */
package com.peldania.peldania.my.bean;

/**
 * 授信详情中的联系人信息（data.contact）
 */
public class ContactInfoEntity {
    String parentName;
    String qq;

    public String getParentName() {
        return parentName;
    }

    public String getQq() {
        return qq;
    }
}
