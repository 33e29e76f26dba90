/*
 * Uploads one image byte array to Qiniu cloud storage from a background thread, in two steps. run
 * first fetches an upload token with a blocking xUtils request whose body parameters come from
 * Params.getParams. It expects JSON whose success is "true" and whose data object holds the token
 * under "t". With a token, postQiniu gives the bytes to a Qiniu UploadManager under a new key,
 * passing the same callBack. When the token request fails, answers with something other than
 * "true", or has no data object, run reports an invalid-token ResponseInfo with a null key through
 * that callBack.
 */
package com.peldania.peldania.credit.util;

import android.text.TextUtils;
import android.util.Log;

import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.config.CacheApp;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 七牛线程，里面的步骤分为下面几步：
 * 1、获取七牛token,
 * 2、将图片传入七牛，并且处理回调
 */

public class QiniuThread extends Thread {

    /**
     * Image payload passed unchanged to the upload; it is first checked in postQiniu.
     */
    private byte[] bytes;
    /**
     * Receives either the SDK's upload result or the invalid-token result built in run, so it must
     * not be null.
     */
    private UpCompletionHandler callBack;

    /**
     * Only stores the inputs; nothing is sent until start() runs run() on a new thread.
     */
    public QiniuThread(byte[] bytes, UpCompletionHandler callBack) {
        this.bytes = bytes;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        super.run();
        try {
            //获取七牛上传token
            RequestParams templateParams = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.QiNiuUrl);
            Map<String, String> portMap = new HashMap<>();
            // If encoding fails, the error is only printed and the request goes out with whatever
            // entries the map already holds.
            try {
                Params.getParams(portMap);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Each map entry becomes a form body parameter of the token request.
            for (String key : portMap.keySet()) {
                templateParams.addBodyParameter(key, portMap.get(key));
            }
            Log.e("tag", "获取七牛的token" + templateParams);
            // A blocking request; any network or JSON failure lands in the Throwable catch, and
            // then no upload happens and callBack is told of the failure.
            String result = x.http().getSync(templateParams, String.class);
            JSONObject jsonObject = new JSONObject(result);
            // Both success and msg are read with getString, so a response lacking either one
            // throws and takes the failure path, even when a token is present.
            String success = jsonObject.getString("success");
            String msg = jsonObject.getString("msg");
            // Only the exact text "true" goes on to the upload; any other value reports msg as the
            // failure reason.
            if ("true".equals(success)) {
                JSONObject datas = jsonObject.optJSONObject("data");
                if (datas == null) {
                    LogUtil.e("QiniuThread", "UpdateAvater-->" + msg);
                    callBack.complete(null, ResponseInfo.invalidToken(msg), null);
                } else {
                    // optString gives an empty string when "t" is absent, and postQiniu is still
                    // called in that case.
                    String qiniuToken = datas.optString("t");
                    postQiniu(qiniuToken, bytes);
                }
            } else {
                LogUtil.e("QiniuThread", "msg-->" + msg);
                callBack.complete(null, ResponseInfo.invalidToken(msg), null);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // 没拿到上传 token，也告诉调用方上传失败
            callBack.complete(null, ResponseInfo.invalidToken(throwable.toString()), null);
        }
    }

    private void postQiniu(String uploadToken, byte[] bytes) {
        // 上传地址取自 HttpUrl.QINIU_UPLOAD_HOST；FixedZone 自己加 "http://"，故去掉地址里的协议头
        UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new FixedZone(
                new String[]{HttpUrl.QINIU_UPLOAD_HOST.replaceFirst("^https?://", "")})).build());
        // The key is "image/", then the device IMEI, then the current millisecond count with no
        // separator, so two uploads from one device differ only by time.
        String keyValue = "image/" + CacheApp.getInstance().getIMEI() +
                System.currentTimeMillis();
        // 验证 bitmap 和 token
        if (bytes == null || bytes.length <= 0 || TextUtils.isEmpty(uploadToken)) {
            LogUtil.e("postQiniu", "文件不存在，或者token获取失败!");
        }
        // callBack goes straight to the SDK, so the upload result arrives through the same handler
        // as the token failures; the trailing null passes no extra upload options.
        uploadManager.put(bytes, keyValue, uploadToken, callBack, null);
    }
}
