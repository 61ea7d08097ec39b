/*
 * Holds one payment channel as plain properties, such as its id, name, type, allowed amounts, coin
 * settings, discount and voucher or credit flags, and it can nest child channels of the same type.
 * The allowed amounts are kept as one comma-separated string, channelMoney, which existMoney
 * searches and getMoney splits into its raw pieces.
 */
package com.iqiyi.gamesdk.purchase.model;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * Each channel can carry a list of sub-channels of the same type, so channels form a tree through
 * childrenChannel.
 */
public class PayChannel {
    private String channelId;
    private String channelName;
    private String channelMoney;
    private String channelType;
    private String channelPic;
    private String coinName;
    private String coinScale;
    //优惠券
    private int enable_voucher = 0;
    /**
     * Defaults to 0 until a setter is called, just like enable_voucher above.
     */
    private int enable_credit = 0;
    /**
     * Defaults to 1, so a channel stays at 1 until setDiscount is called.
     */
    private float discount = 1;//折扣

    /***
     * 是否支持dlink
     */
    private boolean dlink;
    /**
     * May be null when no children were set; the getter returns the stored list itself.
     */
    private List<PayChannel> childrenChannel;
    /**
     * 是否支持post参数
     */
    private boolean isPost;

    private String group_id;
    private String bank_code;
    private String pay_rate;

    private String moneyName;
    private Map<String, String> moneyMap;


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

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelMoney() {
        return channelMoney;
    }

    public void setChannelMoney(String channelMoney) {
        this.channelMoney = channelMoney;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelPic() {
        return channelPic;
    }

    public void setChannelPic(String channelPic) {
        this.channelPic = channelPic;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCoinScale() {
        return coinScale;
    }

    public void setCoinScale(String coinScale) {
        this.coinScale = coinScale;
    }

    public boolean isDlink() {
        return dlink;
    }

    public void setDlink(boolean dlink) {
        this.dlink = dlink;
    }

    public List<PayChannel> getChildrenChannel() {
        return childrenChannel;
    }

    public void setChildrenChannel(List<PayChannel> childrenChannel) {
        this.childrenChannel = childrenChannel;
    }

    public boolean isPost() {
        return isPost;
    }

    public void setPost(boolean post) {
        isPost = post;
    }

    /*
     * 是否存在这个金额
     */
    public boolean existMoney(int money){
        // Starts false and is returned as is when channelMoney is null or empty.
        boolean result = false;
        if(TextUtils.isEmpty(channelMoney)){
            return result;
        }
        // No trimming is done, so "10, 30" splits into "10" and " 30", and the second piece fails
        // to parse.
        String[] tempMoneds = channelMoney.split(",");
        for(String temp : tempMoneds){
            try {
                // Example: channelMoney "10,30,50" with money 30 parses 10 (no match), then 30
                // (match), and returns true without reading 50.
                int tempInt = Integer.parseInt(temp);
                result = tempInt == money;
                if(result){
                    return result;
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getPay_rate() {
        return pay_rate;
    }

    public void setPay_rate(String pay_rate) {
        this.pay_rate = pay_rate;
    }

    public String getMoneyName() {
        return moneyName;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public Map<String, String> getMoneyMap() {
        return moneyMap;
    }

    public void setMoneyMap(Map<String, String> moneyMap) {
        this.moneyMap = moneyMap;
    }

    public String[] getMoney(){
        // Unlike existMoney there is no empty check, so channelMoney must be non-null here; the
        // pieces are returned untrimmed and unparsed.
        String[] tempMoneds = channelMoney.split(",");
        return tempMoneds;
    }

}
