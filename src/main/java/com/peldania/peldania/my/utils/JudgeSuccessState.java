/*
 * Reports a login when the stored value under "success" is exactly "true"; calling equals on the
 * literal also turns a null result into false.
 */
package com.peldania.peldania.my.utils;

import android.content.Context;

import com.peldania.peldania.main.utils.SharedUtil;

/**
 * 判断是否登录：登录成功时存了 "success"="true"
 */
public class JudgeSuccessState {
    public static boolean IsLogin(Context context) {
        return "true".equals(SharedUtil.getString(context, "success"));
    }
}
