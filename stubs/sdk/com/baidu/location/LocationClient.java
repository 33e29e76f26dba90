// Stand-in for Baidu LBS's com.baidu.location.LocationClient (no location service here). After start() it
// reports a fix to the registered listeners on the main thread, once, or every scanSpan ms (>= 1000) until
// stop(). The fix's address comes from System properties, with plain defaults:
//   baidu.location.city (北京市), baidu.location.district (东城区), baidu.location.street (东长安街),
//   baidu.location.streetNumber (1号), baidu.location.address (city + district + street + streetNumber).
// Without setIsNeedAddress(true) the fix carries no address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation locate() {
        if (!option.isNeedAddress) {
            return new BDLocation(null, null, null, null, null, null);
        }
        String city = System.getProperty("baidu.location.city", "北京市");
        String district = System.getProperty("baidu.location.district", "东城区");
        String street = System.getProperty("baidu.location.street", "东长安街");
        String number = System.getProperty("baidu.location.streetNumber", "1号");
        String address = System.getProperty("baidu.location.address", city + district + street + number);
        return new BDLocation(city, address, district, street, number, null);
    }
}
