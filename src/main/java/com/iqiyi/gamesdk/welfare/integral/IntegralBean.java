/*
 * Turns the integral endpoint's JSON into a GrowthInfo, reading every field from the object nested
 * as data.data through the BaseAnalytic read helpers.
 */
package com.iqiyi.gamesdk.welfare.integral;

import com.iqiyi.gamesdk.purchase.jsonanalytic.BaseAnalytic;
import com.iqiyi.gamesdk.usercenter.growth.GrowthInfo;
import com.iqiyi.gamesdk.utils.common.StringUtils2;

import org.json.JSONObject;

/**
 * 用于解析积分接口json
 */

public class IntegralBean extends BaseAnalytic{

	public  GrowthInfo getIntegralBeanFromJson(JSONObject obj) {

		GrowthInfo mIntegralModel = null;

		// A null object, or one whose string form is empty, gives null. Any other object always
		// yields a GrowthInfo, whatever the nested data holds.
		if (obj == null ||StringUtils2.isEmpty(obj + "")) {

			return mIntegralModel;

		} else {

			JSONObject dataJS = readObj(obj, "data");
			JSONObject dataobj = readObj(dataJS, "data");
			mIntegralModel = new GrowthInfo();
			mIntegralModel.setExp(readInt(dataobj, "exp"));
			mIntegralModel.setGoldCoin(readInt(dataobj, "gold_coin"));
			// The maximum exp is not in the response; it is fixed at 1000.
			mIntegralModel.setMaxExp(1000);
			mIntegralModel.setLastGoldCoinCheckinTime(readString(dataobj, "last_gold_coin_checkin_time"));
			mIntegralModel.setLastExpCheckinTime(readString(dataobj, "last_exp_checkin_time"));
			mIntegralModel.setLevel(readInt(dataobj, "level"));
			mIntegralModel.setSuccession(readInt(dataobj, "succession"));
		}

		return mIntegralModel;
	}
}
