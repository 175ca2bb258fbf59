/*
 * Parses push message extra data with Gson into an object holding only the "state" value.
 */
package com.evtanex.bean;

import com.google.gson.Gson;

/**
 * 推送消息附带的数据
 */
public class JPushExtra {
    private String state;

    public String getState() {
        return state;
    }

    /**
     * Called on an instance but returns a new object from the given JSON and leaves this one
     * unchanged.
     */
    public JPushExtra getJPushExtra(String jsonObjectString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObjectString, JPushExtra.class);
    }
}
