/*
 * Holds one app information entry parsed by Gson, together with the URL that lists these entries
 * and a parser for the JSON array returned.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.communication.URLManager;

import java.util.List;

/**
 * 关于应用的一条说明：标题、内容和可选的图片地址
 */
public class AppInfo {
    private String title;
    private String content;
    private String picture;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * 获取应用说明列表
     * @return
     */
    public static String getUrlGetConfigs() {
        // Nothing is appended after GET_CONFIGS, so the URL carries no query string.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.GET_CONFIGS);
        return sb.toString();
    }

    /**
     * 解析应用说明列表
     * @param jsonArray
     * @return
     */
    public static List<AppInfo> getData(String jsonArray) {
        // Expects JSON array text; Gson fills title, content and picture by matching field names,
        // and absent keys stay null.
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<AppInfo>>() {
        }.getType());
    }
}
