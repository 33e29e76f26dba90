// Stand-in for Baidu LBS's com.baidu.location.BDLocationListener: receives each location fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
