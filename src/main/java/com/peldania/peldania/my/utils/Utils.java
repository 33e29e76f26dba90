/*
 * Logs at info level only when AppConfig.DEBUG is true, falls back to the tag "Utils" and turns a
 * null msg into the text "null".
 */
package com.peldania.peldania.my.utils;

import android.util.Log;

import com.peldania.peldania.my.AppConfig;

public class Utils {
    /** 调试日志；tag 可为空（ProgressCircle2 构造时 TAG 还未赋值） */
    public static void printLogi(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.i(tag == null ? "Utils" : tag, String.valueOf(msg));
        }
    }
}
