// Stand-in for Baidu LBS's com.baidu.location.LocationClientOption: the request settings the app sets.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType;
    boolean isNeedAddress;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 不要地址时，定位结果里没有城市和地址 */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** 小于 1000 毫秒只定位一次，否则每 scanSpan 毫秒定位一次直到 stop() */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
