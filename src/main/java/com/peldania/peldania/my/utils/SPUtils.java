/*
 * Reads and writes ints and strings in the private "user_info" preferences file, the file in which
 * the tests find UserManager's userId and token.
 */
package com.peldania.peldania.my.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息缓存（UserManager 使用），单独的文件
 */
public class SPUtils {
    private static final String FILE_NAME = "user_info";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void save2Sp(Context context, String key, int value) {
        // commit blocks until the write to disk finishes.
        sp(context).edit().putInt(key, value).commit();
    }

    public static void save2Sp(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    /**
     * Reading a key that was stored as the other type throws ClassCastException instead of
     * returning defValue.
     */
    public static int get4Sp(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static String get4Sp(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }
}
