/*
 * Top of the province, city and district tree: a province's name and its cities, held as the list
 * passed to setCityList and null before that.
 */
package com.peldania.peldania.main.ui.widget.model;

import java.util.List;

/**
 * 省份：名称与其下的城市
 */
public class ProvinceModel {
    private String name;
    private List<CityModel> cityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }
}
