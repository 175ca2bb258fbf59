/*
 * Holds lost-and-found posts parsed from JSON and builds URLs to list, add, delete, deal with and
 * attach a picture to them. Listing by type uses the current user's schoolId, while the delete,
 * deal and add builders use userId. Each of these needs a current user in MyApplication.
 * getUrlLostFoundAdd maps its type argument through convertType before sending it.
 */
package com.evtanex.bean;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

import java.io.Serializable;
import java.util.List;

public class LostFoundInfo implements Serializable {
    /**
     * A fixed id keeps Java-serialized instances readable across compatible field edits.
     */
    private static final long serialVersionUID = -3694109928790139996L;

    /**
     * Type codes; since convertType produces only lost or found, the add builder never sends
     * personal.
     */
    public static final String TYPE_LOST = "lost";
    public static final String TYPE_FOUND = "found";
    public static final String TYPE_PERSONAL = "personal";

    private int lostAndFoundId;
    private String itemDetail;
    private String contact;
    private String address;
    private String time;
    private String type;
    /**
     * Gson uses the key picPath, even though the accessors are named getPath and setPath.
     */
    private String picPath;

    public int getLostAndFoundId() {
        return lostAndFoundId;
    }

    public void setLostAndFoundId(int lostAndFoundId) {
        this.lostAndFoundId = lostAndFoundId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getItemDetail() {
        return itemDetail;
    }

    public void setItemDetail(String itemDetail) {
        this.itemDetail = itemDetail;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return picPath;
    }

    public void setPath(String path) {
        this.picPath = path;
    }

    /**
     * Lists one page of posts for the user's school, filtered by type. For example, pageNum 1 with
     * TYPE_LOST ends in &pageNum=1&pageSize=<PAGE_SIZE>&type=lost.
     */
    public static String getUrlLostFoundGet(int pageNum, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/getLostAndFoundInfo").append("?");
        sb.append("schoolId=").append(MyApplication.getInstance().getCurrentUser().getSchoolId()).append("&");
        sb.append("pageNum=").append(pageNum).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE).append("&");
        sb.append("type=").append(type);
        return sb.toString();
    }

    /**
     * The free-text fields are percent-encoded because they may hold spaces, Chinese text or an &.
     * The type argument goes through convertType rather than being sent as given.
     */
    public static String getUrlLostFoundAdd(String type, String itemDetail, String address, String time, String contact) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/addLostAndFoundInfo").append("?");
        sb.append("type=").append(convertType(type)).append("&");
        sb.append("itemDetail=").append(Uri.encode(itemDetail)).append("&");
        sb.append("address=").append(Uri.encode(address)).append("&");
        sb.append("time=").append(Uri.encode(time)).append("&");
        sb.append("contact=").append(Uri.encode(contact)).append("&");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId());
        return sb.toString();
    }

    public static String getLostInfoByUserId(int pageNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/getLostInfoByUserId").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("pageNum=").append(pageNum).append("&");
        sb.append("pageSize=").append(URLManager.PAGE_SIZE);
        return sb.toString();
    }

    /**
     * Only the exact label 发布招领信息 maps to found, and every other value, including null, maps to
     * lost. Null is safe here because the literal is the receiver of equals.
     */
    private static String convertType(String type) {
        return ("发布招领信息".equals(type)) ? "found" : "lost";
    }

    /**
     * Takes infoId as an int, while dealLostInfo and addLostInfoPhoto take it as a String appended
     * unchanged.
     */
    public static String deleteLostInfo(int infoId) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/deleteLostInfo").append("?");
        sb.append("infoId=").append(infoId).append("&");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId());
        return sb.toString();
    }

    public static String dealLostInfo(String infoId) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/dealLostInfo").append("?");
        sb.append("infoId=").append(infoId).append("&");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId());
        return sb.toString();
    }

    /**
     * Sends only infoId and adds no user id, unlike the delete and deal builders.
     */
    public static String addLostInfoPhoto(String infoId) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/uploadObjectPic").append("?");
        sb.append("infoId=").append(infoId);
        return sb.toString();
    }

    /**
     * Performs a typed Gson parse of a JSON array; null input gives null.
     */
    public static List<LostFoundInfo> getData(String jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<LostFoundInfo>>() {
        }.getType());
    }

}
