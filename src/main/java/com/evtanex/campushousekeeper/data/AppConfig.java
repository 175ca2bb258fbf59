/*
 * Static configuration shared across the app: server URLs, scanner request and result keys, a
 * connection timeout, and helpers that build update-check and download URLs and read the installed
 * version. Only the three scan constants are final; everything else can be reassigned at runtime.
 */
package com.evtanex.campushousekeeper.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppConfig {
    public static  String URL="https://www2.campus-service.example/wxtest/index.html";
    public static String URLBase="https://www2.campus-service.example";
    public static String qqAppId="YOUR_QQ_APP_ID";
    public static final int REQUEST_CODE_SCAN = 0;
    /**
     * Extra keys under which MyCaptureActivity returns the decoded scan text.
     */
    public static final String DECODED_CONTENT_KEY = "codedContent";
    public static final String DECODED_BITMAP_KEY = "codedBitmap";
    public static int CONNTIMEOUT = 5000;
    public static  String LastVersion="/user/version/getLastVersion";
    public static  String getLastVersion(){
        // Yields URLBase followed by "/user/version/getLastVersion?platform=1".
        return URLBase+LastVersion+"?platform=1";
    }
    public static  String getApkDown(int code){
        // The code goes unencoded into the query, e.g. 7 gives "...?code=7".
        return URLBase+"/order/updateAndroidTimes?code="+code;
    }

    public static int count=0;
    public static int getVerCode(Context context) {
        // Stays -1 if the package lookup fails, which no real versionCode is expected to be.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    "com.evtanex.campushousekeeper", 0).versionCode;
            Log.e("sys_com.wnz", verCode + "");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    public static String getVerName(Context context) {
        // Falls back to "1.0" when the lookup fails.
        String verName = "1.0";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    "com.evtanex.campushousekeeper", 0).versionName;
            Log.e("sys_com.wnz", verName + "");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }
}
