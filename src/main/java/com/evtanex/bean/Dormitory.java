/*
 * Holds dormitory entries parsed from a JSON array and builds the URL that lists the dormitories
 * of one school and campus; it needs no logged-in user.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.communication.URLManager;

import java.util.List;

public class Dormitory {
    /**
     * Gson reads this field from the key nId exactly; the getnId accessor name has no effect on
     * parsing.
     */
    private int nId;
    private String name;
    private String code;

    public int getnId() {
        return nId;
    }

    public void setnId(int nId) {
        this.nId = nId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public static List<Dormitory> getData(String jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<Dormitory>>() {
        }.getType());
    }

    /**
     * For example, schoolId 3 and campusId 7 give
     * SERVER/user/getDormitoryNameAndId?schoolId=3&campusId=7.
     */
    public static String getUrl(int schoolId, int campusId) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/getDormitoryNameAndId").append("?");
        sb.append("schoolId=").append(schoolId).append("&");
        sb.append("campusId=").append(campusId);
        return sb.toString();
    }
}
