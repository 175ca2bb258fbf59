/*
 * Holds one progress entry of an order, a text and its time, readable only through getters.
 */
package com.evtanex.bean;

/**
 * 订单进度中的一条记录：进度说明和时间
 */
public class OrderProgressItem {
    private String content;
    private String time;

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
