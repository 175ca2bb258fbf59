/*
 * Holds one order's details as Gson parses them from a JSON object, and builds the request URLs
 * for that order's detail, cancel, pay and refund calls. getOrderInfo fills the fields by
 * reflection, so JSON keys must match the field names rather than the getter names. Each URL
 * builder starts from URLManager.SERVER and names an endpoint under user/. It then adds the
 * current user's id from MyApplication and then the order id. The id comes from the
 * getCurrentUser() result, so a null current user would throw NullPointerException.
 */
package com.evtanex.bean;

import android.net.Uri;

import com.google.gson.Gson;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

import java.util.List;

/**
 * 订单的详细信息
 */
public class OrderInfo {
    //        订单编号
    private String orderNum;
    //        总价
    private Double totalPrice;
    //        用户备注
    private String userRemark;
    //        店主备注
    private String ownerRemark;
    //        以用户表示的地址信息
    //        用户名称
    private String ownerName;
    //        用户联系方式
    private String telephone;
    // 地址详情
    private String addrDetail;
    //地址基本信息
    private String addrBase;

    //        订单中衣服信息列表
    private List<OrderClothItem> itemInfos;
    //        订单进程列表
    private List<OrderProgressItem> orderProgress;


    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * totalPrice is a boxed Double, so it stays null when the JSON has no totalPrice key. Unboxing
     * that null into a double throws NullPointerException.
     */
    public Double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public String getOwnerRemark() {
        return ownerRemark;
    }

    public void setOwnerRemark(String ownerRemark) {
        this.ownerRemark = ownerRemark;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

    public String getAddrBase() {
        return addrBase;
    }

    public void setAddrBase(String addrBase) {
        this.addrBase = addrBase;
    }

    /**
     * Returns the list instance Gson built, or null if the key was absent. The same object is
     * handed out, so any edit by a caller changes this order.
     */
    public List<OrderClothItem> getItemInfos() {
        return itemInfos;
    }

    public void setItemInfos(List<OrderClothItem> itemInfos) {
        this.itemInfos = itemInfos;
    }

    public List<OrderProgressItem> getOrderProgress() {
        return orderProgress;
    }

    public void setOrderProgress(List<OrderProgressItem> orderProgress) {
        this.orderProgress = orderProgress;
    }

    /**
     * Uses Gson defaults. A null argument returns null, malformed JSON throws JsonSyntaxException,
     * and unknown keys are ignored. Missing keys leave their fields null.
     */
    public static OrderInfo getOrderInfo(String jsonObjectString) {
        Gson gson = new Gson();
        OrderInfo orderInfo = gson.fromJson(jsonObjectString, OrderInfo.class);
        return orderInfo;
    }

    public static String getUrlOrderDetail(int orderId) {
        StringBuilder sb = new StringBuilder();
        // For user 7 and order 42 this yields SERVER/user/getOrderDetail?userId=7&orderId=42. The
        // order of the appends fixes the parameter order and where each & falls.
        sb.append(URLManager.SERVER + "/").append("user/getOrderDetail").append("?");
        sb.append("userId=").
                append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("orderId=").append(orderId);
        return sb.toString();
    }

    public static String getUrlCancelOrder(int orderId) {
        StringBuilder sb = new StringBuilder();
        // Cancelling goes to the deleteWashOrder endpoint, with the same two parameters as the
        // detail URL.
        sb.append(URLManager.SERVER + "/").append("user/deleteWashOrder").append("?");
        sb.append("userId=").
                append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("orderId=").append(orderId);
        return sb.toString();
    }

    /** 付款；开启了支付密码时，密码 password 放在请求体里 */
    public static String getUrlPayOrder(int orderId) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/payForWashClothes").append("?");
        sb.append("userId=").
                append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("orderId=").append(orderId);
        return sb.toString();
    }

    /**
     * orderValue goes through StringBuilder.append(double), so 20 becomes 20.0 and 12.5 stays
     * 12.5. applyReason goes through Uri.encode, so a space becomes %20 and non-ASCII text is sent
     * as UTF-8 percent escapes. The query it builds has the same shape as User.getUrlRefund.
     */
    public static String getUrlRefundOrder(int orderId, double orderValue, String applyReason) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/refund").append("?");
        sb.append("userId=").
                append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("orderId=").append(orderId).append("&");
        sb.append("applyRefundValue=").append(orderValue).append("&");
        sb.append("applyReason=").append(Uri.encode(applyReason));
        return sb.toString();
    }

}
