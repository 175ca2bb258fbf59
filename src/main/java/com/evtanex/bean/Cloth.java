/*
 * Describes one washable item, or with type 1 a price heading row, and is Serializable so it can
 * travel in intents and bundles. Only num, type and value have setters; the other fields are
 * read-only here.
 */
package com.evtanex.bean;

import java.io.Serializable;

/**
 * 一件可洗物品；type 为 1 时是价格分类行，value 为该类价格
 */
public class Cloth implements Serializable {
    /**
     * Fixed so serialized instances keep matching this class while its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private int clothesId;
    private String name;
    private String picture;
    private float unitPrice;
    private int num;
    //0 物品，1 价格分类
    private int type;
    //价格分类的价格
    private float value;

    public int getClothesId() {
        return clothesId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public int getNum() {
        return num;
    }

    /**
     * The count is mutable so the item can track how many pieces are chosen.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
