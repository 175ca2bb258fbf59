package com.evtanex.campushousekeeper.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取本地保存的配置项
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
