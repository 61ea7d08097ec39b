/*
 * Holds the gold-coin figures that GoldCoinParser builds from a reply: the coin count, the
 * available amount and a limit, each kept as an int field.
 */
package com.iqiyi.gamesdk.usercenter.growth;

public class GoldCoinInfo {

    private int goldCoin;
    private int available;
    private int limit;

    public void setGoldCoin(int goldCoin) {
        this.goldCoin = goldCoin;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

}
