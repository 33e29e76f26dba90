/*
 * Shows msg in a short toast; Toast needs a thread with a Looper, normally the main one.
 */
package com.peldania.peldania.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastTip {
    public static void toastTip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
