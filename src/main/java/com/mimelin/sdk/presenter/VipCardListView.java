/*
 * Result callbacks for fetching VIP products. Success delivers the product list with a special
 * offer card; failure delivers the request code, result and message.
 */
package com.mimelin.sdk.presenter;

import com.iqiyi.gamesdk.core.order.VipProduct;
import com.mimelin.sdk.data.SpecialOfferCard;

import java.util.List;

public interface VipCardListView extends BaseView{
	void getVipCardListSuccess(List<VipProduct> data, SpecialOfferCard specialOfferCard);

	void getVipCardListFailed(String requestCode, String result, String msg);

}
