/*
 * Holds the newest version number and install file address, builds the URL asking for them by
 * platform, and parses the JSON object reply with Gson.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.evtanex.communication.URLManager;

/**
 * 最新版本信息：版本号和安装包下载地址
 */
public class UpdataInfo {
    private int code;
    private String file;

    public int getCode() {
        return code;
    }

    public String getFile() {
        return file;
    }

    /**
     * 获取最新版本
     * @return
     */
    public static String getUrlLastVersion() {
        StringBuilder sb = new StringBuilder();
        // The URL is GET_LAST_VERSION followed by "?platform=" and the PLATFORM value.
        sb.append(URLManager.GET_LAST_VERSION).append("?");
        sb.append("platform=").append(URLManager.PLATFORM);
        return sb.toString();
    }

    public static UpdataInfo getUpdataInfo(String jsonObjectString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObjectString, UpdataInfo.class);
    }
}
