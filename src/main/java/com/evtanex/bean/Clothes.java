/*
 * A group of cloth items with a float total and a remark, parsed by Gson from a JSON array. The
 * three parameterless URL builders point at the shoe, clothes and bag endpoints; none of them adds
 * a user id, so they work without a login.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.communication.URLManager;

import java.util.List;

public class Clothes {
	private float values;
	private List<Cloth> clothes;
	private String remark;

	public float getValues() {
		return values;
	}

	public void setValues(float values) {
		this.values = values;
	}

	public List<Cloth> getClothes() {
		return clothes;
	}

	public void setClothes(List<Cloth> clothes) {
		this.clothes = clothes;
	}

	public static String getUrlTypeShoe() {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/getShoes");
		return builder.toString();
	}

	public static String getUrlTypeCloth() {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/getClothes");
		return builder.toString();
	}

	public static String getUrlTypeBag() {
		StringBuilder builder = new StringBuilder();
		builder.append(URLManager.SERVER + "/user/getBags");
		return builder.toString();
	}

	/**
	 * The TypeToken fixes the outer list type. Gson then fills each group's nested clothes list
	 * from the field's declared List<Cloth> type, with keys matched to field names.
	 */
	public static List<Clothes> getData(String jsonArray) {
		Gson gson = new Gson();
		return gson.fromJson(jsonArray, new TypeToken<List<Clothes>>() {
		}.getType());
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
