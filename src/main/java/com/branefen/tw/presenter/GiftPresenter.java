/*
 * Drives the gift list screen through an IGiftView. getGiftList fetches gifts over HTTP, rewrites
 * the local gift table and passes the result to handleGiftData; getDataFromLocalDB feeds that same
 * method from the cached table. handleGiftData publishes the cards to
 * SlidebarGlobleData.allGiftList, sets a new GiftAdapter and refreshes the red-point flag. Item
 * clicks read that shared list and open SlidebarGiftDetailFragment with the card's fields in a
 * Bundle. The static whichBtnClicked tab index is shared by every instance; reloadView,
 * giftListViewItemClick and refreshGiftView only act for the gift tab.
 */
package com.branefen.tw.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.branefen.tw.adapter.GiftAdapter;
import com.branefen.tw.controller.GiftController;
import com.branefen.tw.fragment.SlidebarGiftDetailFragment;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.iqiyi.gamesdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.listener.GiftModeListener;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.welfare.gift.GiftModel;
import com.mimelin.library.model.SlidebarGlobleData;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.Config;

import java.util.List;

public class GiftPresenter {
    private IGiftView iGiftView;
    private GiftAdapter giftAdapter;
    /**
     * Starts as an empty model so initListView can build an adapter before any data arrives;
     * handleGiftData later assigns whatever it is passed, including null.
     */
    private GiftModel giftDetail = new GiftModel();
    public static final int GiftButtonIndex = 1;
    public static final int VirtualCardButtonIndex = 2;
    public static final int VoucherButtonIndex = 3;
    /**
     * Static, so the selected tab persists across presenter instances; it is compared against the
     * three ButtonIndex constants above.
     */
    public static int whichBtnClicked = GiftButtonIndex;

    /**
     * Static flag read by refreshGiftView to decide whether a finished phone bind should resend
     * the pending gift request.
     */
    public static boolean isAfterBindPhone = false;

    public GiftPresenter(IGiftView iGiftView) {
        this.iGiftView = iGiftView;
    }

    /**
     * Shows the placeholder model's card list with an empty game name until real data arrives.
     */
    public void initListView() {
        giftAdapter = new GiftAdapter(iGiftView.getGiftContext(), giftDetail.getCARD_LIST(), "");
        iGiftView.getGiftListView().setAdapter(giftAdapter);
    }


    /**
     * Runs on both the network and database paths. A non-empty card list replaces the global list
     * and the adapter. An empty or missing list shows no-data when the network is up and a reload
     * prompt otherwise.
     */
    private void handleGiftData(GiftModel mGiftDetail) {
        giftDetail = mGiftDetail;
        if (giftDetail != null) {
            if (giftDetail.getCARD_LIST() != null && giftDetail.getCARD_LIST().size() > 0) {
                //禮包
                SlidebarGlobleData.allGiftList = giftDetail.getCARD_LIST();
                giftAdapter = new GiftAdapter(iGiftView.getGiftContext(), SlidebarGlobleData.allGiftList, giftDetail.getGame_name());
                iGiftView.getGiftListView().setAdapter(giftAdapter);

            } else {
                if (NetworkUtils.isNetworkAvailable(iGiftView.getGiftContext())) {
                    iGiftView.getGiftLoadingView().showNoData("");
                } else {
                    iGiftView.getGiftLoadingView().showReload(R.string.slidebar_get_vouchers_fail);
                }
            }
        }

        // The red-point flag is recomputed even when giftDetail is null, and listeners are
        // notified with 0 every time this method runs.
        if (GiftController.isAnyGiftNotGet()) {
            SlidebarRedPointController.isHasNewGift = true;
        } else {
            SlidebarRedPointController.isHasNewGift = false;
        }
        SlidebarRedPointController.getInstance().noticeAllListener(0);

    }

    /**
     * Any exception from the database or from handleGiftData is printed, and the screen is left as
     * it was.
     */
    public void getDataFromLocalDB() {
        GiftModel detail;
        try {
            detail = DBController.getInstance(iGiftView.getGiftContext()).getGiftDetail();
            handleGiftData(detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the gift tab refetches; on the other tabs a reload does nothing.
     */
    public void reloadView() {
        switch (whichBtnClicked) {
            case GiftButtonIndex:
                getGiftList();
                break;
        }
    }

    public void giftListViewItemClick(int position) {
        try {
            Bundle intent;
            GiftModel.Card cardList = null;
            String title = "";
            String name = "";
            String method = "";
            String content = "";
            String hasGet = "";
            String mobileMsg = "";
            String verifyImgMsg = "";
            String giftKey = "";
            // Virtual-card and voucher tabs return at once; any other unknown index leaves
            // cardList null, so no fragment opens.
            switch (whichBtnClicked) {
                case GiftButtonIndex:
                    cardList = SlidebarGlobleData.allGiftList.get(position);
                    break;
                case VirtualCardButtonIndex:
                case VoucherButtonIndex:
                    return;
            }
            if (cardList != null) {
                title = giftDetail.getGame_name();
                name = cardList.getCARD_NAME();
                method = cardList.getUSE_METHOD();
                content = cardList.getTPL_CONTENTS();
                giftKey = cardList.getCARD_NUMBER();

                // hasGet is "1" when FLAG is "1". Otherwise it is "0" if REMAIN_NUM parses to a
                // positive number, and only then are the SMS and captcha settings carried; else it
                // is "-2". E.g. FLAG "0" with REMAIN_NUM "5" gives "0", and with "0" or empty
                // gives "-2". A non-numeric REMAIN_NUM throws NumberFormatException, which the
                // outer catch logs.
                if (cardList.getFLAG().equals("1")) {
                    hasGet = "1";
                } else if (!StringUtils2.isEmpty(cardList.getREMAIN_NUM())
                        && Integer.valueOf(cardList.getREMAIN_NUM()) > 0) {
                    hasGet = "0";
                    mobileMsg = cardList.getIS_MOBILE_MSG();
                    verifyImgMsg = cardList.getSHOW_CAPTCHA();
                } else {
                    hasGet = "-2";
                }

                // A non-empty TAOHAO_STATUS other than "0" forces hasGet to "0" even for a claimed
                // or exhausted card, but mobileMsg and verifyImgMsg keep their values. E.g. FLAG
                // "1" with TAOHAO_STATUS "2" gives hasGet "0" with both messages empty.
                if (!TextUtils.isEmpty(cardList.getTAOHAO_STATUS()) && !cardList.getTAOHAO_STATUS().equals("0")) {
                    //淘號
                    hasGet = "0";
                }

                intent = new Bundle();
                intent.putString("title", title);
                intent.putString("name", name);
                intent.putString("method", method);
                intent.putString("content", content);
                intent.putString("key", giftKey);
                intent.putString("hasGet", hasGet);
                intent.putString("mobileMsg", mobileMsg);
                intent.putString("verifyImgMsg", verifyImgMsg);
                intent.putString("giftId", cardList.getCARD_ID());

                intent.putString("TAOHAO_STATUS", cardList.getTAOHAO_STATUS());

                intent.putInt("poz", position);
                // The view's context must be a FragmentActivity, or the cast throws and is only
                // logged below. The detail fragment replaces whatever occupies
                // R.id.pps_fragment_bady.
                FragmentManager fm = ((FragmentActivity) iGiftView.getGiftContext()).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                SlidebarGiftDetailFragment giftDetailFragment = new SlidebarGiftDetailFragment();
                giftDetailFragment.setArguments(intent);
                ft.replace(R.id.pps_fragment_bady, giftDetailFragment);
                ft.commit();

            }
        } catch (Exception e) {
            Log.e("test", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Consumes two one-shot flags, clearing each before acting so a later call does not repeat the
     * work. The bind flag may reopen verification or resend the gift request, and the gift-claimed
     * flag redraws the list.
     */
    public void refreshGiftView() {
        if (Config.BooleanBindSuccessful) {
            Config.BooleanBindSuccessful = false;
            GiftAdapter adapter = null;
            switch (whichBtnClicked) {
                case GiftButtonIndex:
                    adapter = this.giftAdapter;
                    break;
            }

            // The adapter is non-null only when the gift tab is selected; other tabs skip.
            if (adapter == null) {
                // no gift adapter on the other tabs
            } else if (GiftAdapter.NeedShowVerifyDialog) {
                // The verification dialog takes priority. The request is resent only when no
                // dialog is pending and isAfterBindPhone is set, using the giftID and poz held
                // statically on GiftAdapter.
                adapter.showIdentifyPopDialog();
            } else if (isAfterBindPhone) {
                adapter.sendGetGiftRequest(GiftAdapter.giftID, GiftAdapter.poz, "", GiftAdapter.NormalGiftStatus);
            }
        }

        if (SlidebarGlobleData.hasGetGiftSuccessful) {
            SlidebarGlobleData.hasGetGiftSuccessful = false;
            if (SlidebarGlobleData.allGiftList != null && giftAdapter != null) {
                giftAdapter.notifyDataSetChanged();
            }
        }
    }

    public void getGiftList() {
        iGiftView.getGiftLoadingView().showLoading();
        GiftController.getTWGiftFromHttp(iGiftView.getGiftContext(), new GiftModeListener<GiftModel>() {
            @Override
            public void onSuccess(GiftModel gift) {
                try {
                    // Content is shown before the null checks, so a null gift leaves the content
                    // state with the list unchanged.
                    iGiftView.getGiftLoadingView().showContent();

                    if (iGiftView.getGiftContext() == null || gift == null)
                        return;
                    giftDetail = gift;
                    if (giftDetail != null && giftDetail.getCARD_LIST() != null) {
                        List<GiftModel.Card> cardListFromNet = giftDetail.getCARD_LIST();
                        // The table is cleared whenever the server returns a list and refilled
                        // only when that list is non-empty, so an empty response also empties the
                        // cache. The empty case also clears the global list before handleGiftData
                        // shows its own empty state.
                        DBController.getInstance(iGiftView.getGiftContext()).clearAllGiftTable();
                        if (cardListFromNet.size() == 0) {
                            SlidebarGlobleData.allGiftList.clear();
                            iGiftView.getGiftLoadingView().showNoData("");
                        } else {
                            DBController.getInstance(iGiftView.getGiftContext()).insertGiftDetail(giftDetail);
                        }
                    }
                    handleGiftData(giftDetail);
                } catch (Exception e) {
                    // Any exception while storing or displaying gets the same reload prompt as a
                    // network failure.
                    loadFail(iGiftView.getGiftLoadingView());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                loadFail(iGiftView.getGiftLoadingView());
            }
        });

    }

    public void loadFail(LoadingView mLoadingView) {
        mLoadingView.showReload(R.string.slidebar_get_vouchers_fail);
    }
}
