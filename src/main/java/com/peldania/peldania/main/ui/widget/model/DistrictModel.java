/*
 * Leaf of the province, city and district tree: a name and a code string, both plain get/set
 * fields that stay null until set.
 */
package com.peldania.peldania.main.ui.widget.model;

/**
 * 区（学校）：名称与编号（zipcode 存放学校 id）
 */
public class DistrictModel {
    private String name;
    private String zipcode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
