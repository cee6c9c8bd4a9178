/*
 * Holds one purchase request as public mutable fields: buy type, money amount and product name.
 */
package com.milaro.diguofenzheng;

//待购买的道具
public class Prop {
    public int buyType;
    public int moneyPay;
    public String product;

    public Prop(int buyType, int moneyPay, String product) {
        this.buyType = buyType;
        this.moneyPay = moneyPay;
        this.product = product;
    }
}
