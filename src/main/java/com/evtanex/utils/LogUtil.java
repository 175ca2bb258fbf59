/*
 * Passes an error-level message straight to Android's log under the caller's tag.
 */
package com.evtanex.utils;

import android.util.Log;

/**
 * 日志输出工具
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
