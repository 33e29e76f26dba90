// Stand-in for the Megvii licence manager com.megvii.licensemanager.Manager. There is no Megvii licence
// service here: every licence request is refused (logged), so no licence manager ever gets a licence.
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

import java.util.ArrayList;
import java.util.List;

public class Manager {
    private static final String TAG = "LicenseManager";
    private final List<IDCardQualityLicenseManager> managers = new ArrayList<>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(IDCardQualityLicenseManager licenseManager) {
        managers.add(licenseManager);
    }

    /** 联网取授权：这里没有授权服务，请求一律失败 */
    public void takeLicenseFromNetwork(String uuid) {
        Log.w(TAG, "licence request refused for uuid " + uuid + ": no licence service ("
                + managers.size() + " licence manager(s) left without licence)");
    }
}
