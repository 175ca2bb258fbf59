/*
 * Describes one wash mode, with its average duration and unit price, which Gson parses either
 * singly or from a JSON array. Instances order by the washType code alone, ascending, so a parsed
 * list sorts by mode code.
 */
package com.evtanex.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 洗衣的类型，包括洗衣的时间和洗衣的价格
 */
public class WashType implements Comparable<WashType> {
    //洗衣类型
    private int washType;
    //洗衣或相关操作的平均时间
    private int averageMinutes;
    //洗衣的单价
    private double unitPrice;

    public int getWashType() {
        return washType;
    }

    public void setWashType(int washType) {
        this.washType = washType;
    }

    public int getAverageMinutes() {
        return averageMinutes;
    }

    public void setAverageMinutes(int averageMinutes) {
        this.averageMinutes = averageMinutes;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }


    /**
     * 创建该类的列表数据
     * @param jsonArray JSON数组字符串
     * @return 该类的数据列表
     */
    public static List<WashType> getData(String jsonArray){
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<WashType> element type at runtime, so
        // Gson builds WashType objects.
        List<WashType> data = gson.fromJson(jsonArray, new TypeToken<List<WashType>>(){}.getType());
        return data;
    }



    public static WashType getWashType(String jsonObject){
        Gson gson = new Gson();
        WashType washType = gson.fromJson(jsonObject,WashType.class);
        return washType;
    }



    @Override
    public int compareTo(WashType another) {
        int result = 0;
        if(getWashType()!=another.getWashType()){
            result = getWashType()>another.getWashType()?1:-1;
        }
        return result;
    }
}
