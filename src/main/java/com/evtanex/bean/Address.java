/*
 * A user's delivery address, built from server JSON with Gson, plus static builders for the
 * address endpoints' GET URLs. Five of the six builders append the current user's id from
 * MyApplication, so they need a logged-in user; getUrlSetDefAddr sends only the address id.
 * Free-text fields pass through Uri.encode so spaces, ampersands and non-ASCII text stay inside
 * one query value, while numeric ids are appended raw.
 */
package com.evtanex.bean;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

import java.io.Serializable;
import java.util.List;

public class Address implements Serializable {
	private static final long serialVersionUID = 1L;
	private int addrId;
	private String orderName;
	private String telephone;
	private int dormitoryId;
	private String addrBase;
	private String addrDetail;
	/**
	 * Kept as a boolean here, but the add and change URL builders take an int for defaulted, so
	 * callers convert before building a URL.
	 */
	private boolean defaulted;

	public int getAddrId() {
		return addrId;
	}

	public void setAddrId(int addrId) {
		this.addrId = addrId;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getDormitoryId() {
		return dormitoryId;
	}

	public void setDormitoryId(int dormitoryId) {
		this.dormitoryId = dormitoryId;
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

	public boolean isDefaulted() {
		return defaulted;
	}

	public void setDefaulted(boolean defaulted) {
		this.defaulted = defaulted;
	}

	/**
	 * 地址添加
	 * @param orderName
	 * @param telephone
	 * @param domitoryId
	 * @param addrBase
	 * @param addrDetail
	 * @param defaulted
	 * @return
	 */
	public static String getUrlAddrAdd(String orderName, String telephone,
			int domitoryId, String addrBase, String addrDetail, int defaulted) {
		StringBuilder builder = new StringBuilder();
		// The result has the form SERVER +
		// "/user/commitAddress?userId=5&orderName=A%20B&...&defaulted=1", where Uri.encode turned
		// the space in "A B" into %20.
		builder.append(URLManager.SERVER + "/user/commitAddress").append("?");
		// getCurrentUser() is null when nobody is logged in, so this and the other userId builders
		// must only be called after login.
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
		builder.append("orderName=").append(Uri.encode(orderName)).append("&");
		builder.append("telephone=").append(Uri.encode(telephone)).append("&");
		// The int id is appended without encoding because digits are always safe in a query.
		builder.append("dormitoryId=").append(domitoryId).append("&");
		builder.append("addrBase=").append(Uri.encode(addrBase)).append("&");
		builder.append("addrDetail=").append(Uri.encode(addrDetail)).append("&");
		builder.append("defaulted=").append(defaulted);
		return builder.toString();
	}

	/**
	 * 删除地址
	 * @param addressId
	 * @return
	 */
	public static String getUrlAddrDelete(int addressId) {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/deleteAddress").append("?");
		builder.append("addressId=").append(addressId).append("&");
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId());
		return builder.toString();
	}

	/**
	 * 修改地址
	 * @param addressId
	 * @param orderName
	 * @param telephone
	 * @param addrBase
	 * @param addrDetail
	 * @param defaulted
	 * @return
	 */
	public static String getUrlAddrChange(int addressId, String orderName,
			String telephone, String addrBase, String addrDetail, int defaulted) {
		StringBuilder builder = new StringBuilder();
		// Unlike the add URL, no dormitoryId is sent, so this request cannot carry a dormitory
		// change.
		builder.append(URLManager.SERVER + "/user/changeAddress").append("?");
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
		builder.append("addressId=").append(addressId).append("&");
		builder.append("orderName=").append(Uri.encode(orderName)).append("&");
		builder.append("telephone=").append(Uri.encode(telephone)).append("&");
		builder.append("addrBase=").append(Uri.encode(addrBase)).append("&");
		builder.append("addrDetail=").append(Uri.encode(addrDetail)).append("&");
		builder.append("defaulted=").append(defaulted);
		return builder.toString();
	}

	/**
	 * 获取默认地址
	 * @return
	 */
	public static String getUrlGetDefAddr() {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/getDefaultAddress").append("?");
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId());
		return builder.toString();
	}

	/**
	 * 设置默认地址
	 * @param addressId
	 * @return
	 */
	public static String getUrlSetDefAddr(int addressId) {
		StringBuilder builder = new StringBuilder();
		// The only builder here that sends no userId; the request identifies the address by
		// addressId alone.
		builder.append(URLManager.SERVER + "/user/setDefaultAddress").append("?");
		builder.append("addressId=").append(addressId);
		return builder.toString();
	}

	/**
	 * 获取地址列表
	 * @param pageNum
	 * @return
	 */
	public static String getUrlAddr(int pageNum) {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/getAddress").append("?");
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
		builder.append("pageNum=").append(pageNum).append("&");
		// The page size is fixed by URLManager.PAGE_SIZE, so callers only choose the page number.
		builder.append("pageSize=").append(URLManager.PAGE_SIZE);
		return builder.toString();
	}

	/**
	 * 解析地址列表
	 * @param jsonArray
	 * @return
	 */
	public static List<Address> getData(String jsonArray) {
		// The anonymous TypeToken subclass keeps the List<Address> element type at runtime, so
		// Gson builds Address objects rather than maps. Fields are matched to JSON keys by name.
		Gson gson = new Gson();
		return gson.fromJson(jsonArray, new TypeToken<List<Address>>() {
		}.getType());
	}

	/**
	 * 解析地址
	 * @param jsonString
	 * @return
	 */
	public static Address getAddress(String jsonString){
		Gson gson = new Gson();
		return gson.fromJson(jsonString, Address.class);
	}
}
