/*
 * Builds a GoldCoinInfo from the gold-coin reply that GrowthApi fetches, reading gold_coin and
 * available from the object nested at data.data.
 */
package com.iqiyi.gamesdk.usercenter.growth;

import com.iqiyi.gamesdk.data.json.JsonHelper;
import com.iqiyi.gamesdk.utils.common.StringUtils2;

import org.json.JSONObject;

public class GoldCoinParser extends JsonHelper {


    /**
     * A null json yields null, so no object is built from missing data.
     */
    public GoldCoinInfo parse(JSONObject json){

        GoldCoinInfo goldCoinInfo = null;

        if(json != null && !StringUtils2.isEmpty(json+"")){

            // The values sit two levels down, under "data" and then "data" again inside it.
            final JSONObject data1 = getJsonObject(json , "data");

            JSONObject data2 = getJsonObject(data1, "data");

            goldCoinInfo = new GoldCoinInfo();
            goldCoinInfo.setGoldCoin(getInt(data2, "gold_coin"));
            goldCoinInfo.setAvailable(getInt(data2, "available"));
            // The limit is fixed at 1000 and is not read from the response.
            goldCoinInfo.setLimit(1000);

        }

        return goldCoinInfo;
    }

}
