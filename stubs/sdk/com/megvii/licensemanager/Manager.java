// Stand-in for the Megvii licence manager com.megvii.licensemanager.Manager. There is no Megvii licence
// service here: every licence request is refused (logged), so no licence manager ever gets a licence.
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

public class Manager {
    private static final String TAG = "LicenseManager";

    public Manager(Context context) {
    }

    /** 注册的授权管理器永远拿不到授权 */
    public void registerLicenseManager(IDCardQualityLicenseManager licenseManager) {
    }

    /** 联网取授权：这里没有授权服务，请求一律失败 */
    public void takeLicenseFromNetwork(String uuid) {
        Log.w(TAG, "licence request refused for uuid " + uuid + ": no licence service");
    }
}
