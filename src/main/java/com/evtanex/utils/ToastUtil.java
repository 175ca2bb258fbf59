/*
 * Shows a toast with the given text, short or long; the two helpers differ only in duration.
 */
package com.evtanex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息工具
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
