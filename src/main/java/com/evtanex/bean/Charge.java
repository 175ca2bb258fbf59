/*
 * A recharge record (amount, payment type, payment number, time) plus URL builders for starting a
 * recharge and for paging the current user's recharge history. Both builders read the logged-in
 * user's id. getUrlRecharge appends payType, subject, infoDetail and price exactly as passed,
 * without encoding, so the caller supplies text that is already valid in a query.
 */
package com.evtanex.bean;

import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

public class Charge {
	/**
	 * The pay-type code defined here for the payType parameter of getUrlRecharge.
	 */
	public static String PAY_TYPE_ALIPAY = "alipay";
	private int chargeId;
	private float value;
	private String payType;
	private int payNum;
	private String chargeTime;

	public int getChargeId() {
		return chargeId;
	}

	public void setChargeId(int chargeId) {
		this.chargeId = chargeId;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public int getPayNum() {
		return payNum;
	}

	public void setPayNum(int payNum) {
		this.payNum = payNum;
	}

	public String getChargeTime() {
		return chargeTime;
	}

	public void setChargeTime(String chargeTime) {
		this.chargeTime = chargeTime;
	}

	/**
	 * 充值
	 * 
	 * @param payType
	 * @param subject
	 * @param infoDetail
	 * @param price
	 * @return
	 */
	public static String getUrlRecharge(String payType, String subject,
			String infoDetail, String price) {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/recharge").append("?");
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId())
				.append("&");
		builder.append("payType=").append(payType).append("&");
		builder.append("subject=").append(subject).append("&");
		builder.append("infoDetail=").append(infoDetail).append("&");
		// The price is a String and is appended verbatim, for example "10.00" gives price=10.00,
		// so any formatting is the caller's choice.
		builder.append("price=").append(price);
		return builder.toString();
	}

	/**
	 * 获取充值记录列表
	 * 
	 * @param pageNum
	 * @return
	 */
	public static String getUrlChargeList(int pageNum) {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/getChargeList").append("?");
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId())
				.append("&");
		builder.append("pageNum=").append(pageNum).append("&");
		// Paging works as in the address list: the caller picks pageNum, and the page size always
		// comes from URLManager.PAGE_SIZE.
		builder.append("pageSize=").append(URLManager.PAGE_SIZE);
		return builder.toString();
	}
}
