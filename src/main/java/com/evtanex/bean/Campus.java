/*
 * A campus entry parsed from a JSON array by Gson, plus two URL builders for the same campus
 * endpoint keyed by a school id.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.communication.URLManager;

import java.util.List;

public class Campus {
	/**
	 * Gson matches the JSON key "nId" to this field by name, so renaming the field would leave it
	 * unfilled.
	 */
	private int nId;
	private String name;
	private String code;

	public int getnId() {
		return nId;
	}

	public void setnId(int nId) {
		this.nId = nId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public static List<Campus> getData(String jsonArray) {
		Gson gson = new Gson();
		return gson.fromJson(jsonArray, new TypeToken<List<Campus>>() {
		}.getType());
	}

	public static String getUrl(int schoolId) {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/getCampusNameAndId").append("?");
		builder.append("schoolId=").append(schoolId);
		return builder.toString();
	}
	/**
	 * Same path as getUrl with a fixed extra parameter; schoolId 4 gives SERVER +
	 * "/user/getCampusNameAndId?schoolId=4&type=1".
	 */
	public static String getClothUrl(int schoolId){
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/getCampusNameAndId").append("?");
		builder.append("schoolId=").append(schoolId).append("&");
		builder.append("type=").append(1);
		return builder.toString();
	}
}
