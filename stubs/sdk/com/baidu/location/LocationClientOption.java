// Stand-in for Baidu LBS's com.baidu.location.LocationClientOption: the request settings the app sets.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;
    int scanSpan;

    /** 这里没有 GPS，定位结果来自设置 */
    public void setOpenGps(boolean openGps) {
    }

    /** 替身不算坐标，坐标类型不影响结果 */
    public void setCoorType(String coorType) {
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
