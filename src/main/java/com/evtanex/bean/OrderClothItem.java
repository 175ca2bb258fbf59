/*
 * Holds one clothing line of an order with name, quantity and unit price. It has only getters and
 * no constructor arguments, so its values come from whatever fills the private fields directly.
 */
package com.evtanex.bean;

/**
 * 订单中的一项衣物：名称、数量和单价
 */
public class OrderClothItem {
    private int clothesId;
    private String name;
    private int num;
    private float unitPrice;

    public int getClothesId() {
        return clothesId;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public float getUnitPrice() {
        return unitPrice;
    }
}
