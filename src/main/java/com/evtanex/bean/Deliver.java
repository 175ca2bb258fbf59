/*
 * Represents a delivery worker parsed from JSON and builds that worker's login URL and order-list
 * URLs. Login sends only the encoded username. Each list builder reads the logged-in worker from
 * MyApplication.getDeliver(), so that worker must be set first. All four list builders share the
 * same deliverId, pageSize and pageNum query and differ only in path.
 */
package com.evtanex.bean;

import android.net.Uri;

import com.google.gson.Gson;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

public class Deliver {

    private int deliverId;
    private String name;
    private String username;

    public int getDeliverId() {
        return deliverId;
    }

    public void setDeliverId(int deliverId) {
        this.deliverId = deliverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Gson fills deliverId, name and username by exact key name, and a null argument yields null.
     */
    public static Deliver getDeliver(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, Deliver.class);
    }

    /** 密码 password 放在请求体里 */
    public static String getUrlLogin(String username) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/deliver/login").append("?");
        // Uri.encode percent-escapes the username, so spaces or an & inside it cannot split the
        // query.
        sb.append("username=").append(Uri.encode(username));
        return sb.toString();
    }

    /**
     * Returns the URL for one page of getUnConfirmOrder for the current worker; pageNum is passed
     * through without a range check.
     */
    public static String getUrlUnConfirmOrder(int pageNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/deliver/getUnConfirmOrder").append("?");
        // getDeliver() is dereferenced directly, so if it returns null this throws
        // NullPointerException; the same holds in the three builders below.
        sb.append("deliverId=").append(MyApplication.getInstance().getDeliver().getDeliverId()).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE).append("&");
        sb.append("pageNum=").append(pageNum);
        return sb.toString();
    }

    public static String getUrlReceivedOrder(int pageNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/deliver/getReceivedOrder").append("?");
        sb.append("deliverId=").append(MyApplication.getInstance().getDeliver().getDeliverId()).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE).append("&");
        sb.append("pageNum=").append(pageNum);
        return sb.toString();
    }

    public static String getUrlFinishedOrder(int pageNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/deliver/getFinishedOrder").append("?");
        sb.append("deliverId=").append(MyApplication.getInstance().getDeliver().getDeliverId()).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE).append("&");
        sb.append("pageNum=").append(pageNum);
        return sb.toString();
    }

    public static String getUrlWashingOrder(int pageNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/deliver/getWashingOrder").append("?");
        sb.append("deliverId=").append(MyApplication.getInstance().getDeliver().getDeliverId()).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE).append("&");
        sb.append("pageNum=").append(pageNum);
        return sb.toString();
    }
}
