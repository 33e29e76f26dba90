/*
 * Collects app and device details into a lazily created singleton: init reads the version name and
 * code and a channel value from manifest metadata, then settles on a device id, and the getters
 * return those fields. Before init runs, the version name and channel are empty, the version code
 * is 0 and the device id is null. The push id is always empty.
 */
package com.peldania.peldania.my.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 应用信息缓存：版本、渠道、设备id、推送id。App 启动时 init，在任何请求（Params）之前
 */
public class CacheApp {
    private static CacheApp instance;

    private String versionName = "";
    private int versionCode;
    private String channelIdCode = "";
    private String imei;
    /** 本应用未集成推送 SDK，没有注册 id */
    private String jPushId = "";

    /**
     * synchronized makes concurrent first calls share one instance; init itself takes no lock.
     */
    public static synchronized CacheApp getInstance() {
        if (instance == null) {
            instance = new CacheApp();
        }
        return instance;
    }

    public void init(Context context) {
        // If a package lookup throws, the values read before it are kept and the ones after it
        // keep their earlier values, such as an empty channel.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf accepts metadata that is not a String; a numeric channel such as
                // 1001 becomes "1001".
                channelIdCode = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(imei)) {
            // 取不到系统设备id时，生成一个并保存，保证同一设备不变
            SharedPreferences sp = context.getSharedPreferences("cache_app", Context.MODE_PRIVATE);
            imei = sp.getString("deviceId", null);
            if (imei == null) {
                // A random UUID without its four dashes is 32 hex characters; commit writes it
                // before init returns, so every later init reads back the same id.
                imei = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("deviceId", imei).commit();
            }
        }
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannelIdCode() {
        return channelIdCode;
    }

    public String getIMEI() {
        return imei;
    }

    public String getJPushId() {
        return jPushId;
    }
}
