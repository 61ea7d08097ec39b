/*
 * Parses the available-gold-coin response into a RechargeIntegralModel, reading from the object
 * nested as data.data.
 */
package com.iqiyi.gamesdk.welfare.integral;

import com.iqiyi.gamesdk.purchase.jsonanalytic.BaseAnalytic;
import com.iqiyi.gamesdk.utils.common.StringUtils2;

import org.json.JSONObject;

/**
 * 用于解析充值积分接口json
 */

public class RechargeIntegralBean extends BaseAnalytic {
	public RechargeIntegralModel getRechargeIntegralModelFromJSON(JSONObject obj) {
		RechargeIntegralModel mRechargeIntegralModel = null;
		if (StringUtils2.isEmpty(obj + "")) {

			return mRechargeIntegralModel;

		} else {
			JSONObject dataJS = readObj(obj, "data");
			JSONObject dataobj = readObj(dataJS, "data");
			mRechargeIntegralModel = new RechargeIntegralModel();
			// credit comes from gold_coin. The payment ratio is not in the response and is fixed
			// at 1000.
			mRechargeIntegralModel.setCredit(readInt(dataobj, "gold_coin"));
			mRechargeIntegralModel.setAvailable(readInt(dataobj, "available"));
			mRechargeIntegralModel.setGold_ratio(1000);
		}
		return mRechargeIntegralModel;
	}
}
