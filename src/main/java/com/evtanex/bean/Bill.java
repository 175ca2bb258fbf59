/*
 * Models one bill entry and builds the paged bill URL for the signed-in user. getUrlBill reads the
 * current user's id from MyApplication, so a user must be logged in first; getData turns the
 * server's JSON array into Bill objects by field name.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

import java.util.List;

/**
 * 账单记录，type：1 充值，2 消费，3 退款
 */
public class Bill {
    private int type;
    private String value;
    private String detail;
    private String createTime;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getDetail() {
        return detail;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * 获取账单列表
     * @param pageNum
     * @return
     */
    public static String getUrlBill(int pageNum) {
        // For pageNum 2 the result is BILL_LIST followed by "?userId=" plus the current user id,
        // "&pageNum=2" and "&pageSize=" plus PAGE_SIZE.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.BILL_LIST).append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("pageNum=").append(pageNum).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE);
        return sb.toString();
    }

    /**
     * 解析账单列表
     * @param jsonArray
     * @return
     */
    public static List<Bill> getData(String jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<Bill>>() {
        }.getType());
    }
}
