package com.peldania.peldania.main.utils;

import android.util.Log;

import com.peldania.peldania.my.AppConfig;

/**
 * 日志工具，AppConfig.DEBUG 为 false 时不输出
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        if (AppConfig.DEBUG) {
            // String.valueOf turns a null msg into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
