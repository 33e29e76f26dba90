// Stand-in for Baidu LBS's com.baidu.location.BDLocation: one location fix with its address parts.
package com.baidu.location;

public class BDLocation {
    private final String city, addrStr, district, street, streetNumber, floor;

    BDLocation(String city, String addrStr, String district, String street, String streetNumber, String floor) {
        this.city = city;
        this.addrStr = addrStr;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
        this.floor = floor;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    /** 室内楼层，只有室内定位才有 */
    public String getFloor() {
        // The LocationClient stub always passes null here, so no floor is ever reported.
        return floor;
    }
}
