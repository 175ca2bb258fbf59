/*
 * Holds a minimum price for each item type as read from the server, and builds the parameterless
 * URL that fetches the list.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanex.communication.URLManager;

import java.util.List;

public class MinPrice {
    private MinPriceType type;
    /**
     * Gson reads the lowercase key minvalue, even though the accessors are spelled MinValue.
     */
    private float minvalue;

    /**
     * Shortcuts to the two enum constants, for comparing against getType().
     */
    public static MinPriceType priceTypeClothes = MinPriceType.clothes;
    public static MinPriceType priceTypeShoes = MinPriceType.shoes;

    public MinPriceType getType() {
        return type;
    }

    public void setType(MinPriceType type) {
        this.type = type;
    }

    public float getMinValue() {
        return minvalue;
    }

    public void setMinValue(float minValue) {
        this.minvalue = minValue;
    }

    public static String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/user/getClothesMinPrice");
        return sb.toString();
    }

    public static List<MinPrice> getData(String jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<MinPrice>>() {
        }.getType());
    }
}
