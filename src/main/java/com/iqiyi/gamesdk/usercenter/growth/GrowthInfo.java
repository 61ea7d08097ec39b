/*
 * Holds one user's growth data as filled by GrowthParser from the user-info reply: experience,
 * level, gold coins, two check-in times, succession and a maximum experience.
 */
package com.iqiyi.gamesdk.usercenter.growth;

public class GrowthInfo {

    private int exp;
    /**
     * Both check-in times are stored as the raw strings read from the reply, with no date parsing.
     */
    private String lastGoldCoinCheckinTime;
    private int goldCoin;
    private String lastExpCheckinTime;
    private int level;
    private int succession;
    private int maxExp;

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getGoldCoin() {
        return goldCoin;
    }

    public void setLastExpCheckinTime(String lastExpCheckinTime) {
        this.lastExpCheckinTime = lastExpCheckinTime;
    }

    public void setGoldCoin(int goldCoin) {
        this.goldCoin = goldCoin;
    }

    public int getLevel() {
        return level;
    }

    public void setLastGoldCoinCheckinTime(String lastGoldCoinCheckinTime) {
        this.lastGoldCoinCheckinTime = lastGoldCoinCheckinTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSuccession(int succession) {
        this.succession = succession;
    }

    public void setMaxExp(int maxExp) {
        this.maxExp = maxExp;
    }

}
