/*
 * Builds a GrowthInfo from the user-info reply that GrowthApi hands to its callback; a null json
 * gives null, and otherwise every field comes from one nested object.
 */
package com.iqiyi.gamesdk.usercenter.growth;

import com.iqiyi.gamesdk.data.json.JsonHelper;
import com.iqiyi.gamesdk.utils.common.StringUtils2;

import org.json.JSONObject;

public class GrowthParser extends JsonHelper {


    public GrowthInfo parse(JSONObject json){

        GrowthInfo growthInfo = null;

        if(json!=null && !StringUtils2.isEmpty(json+"")){

            final JSONObject data1 = getJsonObject(json , "data");

            // Values are read from the inner "data" object nested inside the outer "data".
            JSONObject data2 = getJsonObject(data1, "data");

            growthInfo = new GrowthInfo();
            growthInfo.setExp(getInt(data2, "exp"));
            growthInfo.setGoldCoin(getInt(data2, "gold_coin"));
            // maxExp is fixed at 1000 rather than read from the reply.
            growthInfo.setMaxExp(1000);
            growthInfo.setLastGoldCoinCheckinTime(getString(data2, "last_gold_coin_checkin_time"));
            growthInfo.setLastExpCheckinTime(getString(data2, "last_exp_checkin_time"));
            growthInfo.setLevel(getInt(data2, "level"));
            growthInfo.setSuccession(getInt(data2, "succession"));

        }

        return growthInfo;
    }

}
