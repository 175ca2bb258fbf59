/*
 * Holds user notifications parsed from a JSON array and builds the paged URL that fetches them by
 * type. getUrl reads the current user's id from MyApplication, so a user must be set before it is
 * called. getData then turns the response array into typed objects through Gson.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

import java.util.List;

public class Notification {

    /**
     * Plain lowercase ASCII codes, so they can go into the query without encoding.
     */
    public static final String TYPE_REFUND = "refund";
    public static final String TYPE_WASHER = "washer";
    public static final String TYPE_CLOTHES = "clothes";

    private int notifyId;
    private String title;
    private String content;
    private String createTime;

    /**
     * The fields from type onward describe a linked order or refund. Gson leaves each at null or 0
     * when its key is absent, so an orderId of 0 cannot be told apart from a missing one.
     */
    private String type;
    private String refundType;
    private int orderId;
    private String deviceNum;
    private float orderValue;
    private int orderStatus;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRefundType() {
        return refundType;
    }

    public void setRefundType(String refundType) {
        this.refundType = refundType;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public float getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(float orderValue) {
        this.orderValue = orderValue;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * For example, pageNum 1 with TYPE_REFUND gives
     * SERVER/user/getNotify?userId=<id>&pageNum=1&pageSize=<PAGE_SIZE>&type=refund; type is
     * appended unencoded.
     */
    public static String getUrl(int pageNum, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/getNotify").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("pageNum=").append(pageNum).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE).append("&");
        sb.append("type=").append(type);

        return sb.toString();
    }

    /**
     * A null argument gives null, and malformed JSON throws JsonSyntaxException.
     */
    public static List<Notification> getData(String jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<Notification>>() {
        }.getType());
    }
}
