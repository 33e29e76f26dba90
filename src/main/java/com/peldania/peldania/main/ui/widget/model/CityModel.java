/*
 * Middle level of a province, city and district tree: a city's name and its district list, where
 * the setter keeps the list it is given and the getter returns null until it is set.
 */
package com.peldania.peldania.main.ui.widget.model;

import java.util.List;

/**
 * 城市：名称与其下的区（学校）
 */
public class CityModel {
    private String name;
    private List<DistrictModel> districtList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<DistrictModel> districtList) {
        this.districtList = districtList;
    }
}
