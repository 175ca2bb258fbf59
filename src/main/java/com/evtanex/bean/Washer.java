/*
 * Represents one washing machine as Gson parses it, with its status code, remaining and average
 * minutes, timestamps and unit price. It also has static builders for the washer list, washer
 * info, consume and order-delete URLs. getStringState turns a DEVICE_ status code into one of six
 * user-facing texts. The list and consume builders read the user id from MyApplication's current
 * user, while the info and delete builders do not.
 */
package com.evtanex.bean;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

import java.util.List;

/**
 * No constructor is declared, so Gson uses the implicit default one. Absent keys leave int fields
 * at 0, which for status equals DEVICE_DELETE.
 */
public class Washer {
    //设备Id
    private int deviceId;
    //洗衣机设备的二维码的值
    private String deviceNum;
    //用户地址的详细信息
    private String address;
    //用户洗衣的地址
    private String addrDetail;
    //洗衣机的状态，关闭，洗衣中，清洗中等等
    private int status;
    //洗衣的剩余时间
    private int restMinute;
    //平均洗衣时间
    private int averageMinutes;
    //洗衣完成时间
    private String completeTime;
    //上次使用的时间
    private String lastUsedTime;
    //上次清洗的时间
    private String lastCleanTime;
    //单价
    private float unitPrice;

    /**
     * Device status codes carried in status. Codes 13 and 14 have no constant; getStringState
     * sends them, like any unlisted value, to the BROKEN text.
     */
    public static final int DEVICE_DELETE = 0;
    public static final int DEVICE_FREE = 1;
    public static final int DEVICE_BUSY = 2;
    public static final int DEVICE_DAMAGE = 3;
    public static final int DEVICE_NOT_CONFIG = 4;
    public static final int DEVICE_OFF_LINE = 5;
    public static final int DEVICE_WAIT_PAY = 6;
    public static final int DEVICE_WAIT_STANDARD_WASH = 7;
    public static final int DEVICE_WAIT_BIG_WASH = 8;
    public static final int DEVICE_WAIT_QUICK_WASH = 9;
    public static final int DEVICE_WAIT_SPIN_DRY = 10;
    public static final int DEVICE_WAIT_QUERY_STATE = 11;
    public static final int DEVICE_WAIT_SELF_CLEANING = 12;
    public static final int DEVICE_DAMAGE_MAN_MADE = 15;
    public static final int DEVICE_BUSY_CLEANING = 16;
    public static final int DEVICE_NOT_CLOSE = 17;
    /**
     * A second code set whose values overlap the DEVICE_ codes: ERROR is 5 like DEVICE_OFF_LINE,
     * and COMPLETE is 0 like DEVICE_DELETE. Passing ERROR to getStringState therefore yields the
     * offline text.
     */
    public static final int ERROR = 5;
    public static final int WAIT_START = 1;
    public static final int RUNNING = 2;
    public static final int TIME_OUT = 3;
    public static final int INTERRUPT = 4;
    public static final int COMPLETE = 0;
    public static final int ERROR_IN_TIME_OUT = 6;
    public static final int ERROR_OUT_TIME_OUT = 7;
    public static final int TRANSACTION_ABNORMAL = 8;





    /**
     * These follow, in order, the same modes as the DEVICE_WAIT_ codes 7 to 10: standard, big,
     * quick and spin dry.
     */
    public static final int TYPE_STANDARD_WASH = 1;
    public static final int TYPE_BIG_WASH = 2;
    public static final int TYPE_QUICK_WASH = 3;
    public static final int TYPE_SPIN_DRY = 4;
    /**
     * Texts returned by getStringState; BROKEN also serves as its fallback.
     */
    private static final String NOT_CLOSE = "盖子未关，暂停洗衣";
    private static final String OFFLINE = "离线，不可使用";
    private static final String BUSY = "正在洗衣";
    private static final String FREE = "洗衣机空闲，欢迎使用";
    private static final String BROKEN = "检修中,不可使用";
    private static final String CLEANING = "清洗中，不可使用";






    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取状态的描述字符串
     * @param state 洗衣机的状态
     * @return 格式化的状态字符串
     */
    public static String getStringState(int state){
        String result;
        // Several codes share one text. Eight codes (busy, wait-pay and the six other waiting
        // codes) all show BUSY, and three codes show BROKEN.
        switch (state){
            case DEVICE_DAMAGE:
            case DEVICE_NOT_CONFIG:
            case DEVICE_DAMAGE_MAN_MADE:
                result =BROKEN;
                break;
            case DEVICE_OFF_LINE:
                result = OFFLINE;
                break;
            case DEVICE_BUSY:
            case DEVICE_WAIT_PAY:
            case DEVICE_WAIT_STANDARD_WASH:
            case DEVICE_WAIT_BIG_WASH:
            case DEVICE_WAIT_QUICK_WASH:
            case DEVICE_WAIT_SPIN_DRY:
            case DEVICE_WAIT_QUERY_STATE:
            case DEVICE_WAIT_SELF_CLEANING:
                result = BUSY;
                break;
            case DEVICE_FREE:
                result = FREE;
                break;
            case DEVICE_NOT_CLOSE:
                result = NOT_CLOSE;
                break;
            case DEVICE_BUSY_CLEANING:
                result = CLEANING;
                break;
           // Reached by DEVICE_DELETE, by 13 and 14, and by any value below 0 or above 17. So a
           // status left at 0 by Gson shows BROKEN.
           default:
               result = BROKEN;
        }
        return result;
    }

    public String getLastCleanTime() {
        return lastCleanTime;
    }

    public void setLastCleanTime(String lastCleanTime) {
        this.lastCleanTime = lastCleanTime;
    }

    public String getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(String lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public int getAverageMinutes() {
        return averageMinutes;
    }

    public void setAverageMinutes(int averageMinutes) {
        this.averageMinutes = averageMinutes;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public int getRestMinute() {
        return restMinute;
    }

    public void setRestMinute(int restMinute) {
        this.restMinute = restMinute;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * getAddress and setAddress work on addrDetail. The address field is reached only through
     * getInfoAddress and setInfoAddress.
     */
    public String getAddress() {
        return addrDetail;
    }

    public void setAddress(String addr) {
        this.addrDetail = addr;
    }

    public String getInfoAddress() {
        return address;
    }

    public void setInfoAddress(String address){
        this.address = address;
    }



    /**
     * 洗衣机列表的URL
     *
     * @param pageNum 页码
     * @return 返回洗衣机列表的URL
     */
    public static String getUrlWasherList(int pageNum) {
        // Paged. pageNum is sent as given, and pageSize is taken from URLManager.PAGE_SIZE rather
        // than from the caller.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/getWasherList").append("?");
        sb.append("userId=").
                append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("pageNum=").append(pageNum).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE);
        return sb.toString();
    }

    /**
     * 洗衣机信息的URL
     *
     * @param deviceNum 洗衣机ID
     * @return 洗衣机信息的URL
     */
    public static String getUrlWasherInfo(String deviceNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/getWasherInfo").append("?");
        // The device number is sent under the key qrCode, matching the field's role as the QR code
        // value. Encoding keeps any reserved characters in it from breaking the query.
        sb.append("qrCode=").append(Uri.encode(deviceNum));
        return sb.toString();
    }

    /**
     * 按洗衣类型消费的URL
     *
     * @param deviceNum 洗衣机ID
     * @param washType  洗衣类型
     * @return 洗衣机消费URL
     */
    public static String getUrlWasherPay(String deviceNum, int washType) {
        // Both overloads hit washerConsume. This one names the machine with qrCode and adds
        // washType; the one-argument form uses deviceNum and sends no type.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/washerConsume").append("?");
        sb.append("userId=").
                append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("qrCode=").append(Uri.encode(deviceNum)).append("&");
        sb.append("washType=").append(washType);
        return sb.toString();
    }

    /**
     * 洗衣机消费URL，支付密码 password 放在请求体里
     *
     * @param num      编号
     * @return 洗衣机消费URL
     */
    public static String getUrlWasherPay(String num) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/washerConsume").append("?");
        sb.append("userId=").
                append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("deviceNum=").append(Uri.encode(num));
        return sb.toString();
    }

    /**
     * 删除洗衣订单的URL
     *
     * @param orderNum 订单编号
     * @return 删除订单的URL
     */
    public static String getUrlWasherOrderDelete(String orderNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/deleteWasherOrder").append("?");
        // No user id is added, and orderNum is appended as given.
        sb.append("orderNum=").append(orderNum);
        return sb.toString();
    }

    /**
     * 创建该类的列表数据
     * @param jsonArray JSON数组字符串
     * @return 该类的数据列表
     */
    public static List<Washer> getData(String jsonArray){
        Gson gson = new Gson();
        // The TypeToken keeps the element type, so Gson builds Washer objects. A null argument
        // returns null.
        List<Washer> washerList = gson.fromJson(jsonArray, new TypeToken<List<Washer>>(){}.getType());
        return washerList;
    }

    /**
     * A null argument gives null, and malformed JSON throws JsonSyntaxException.
     */
    public static Washer getWasher(String jsonObject){
        Gson gson = new Gson();
        Washer washer = gson.fromJson(jsonObject,Washer.class);
        return washer;
    }
}
