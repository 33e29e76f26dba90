/*
 * Builds signed request parameters. A static block captures app, channel, device and push
 * identifiers once, when the class loads. getParams merges them into the caller's map in place,
 * then adds an MD5 sign computed over the sorted keys and values.
 */
package com.peldania.peldania.main.utils;

import android.content.Context;
import android.os.Build;

import com.peldania.peldania.my.config.CacheApp;
import com.qiniu.android.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Params {
    private static Context context;
    private static Map<String, String> paramMap = new HashMap<String, String>();
    static{
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("appVer",CacheApp.getInstance().getVersionName());
        paramMap.put("appVersion",CacheApp.getInstance().getVersionCode()+"");
        paramMap.put("channelId",CacheApp.getInstance().getChannelIdCode());
        paramMap.put("osType","Android");
        paramMap.put("version", Build.VERSION.RELEASE);// Android版本号
        paramMap.put("deviceId", CacheApp.getInstance().getIMEI()); // IMEI
        paramMap.put("deviceName", Build.PRODUCT); // 产品名
        paramMap.put("jpushId", CacheApp.getInstance().getJPushId());
    }
    public static Map<String,String> getParams(Map<String,String> map) throws UnsupportedEncodingException {
        // Common values overwrite any caller entries with the same key.
        map.putAll(paramMap);
        List<String> listKey = new ArrayList<String>(map.keySet());
        Collections.sort(listKey);
        StringBuffer sb = new StringBuffer();
        sb.append("YOUR_APP_SECRET");
        for (String key : listKey) {
            // The contacts value still goes into the returned map but is left out of the
            // signature.
            if(key.equals("contacts")){
                continue;
            }
            sb.append(key);
            // A null or empty value adds only its key to the signed text.
            if(StringUtils.isNullOrEmpty(map.get(key))){
                sb.append("");
            }else{
                sb.append(map.get(key));
            }

        }
        sb.append("YOUR_APP_SECRET");
        String paramString = URLEncoder.encode(sb.toString().trim(), "UTF-8");
        String sign = MD5Utils.getMD5(paramString);
        map.put("sign",sign);
        return map;
    }

    public static class VersionCheck{
        public final static String TYPE = "type";

    }
}
