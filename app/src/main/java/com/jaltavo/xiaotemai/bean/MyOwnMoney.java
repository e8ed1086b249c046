/*
 * Gathers one user's earnings figures as doubles: yesterday, today, cumulative, saved, gold,
 * platinum, the drawCrash amount and an annual rate. Each value is zero until its setter runs, and
 * no method derives one figure from another, so any sum shown elsewhere must be built from the
 * values set here.
 */
package com.jaltavo.xiaotemai.bean;

public class MyOwnMoney {

    private double yesterdayMoney;//昨天收益
    private double todayMoney;//今天收益
    private double cumulationMoney;//累积收益
    private double saveMoney;//累积省钱
    private double goldMoney;//金粉收益
    private double platinumMoney;//铂金收益
    /**
     * The getter and setter follow this field name, so renaming drawCrash means renaming
     * getDrawCrash and setDrawCrash as well.
     */
    private double drawCrash;//可提现金额
    /**
     * annualRate has no unit or range check here, so a value such as 5 or 0.05 is stored exactly
     * as given and read back unchanged.
     */
    private double annualRate;

    public double getAnnualRate() {
        return annualRate;
    }

    public double getCumulationMoney() {
        return cumulationMoney;
    }

    public double getDrawCrash() {
        return drawCrash;
    }

    public double getGoldMoney() {
        return goldMoney;
    }

    public double getPlatinumMoney() {
        return platinumMoney;
    }

    public double getSaveMoney() {
        return saveMoney;
    }

    public double getTodayMoney() {
        return todayMoney;
    }

    public double getYesterdayMoney() {
        return yesterdayMoney;
    }

    public void setAnnualRate(double annualRate) {
        this.annualRate = annualRate;
    }

    public void setCumulationMoney(double cumulationMoney) {
        this.cumulationMoney = cumulationMoney;
    }

    public void setDrawCrash(double drawCrash) {
        this.drawCrash = drawCrash;
    }

    public void setGoldMoney(double goldMoney) {
        this.goldMoney = goldMoney;
    }

    public void setPlatinumMoney(double platinumMoney) {
        this.platinumMoney = platinumMoney;
    }

    public void setSaveMoney(double saveMoney) {
        this.saveMoney = saveMoney;
    }

    public void setTodayMoney(double todayMoney) {
        this.todayMoney = todayMoney;
    }

    public void setYesterdayMoney(double yesterdayMoney) {
        this.yesterdayMoney = yesterdayMoney;
    }
}
