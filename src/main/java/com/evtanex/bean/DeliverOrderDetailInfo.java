/*
 * Holds the detail of one delivery order parsed from a JSON object, including nested lists of
 * cloth items and progress records. It also builds URLs for the getOrderDetail, getOrder,
 * confirmOrder and confirmFinishOrder endpoints, each keyed by orderId. getUrlOrderDetail needs
 * only the order id. The other builders add the worker id from MyApplication.getDeliver(), so they
 * need a logged-in worker.
 */
package com.evtanex.bean;

import android.net.Uri;

import com.google.gson.Gson;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

import java.util.List;

public class DeliverOrderDetailInfo {

    private String orderType;
    private String orderNum;

    private String pickupTime;//取衣时间

    /**
     * totalPrice is kept as a String, unlike the float values in the other beans, so arithmetic on
     * it needs parsing first.
     */
    private String totalPrice;
    private String userRemark;//用户备注
    private String ownerRemark;//老板备注

    private String ownerName;

    private String telephone;
    /**
     * These fields keep camelCase names, so without annotations Gson reads the keys addrBase and
     * addrDetail, not addr_base or addr_detail.
     */
    private String addrBase;//用户地址addr_base
    private String addrDetail;//用户地址addr_detail

    /**
     * Gson builds these lists from nested JSON arrays, and either list stays null when its key is
     * missing from the response.
     */
    private List<OrderClothItem> itemInfos;//具体衣单
    private List<OrderProgressItem> orderProgress;//订单状态改变信息

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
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

    public String getAddrBase() {
        return addrBase;
    }

    public void setAddrBase(String addrBase) {
        this.addrBase = addrBase;
    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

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
     * Parses a single JSON object; null input gives null, and malformed JSON throws
     * JsonSyntaxException.
     */
    public static DeliverOrderDetailInfo getDeliverOrderInfo(String jsonObjectString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObjectString, DeliverOrderDetailInfo.class);
    }

    public static String getUrlOrderDetail(int orderId) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/deliver/getOrderDetail").append("?");
        sb.append("orderId=").append(orderId);
        return sb.toString();
    }

    /**
     * Adds the current worker's id beside orderId, and throws NullPointerException if getDeliver()
     * returns null.
     */
    public static String getUrlGetOrder(int orderId) {

        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/deliver/getOrder").append("?");
        sb.append("orderId=").append(orderId).append("&");
        sb.append("deliverId=").append(MyApplication.getInstance().getDeliver().getDeliverId());
        return sb.toString();
    }

    /**
     * This overload also sends clothesIdAndCount, appended exactly as passed and before the
     * remark, so its format is set entirely by the caller.
     */
    public static String getUrlConfirmOrder(int orderId, String clothesIdAndCount,
                                            String ownerRemark) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/deliver/confirmOrder").append("?");
        sb.append("orderId=").append(orderId).append("&");
        sb.append("deliverId=")
                .append(MyApplication.getInstance().getDeliver().getDeliverId())
                .append("&");
        sb.append("clothesIdAndCount=").append(clothesIdAndCount).append("&");
        // Uri.encode keeps Chinese text or an & in the remark from breaking the query; for
        // example, a&b becomes a%26b.
        sb.append("ownerRemark=").append(Uri.encode(ownerRemark));
        return sb.toString();
    }

    /**
     * Calls the same confirmOrder endpoint but omits the clothesIdAndCount parameter entirely.
     */
    public static String getUrlConfirmOrder(int orderId, String ownerRemark) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/deliver/confirmOrder").append("?");
        sb.append("orderId=").append(orderId).append("&");
        sb.append("deliverId=")
                .append(MyApplication.getInstance().getDeliver().getDeliverId())
                .append("&");
        sb.append("ownerRemark=").append(Uri.encode(ownerRemark));
        return sb.toString();
    }

    /**
     * Sends only orderId and the worker id to confirmFinishOrder.
     */
    public static String getUrlConfirmFinishOrder(int orderId) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/deliver/confirmFinishOrder").append("?");
        sb.append("orderId=").append(orderId).append("&");
        sb.append("deliverId=")
                .append(MyApplication.getInstance().getDeliver().getDeliverId());
        return sb.toString();
    }
}
