/*
 * Callbacks a presenter reports to while creating an order and paying. Creation, payment, discount
 * data and the message list each have their own success and failure paths, and creation also has a
 * separate network-failure path.
 */
package com.mimelin.sdk.presenter;

import com.iqiyi.gamesdk.core.order.Setting;
import com.iqiyi.gamesdk.core.order.coupon.OrderDiscount;
import com.iqiyi.gamesdk.entity.Message2;

import java.util.List;

public interface CreateOrderView extends BaseView {
	void onCreateOrderFail(String emsg);

	void onCreateOrderSuccess(Setting mSetting);

	void onCreateOrderNetworkFail(String emsg);

	void onPayFail(String emsg);

	void onPaySuccess();

	void onGetDataFail(int retry);

	void onGetMsgListSuccess(List<Message2> data);

	void onCreateOrderAndPaySuccess();

	void onGetDataSuccess(OrderDiscount odd);

	void onGetMsgListFail();

}
