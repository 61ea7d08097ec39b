/*
 * Holds one server response for the order flow as a serializable bean: result code, message,
 * status, token, signature and order id, a list of Category items, and the payment amount limits
 * with a level. Values arrive only through the setters, and each field keeps its initializer value
 * until a setter replaces it, so the amount limits read 5, 99999 and 0 when the server sends none.
 */
package com.iqiyi.gamesdk.core.order;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable response holder, with its category items.
 */
public class ApiResponse implements Serializable {

    private String code;
    private String message;
    private int status;
    /**
     * Each Category may carry its own children, so this list is the top level of a tree; it stays
     * null until setItems is called.
     */
    private List<Category> items;
    private String token;
    private String signature;
    private String orderId;

    private int pageSize = 5;

    private int maxRetries = 99999;

    public int getRetryCount() {
        return retryCount;
    }

    private int retryCount = 0;

    private int offset = 0;


    private int total = 0;


    /**
     * Amount limits of the game's payments; the defaults stay unless the server sends its own.
     */
    private int moneyMin = 5;
    private int moneyMax = 99999;
    private int moneyDefault = 0;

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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    private int level = 0;


    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Category> getItems() {
        return items;
    }

    /**
     * Stores the given list reference as it is, so later changes made through that list also show
     * up in getItems.
     */
    public void setItems(List<Category> items) {
        this.items = items;
    }
}
