/*
 * A bound card of water or bath type, parsed from server JSON, plus URL builders for listing,
 * binding, unbinding and changing the current user's cards. getData swaps each card's English type
 * code for a Chinese display label, and typeChangeCh2En maps a label back to a code. Every URL
 * builder reads the logged-in user's id. Card numbers and types are appended to the query without
 * encoding.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

import java.io.Serializable;
import java.util.List;

public class Card implements Serializable {
	private static final long serialVersionUID = 33L;
	/**
	 * These are the codes the URL builders send and that getData converts from. Card objects
	 * returned by getData hold the Chinese label instead.
	 */
	public static final String TYPE_WATER = "water";
	public static final String TYPE_BATH = "bath";
	private int cardId;
	private String cardNum;
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public int getCardId() {
		return cardId;
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	/**
	 * 将卡种类从英文改成中文
	 * 
	 * @param english
	 * @return
	 */
	public static String typeChangeEn2Ch(String english) {
		// Only "bath" maps to the bath label. Everything else, including "water", null or an
		// unknown code, becomes "开水卡".
		if (TYPE_BATH.equals(english)) {
			return "洗澡卡";
		} else {
			return "开水卡";
		}
	}

	/**
	 * 将卡种类从中文修改成英文
	 * 
	 * @param chinese
	 * @return
	 */
	public static String typeChangeCh2En(String chinese) {
		// Only the exact label "开水卡" yields "water"; any other input, such as "洗澡卡", null, or even
		// the code "water", yields "bath". Pass labels only.
		if ("开水卡".equals(chinese)) {
			return TYPE_WATER;
		} else {
			return TYPE_BATH;
		}
	}

	/**
	 * 解析已绑定卡列表
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<Card> getData(String jsonArray) {
		Gson gson = new Gson();
		List<Card> data = gson.fromJson(jsonArray,
				new TypeToken<List<Card>>() {
				}.getType());
		// After this loop each card's type is a display label, so convert it with typeChangeCh2En
		// before putting it into a bind, unbind or modify URL.
		for (Card card : data) {
			card.setType(typeChangeEn2Ch(card.getType()));
		}
		return data;

	}

	/**
	 * 获取已绑定卡列表
	 * 
	 * @return
	 */
	public static String getUrlCardList() {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/getCards").append("?");
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId());
		return builder.toString();
	}

	/**
	 * 解绑卡
	 * 
	 * @param type
	 * @param cardNum
	 * @return
	 */
	public static String getUrlUnbindCard(String type, String cardNum) {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/unBindCard").append("?");
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId())
				.append("&");
		// The type is appended as given, so it should already be an English code such as
		// TYPE_WATER.
		builder.append("type=").append(type).append("&");
		builder.append("cardNum=").append(cardNum);
		return builder.toString();
	}

	/**
	 * 卡绑定
	 * 
	 * @param type
	 * @param cardNum
	 * @return
	 */
	public static String getUrlBindCard(String type, String cardNum) {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/bindCard").append("?");
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId())
				.append("&");
		builder.append("type=").append(type).append("&");
		builder.append("cardNum=").append(cardNum);
		return builder.toString();
	}

	/**
	 * 绑定卡修改
	 * 
	 * @param oldCardNum
	 * @param oldType
	 * @param newCardNum
	 * @param newType
	 * @return
	 */
	public static String getUrlModifyCard(String oldCardNum, String oldType,
			String newCardNum, String newType) {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/modifyCard").append("?");
		builder.append("userId=")
				.append(MyApplication.getInstance().getCurrentUser().getUserId())
				.append("&");
		// The old number and type identify the bound card and the new pair replaces it. For
		// example, changing water card 1 into bath card 2 gives
		// oldCardNum=1&oldType=water&newCardNum=2&newType=bath.
		builder.append("oldCardNum=").append(oldCardNum).append("&");
		builder.append("oldType=").append(oldType).append("&");
		builder.append("newCardNum=").append(newCardNum).append("&");
		builder.append("newType=").append(newType);
		return builder.toString();
	}
}
