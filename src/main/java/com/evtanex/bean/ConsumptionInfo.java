/*
 * Holds one order record of the current user as Gson parses it from server JSON, along with string
 * codes for order types and integer codes for order and refund states. getData turns a JSON array
 * into typed objects. The two URL builders produce paged request addresses for the
 * getConsumingList and getConsumedList endpoints. Both builders read the current user from
 * MyApplication, so a user must be set before either is called.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

import java.io.Serializable;
import java.util.List;

public class ConsumptionInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization matching this class across compatible
     * field edits; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 3543545464L;

    /**
     * Order-type codes are compared as exact, case-sensitive text, including the mixed-case
     * doorTodoor.
     */
    public static final String TYPE_WASHER = "washer";
    public static final String TYPE_WATER_CARD = "water_card";
    public static final String TYPE_BATH_CARD = "bath_card";

    public static final String TYPE_DRY_CLEAN = "dry_clean";
    public static final String TYPE_SHOE_CLEAN = "shoe_clean";
    public static final String TYPE_DOOR_TO_DOOR = "doorTodoor";

    /**
     * Integer order-state codes run from 0 to 5, and a value outside that range matches none of
     * these constants.
     */
    public static final int ORDER_STATE_APPOINT = 0;
    public static final int ORDER_STATE_UNPAID = 1;
    // 已经取消订单
    public static final int ORDER_STATE_CANCEL = 2;
    // 订单进行中
    public static final int ORDER_STATE_RUNNING = 3;
    // 订单已完成
    public static final int ORDER_STATE_CONPLETE = 4;
    // 订单已取货
    public static final int ORDER_STATE_RECEIVED = 5;

    /**
     * Refund-state codes also run from 0 to 5, with 0 named NONE.
     */
    public static final int REFUND_STATE_NONE = 0;
    public static final int REFUND_STATE_APPLY = 1;
    public static final int REFUND_STATE_AGREE = 2;
    public static final int REFUND_STATE_REFUSE = 3;
    public static final int REFUND_STATE_COMPLETE = 4;
    public static final int REFUND_STATE_TIME_OUT = 5;

    /**
     * Gson uses these field names directly as JSON keys, so snake_case names such as consume_statu
     * and complete_time must match the server's keys exactly. A renamed field silently stays at
     * its default of 0 or null.
     */
    private int orderId;
    private String orderType; //订单类型
    private int consume_statu;
    private String complete_time;
    private int consume_minute;
    private String consume_addr;
    private String consume_date;
    private int deviceId;
    private String deviceNum;

    private int refundStatus;
    private float refundValue;

    private int device_status;
    private float orderValue;
    private String picture;

    private String orderNum;
    private String nowTime;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getConsume_statu() {
        return consume_statu;
    }

    public void setConsume_statu(int consume_statu) {
        this.consume_statu = consume_statu;
    }

    public int getConsume_minute() {
        return consume_minute;
    }

    public void setConsume_minute(int consume_minute) {
        this.consume_minute = consume_minute;
    }

    public String getConsume_addr() {
        return consume_addr;
    }

    public void setConsume_addr(String consume_addr) {
        this.consume_addr = consume_addr;
    }

    public String getConsume_date() {
        return consume_date;
    }

    public void setConsume_date(String consume_date) {
        this.consume_date = consume_date;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public float getRefundValue() {
        return refundValue;
    }

    public void setRefundValue(float refundValue) {
        this.refundValue = refundValue;
    }

    public float getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(float orderValue) {
        this.orderValue = orderValue;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getDevice_status() {
        return device_status;
    }

    public void setDevice_status(int device_status) {
        this.device_status = device_status;
    }

    /**
     * The accessor names differ from the field complete_time, and only the field name matters to
     * Gson.
     */
    public String getCompleteTime() {
        return complete_time;
    }

    public void setCompleteTime(String complete_time) {
        this.complete_time = complete_time;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    /**
     * Parses through a TypeToken so the list elements are typed as ConsumptionInfo. A null
     * argument yields null, and malformed JSON throws JsonSyntaxException.
     */
    public static List<ConsumptionInfo> getData(String jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<ConsumptionInfo>>() {
        }.getType());
    }

    /**
     * For example, pageNum 2 gives
     * SERVER/user/getConsumingList?userId=<id>&pageNum=2&pageSize=<PAGE_SIZE>. The current user is
     * dereferenced directly, so a null user throws NullPointerException.
     */
    public static String getUrlConsuming(int pageNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/getConsumingList").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("pageNum=").append(pageNum).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE);
        return sb.toString();
    }

    /**
     * Builds the same query shape as getUrlConsuming for getConsumedList, so change both together
     * if the paging parameters change.
     */
    public static String getUrlConsumed(int pageNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/getConsumedList").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("pageNum=").append(pageNum).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE);
        return sb.toString();
    }
}
