/*
 * Models a named entry with an nId and builds the school list URLs; getData parses a JSON array of
 * such entries with Gson, so any list with "nId" and "name" keys fits.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.communication.URLManager;

import java.util.List;

/**
 * 学校（也用于解析校区和宿舍楼列表）
 */
public class School {
	private int nId;
	private String name;

	public int getnId() {
		return nId;
	}

	public String getName() {
		return name;
	}

	public static List<School> getData(String jsonArray) {
		Gson gson = new Gson();
		return gson.fromJson(jsonArray, new TypeToken<List<School>>() {
		}.getType());
	}

	public static String getUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SCHOOL);
		return builder.toString();
	}

	/**
	 * 开通洗衣服务的学校
	 */
	public static String getClothUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SCHOOL).append("?");
		// The result is SCHOOL followed by "?type=1", while getUrl returns SCHOOL with no query.
		builder.append("type=").append(1);
		return builder.toString();
	}
}
