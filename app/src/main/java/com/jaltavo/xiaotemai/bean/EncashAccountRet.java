/*
 * Holds an Alipay account name and account plus three amounts as doubles, with plain getters and
 * setters and no checks or logic.
 */
package com.jaltavo.xiaotemai.bean;

public class EncashAccountRet {
    private String aliPayName;
    private String aliPayAccount;
    /**
     * Amounts are binary doubles, so arithmetic can drift: 0.1 + 0.2 gives 0.30000000000000004.
     * Round a computed result before showing it.
     */
    private double usableMoney;
    private double lowestMoney;
    private double poundage;

    public String getAliPayAccount() {
        return aliPayAccount;
    }

    public String getAliPayName() {
        return aliPayName;
    }

    public double getLowestMoney() {
        return lowestMoney;
    }

    public double getPoundage() {
        return poundage;
    }

    public double getUsableMoney() {
        return usableMoney;
    }

    public void setAliPayAccount(String aliPayAccount) {
        this.aliPayAccount = aliPayAccount;
    }

    public void setAliPayName(String aliPayName) {
        this.aliPayName = aliPayName;
    }

    public void setLowestMoney(double lowestMoney) {
        this.lowestMoney = lowestMoney;
    }

    public void setPoundage(double poundage) {
        this.poundage = poundage;
    }

    public void setUsableMoney(double usableMoney) {
        this.usableMoney = usableMoney;
    }
}
