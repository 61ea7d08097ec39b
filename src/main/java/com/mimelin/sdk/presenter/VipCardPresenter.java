/*
 * Loads the VIP card list for a view held through WeakViewPresenter and reports either the product
 * list, optionally paired with a special offer card, or a failure. The request goes through
 * EventController, and each asynchronous callback returns early when getView() is null by the time
 * it runs.
 */
package com.mimelin.sdk.presenter;

import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.core.order.VipProduct;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.controller.EventController;
import com.mimelin.sdk.data.SpecialOfferCard;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VipCardPresenter extends WeakViewPresenter<VipCardListView> {
    public VipCardPresenter(VipCardListView view) {
        super(view);
    }

    public void loadVipCards() {
        EventController.getVipInPayList(VipProduct.STATUS_ENABLED, new EventController.EventControllerListener() {
            @Override
            public void onSuccess(Object obj) {
                if (getView() == null) return;
                handleResponse((JSONObject) obj);
            }

            @Override
            public void onFailed(String error) {
                if (getView() == null) return;
                getView().getVipCardListFailed("2", error, "");
            }

            // Runs only after onSuccess has seen a non-null view, so its own view calls skip that
            // check. Code "200" counts as success, and any other code reports failure "29" with
            // the server msg and the code read again as a number.
            public void handleResponse(JSONObject jsonObj) {
                try {
                    String code = jsonObj.getString("code");

                    if (code.equals("200")) {
                        // When the auth state is "0", a second request loads the special offer
                        // card. An API error there still reports the list, just with a null card.
                        final List vipList = VipProduct.getInstance().parseProducts(jsonObj);
                        if (isAuthorized()) {
                            SpecialOfferCard.getInstance().load(new ResultCallback<SpecialOfferCard>() {
                                @Override
                                public void onResult(SpecialOfferCard user) {
                                    if (getView() == null) return;
                                    getView().getVipCardListSuccess(vipList, user);
                                }

                                @Override
                                public void onApiError(ApiExceptions.ApiException error) {
                                    if (getView() == null) return;
                                    getView().getVipCardListSuccess(vipList, null);
                                }
                            });
                        } else {
                            getView().getVipCardListSuccess(vipList, null);
                        }
                    } else {
                        getView().getVipCardListFailed("29", jsonObj.getString("msg"), String.valueOf(jsonObj.getInt("code")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().getVipCardListFailed("29", e.getMessage(), "");
                }
            }
        });
    }

    /**
     * True only when the session auth state is exactly "0". Null or any other value counts as not
     * authorized, which skips the special offer request.
     */
    private boolean isAuthorized() {
        return "0".equals(SessionInfo.getInstance().getAuthState());
    }

}
