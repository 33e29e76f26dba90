// Stand-in for the Megvii ID-card SDK's com.megvii.idcardquality.IDCardQualityLicenseManager. There is no
// licence here and none can be had (see licensemanager.Manager): checkCachedLicense() always answers 0,
// "no valid licence", so the app's licence check fails as coded.
package com.megvii.idcardquality;

import android.content.Context;

public class IDCardQualityLicenseManager {
    public IDCardQualityLicenseManager(Context context) {
    }

    /** 缓存的授权有效期，0 表示没有有效授权 */
    public long checkCachedLicense() {
        return 0;
    }
}
