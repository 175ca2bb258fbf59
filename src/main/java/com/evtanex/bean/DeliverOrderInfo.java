/*
 * Holds one order in a delivery person's order list and implements Serializable so it can be
 * passed between screens. getData parses a JSON array into these objects with Gson, matching field
 * names; keys that are missing leave the defaults, 0 for ints and null for strings.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 收派员订单列表中的一条订单
 */
public class DeliverOrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int orderId;
    private String orderType;
    private String orderNum;
    private String time;
    private String address;
    private int orderStatus;

    public int getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Input must be JSON array text; each element becomes one DeliverOrderInfo.
     */
    public static List<DeliverOrderInfo> getData(String jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<DeliverOrderInfo>>() {
        }.getType());
    }
}
