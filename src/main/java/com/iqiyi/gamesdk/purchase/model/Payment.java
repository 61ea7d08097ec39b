/*
 * Describes the payment options for a purchase: a status, the minimum, maximum and default
 * amounts, voucher, credit and discount flags, and the list of PayChannel entries. It is a
 * Serializable bean with a fixed serialVersionUID and has no logic beyond getters and setters.
 */
package com.iqiyi.gamesdk.purchase.model;

import java.io.Serializable;
import java.util.List;

public class Payment implements Serializable {
    /**
     * Fixed so that stored or passed instances keep matching this class.
     */
    private static final long serialVersionUID = 5011484260851832823L;

    private int status;
    /**
     * Amount limits default to 5 and 99999 and the default amount to 0 until the setters replace
     * them.
     */
    private int moneyMin = 5;
    private int moneyMax = 99999;
    private int moneyDefault= 0 ;

    private int enable_voucher = 0;
    private int enable_credit = 0;
    private int enable_discount = 0;

    /**
     * Stays null until setChannelList is called.
     */
    private List<PayChannel> channelList;

    public int getEnable_voucher() {
        return enable_voucher;
    }

    public void setEnable_voucher(int enable_voucher) {
        this.enable_voucher = enable_voucher;
    }

    public int getEnable_credit() {
        return enable_credit;
    }

    public void setEnable_credit(int enable_credit) {
        this.enable_credit = enable_credit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMoneyMin() {
        return moneyMin;
    }

    public void setMoneyMin(int moneyMin) {
        this.moneyMin = moneyMin;
    }

    public int getMoneyMax() {
        return moneyMax;
    }

    public void setMoneyMax(int moneyMax) {
        this.moneyMax = moneyMax;
    }

    public int getMoneyDefault() {
        return moneyDefault;
    }

    public void setMoneyDefault(int moneyDefault) {
        this.moneyDefault = moneyDefault;
    }

    public List<PayChannel> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<PayChannel> channelList) {
        this.channelList = channelList;
    }

    public int getEnable_discount() {
        return enable_discount;
    }

    public void setEnable_discount(int enable_discount) {
        this.enable_discount = enable_discount;
    }
}
