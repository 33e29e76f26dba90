// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (no share service here): initSDK and getPlatform.
// Every share made through a Platform is logged and kept in SHARES (a test reads it); each record holds the
// ShareParams set by the caller plus "platform" (the platform NAME).
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareSDK {
    static final String TAG = "ShareSDK";

    /** 已完成的分享记录，最早的在前 */
    public static final List<HashMap<String, Object>> SHARES =
            Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());

    public static void initSDK(Context context) {
        Log.i(TAG, "initSDK " + context.getPackageName());
    }

    /** 按 NAME 取平台（QQ.NAME、Wechat.NAME ……） */
    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
