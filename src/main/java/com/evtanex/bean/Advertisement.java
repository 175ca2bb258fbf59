/*
 * An advertisement with an id, a cover picture and a page path, built by Gson from the JSON array
 * returned by the endpoint that getUrl() addresses. getUrl adds no query parameters and no user
 * id, so it can be used before login.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.communication.URLManager;

import java.util.List;

public class Advertisement {
	private int picId;
	private String htmlPath;
	private String coverPic;

	public int getPicId() {
		return picId;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public String getCoverPic() {
		return coverPic;
	}

	public void setCoverPic(String coverPic) {
		this.coverPic = coverPic;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}

	/**
	 * 获取广告
	 * @return
	 */
	public static String getUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/getAdvert");
		return builder.toString();
	}

	/**
	 * 解析广告
	 * @param jsonArray
	 * @return
	 */
	public static List<Advertisement> getData(String jsonArray) {
		Gson gson = new Gson();
		// The TypeToken keeps the List element type so each JSON entry becomes an Advertisement,
		// with keys matched to field names.
		return gson.fromJson(jsonArray,
				new TypeToken<List<Advertisement>>() {
				}.getType());
	}
}
