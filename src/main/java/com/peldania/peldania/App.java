/*
 * Application entry point that keeps itself in a static field. It sets up the shared services
 * before any screen runs: the app cache, the xUtils runtime and a default image loader.
 */
package com.peldania.peldania;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peldania.peldania.my.config.CacheApp;

import org.xutils.x;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 先于任何请求参数(Params)初始化
        CacheApp.getInstance().init(this);
        // This must run before any x.http() call, because the activities post their requests
        // through it.
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
