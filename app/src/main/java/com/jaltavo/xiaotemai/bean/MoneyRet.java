/*
 * Carries four amounts as doubles: shopping, gold, platinum and a total, each zero until set.
 * Nothing here computes totalMoney from the other three, so it holds whatever was set, and doubles
 * can round, e.g. 0.1 + 0.2 gives 0.30000000000000004.
 */
package com.jaltavo.xiaotemai.bean;

public class MoneyRet {
    private double shoppingMoney;
    private double goldMoney;
    private double platinumMoney;
    private double totalMoney;

    public double getGoldMoney() {
        return goldMoney;
    }

    public double getPlatinumMoney() {
        return platinumMoney;
    }

    public double getShoppingMoney() {
        return shoppingMoney;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setGoldMoney(double goldMoney) {
        this.goldMoney = goldMoney;
    }

    public void setPlatinumMoney(double platinumMoney) {
        this.platinumMoney = platinumMoney;
    }

    public void setShoppingMoney(double shoppingMoney) {
        this.shoppingMoney = shoppingMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }
}
