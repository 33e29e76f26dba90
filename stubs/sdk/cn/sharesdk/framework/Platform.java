// Stand-in for ShareSDK's cn.sharesdk.framework.Platform and Platform.ShareParams. There is no client app to
// share to: share() records the share (log + ShareSDK.SHARES) and reports onComplete on the main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_SHARE = 9;

    /** 分享内容：各 setter 按名字存进这张表 */
    public static class ShareParams extends HashMap<String, Object> {
        public void setTitle(String title) {
            put("title", title);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setImagePath(String imagePath) {
            put("imagePath", imagePath);
        }

        public void setImageData(Bitmap imageData) {
            put("imageData", imageData);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }

        public void setTitleUrl(String titleUrl) {
            put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            put("url", url);
        }
    }

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * No client app is reached. The stub only copies and records the params and posts onComplete,
     * never onError or onCancel, whereas the real platform hands the share to that platform's app
     * or service.
     */
    public void share(ShareParams params) {
        final HashMap<String, Object> record = new HashMap<>(params);
        record.put("platform", name);
        ShareSDK.SHARES.add(record);
        Log.i(ShareSDK.TAG, "share to " + name + ": title=" + record.get("title") + " text=" + record.get("text")
                + " url=" + record.get("url"));
        final PlatformActionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onComplete(Platform.this, ACTION_SHARE, record);
                }
            });
        }
    }
}
