/*
 * Drives a two-tab screen for the VipWelfareView it is given: tab 1 shows gifts and tab 2 shows
 * vouchers. The view supplies the context, list views, loading views and tab controls. switchTab
 * restyles the tabs and fetches a tab's data only until one result has arrived; loadGifts and
 * loadVouchers then fill adapters, or fall back to showLoadError. Gift results are filtered,
 * cached and mirrored into GiftDataHolder.failedRecords. checkPendingUpdates, called later from
 * outside, replays a pending gift action on the gift adapter and restores the list from that
 * holder.
 */
package com.mimelin.sdk.presenter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.data.gift.GiftInfo;
import com.iqiyi.gamesdk.data.voucher.Voucher;
import com.iqiyi.gamesdk.data.voucher.VoucherManager;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.report.ReportManager;
import com.iqiyi.gamesdk.utils.cache.GiftCacheHelper;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.GameInfoManager;
import com.mimelin.account.core.GiftDataHolder;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.VipWelfareGiftAdapter;
import com.mimelin.sdk.activity.adapter.VipWelfareVoucherAdapter;
import com.mimelin.sdk.activity.fragment.SlidebarGiftDetailFragment;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.controller.GiftController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.ArrayList;
import java.util.List;

public class VipWelfarePresenter {
    private VipWelfareGiftAdapter giftAdapter;
    private VipWelfareVoucherAdapter voucherAdapter;

    /**
     * -1 matches neither tab, so the first switchTab(1) or switchTab(2) always passes the tab !=
     * currentTab check.
     */
    public int currentTab = -1;

    private GiftInfo giftData = new GiftInfo();
    /**
     * This same list object is handed to every gift adapter built here, so clearing or refilling
     * it changes what the adapter shows.
     */
    private List<GiftInfo.GiftItem> giftList = new ArrayList<>();
    private List<Voucher> voucherList = new ArrayList<>();
    /**
     * These flags are set only in the onResult callbacks, so a tab whose load ended in an API
     * error is fetched again the next time switchTab selects it.
     */
    private boolean giftLoaded = false;
    private boolean voucherLoaded = false;
    /**
     * Sent with both report calls; showLoadError changes it to "81" after reporting, so every
     * later report from this presenter carries "81".
     */
    private String statCode = "25";

    /**
     * Static flag read by checkPendingUpdates to decide whether to resend the get-gift request
     * through the gift adapter.
     */
    public static boolean needGetGiftRequest = false;
    private VipWelfareView view;

    public VipWelfarePresenter(VipWelfareView view) {
        this.view = view;
    }

    /**
     * Binds adapters over the still-empty lists with an empty title, so both list views have an
     * adapter before any data arrives; the load callbacks later replace them.
     */
    public void setupAdapters() {
        giftAdapter = new VipWelfareGiftAdapter(view.getGiftContext(), giftList, "");
        voucherAdapter = new VipWelfareVoucherAdapter(view.getGiftContext(), voucherList);
        view.getGiftListView().setAdapter(giftAdapter);
        view.getVoucherListView().setAdapter(voucherAdapter);
    }

    /**
     * Appends only items whose type id is "482" to giftList, which loadGifts clears first so
     * repeated loads don't duplicate. Example: 5 items with 2 of type "482" gives a 2-item list, 2
     * entries in failedRecords and a new adapter titled with the data's title; 0 matches, a null
     * list or null data shows the no-data state.
     */
    private void applyGiftInfo(GiftInfo data) {
        giftData = data;
        if (giftData != null && giftData.getGiftList() != null && giftData.getGiftList().size() > 0) {
            for (GiftInfo.GiftItem item : giftData.getGiftList()) {
                if ("482".equals(item.getTypeId())) {
                    giftList.add(item);
                }
            }
            // failedRecords is replaced with the filtered list so checkPendingUpdates can later
            // copy it back into giftList.
            GiftDataHolder.failedRecords.clear();
            GiftDataHolder.failedRecords.addAll(giftList);
            if (giftList.size() > 0) {
                giftAdapter = new VipWelfareGiftAdapter(view.getGiftContext(), giftList, giftData.getTitle());
                view.getGiftListView().setAdapter(giftAdapter);
            } else {
                view.getGiftLoadingView().showNoData("");
            }
        } else {
            view.getGiftLoadingView().showNoData("");
        }

        // The red-point flag is cleared only when GiftController reports no unclaimed gift, but
        // listeners are notified either way.
        if (!GiftController.isAnyGiftNotGet(true)) {
            SlidebarRedPointController.isHasVipNewGift = false;
        }

        SlidebarRedPointController.getInstance().noticeAllListener(0);
    }

    public void switchTab(int tab) {
        if (tab != currentTab) {
            // Runs before the switch, so a tab value other than 1 or 2 still hides that tab's
            // error page while leaving currentTab and the layout unchanged.
            view.onHideDataErrPage(tab);
            switch (tab) {
                case 1:
                    view.getGiftLayout().setVisibility(View.VISIBLE);
                    view.getVouchersLayout().setVisibility(View.GONE);
                    view.getGiftListView().setVisibility(View.VISIBLE);
                    view.getVoucherListView().setVisibility(View.GONE);
                    currentTab = 1;
                    view.getGiftBtnTxt().setTextColor(view.getGiftContext().getResources().getColor(R.color.slide_bar_vip_welfare_gold));
                    view.getVoucherBtnTxt().setTextColor(Color.BLACK);
                    view.getGiftIndicator().setBackgroundColor(view.getGiftContext().getResources().getColor(R.color.slide_bar_vip_welfare_gold));
                    view.getVoucherIndicator().setBackgroundDrawable(null);
                    if (!giftLoaded) {
                        loadGifts();
                    }
                    break;

                case 2:
                    view.getGiftLayout().setVisibility(View.GONE);
                    view.getVouchersLayout().setVisibility(View.VISIBLE);
                    view.getGiftListView().setVisibility(View.GONE);
                    view.getVoucherListView().setVisibility(View.VISIBLE);
                    currentTab = 2;
                    view.getVoucherBtnTxt().setTextColor(view.getGiftContext().getResources().getColor(R.color.slide_bar_vip_welfare_gold));
                    view.getGiftBtnTxt().setTextColor(Color.BLACK);
                    view.getVoucherIndicator().setBackgroundColor(view.getGiftContext().getResources().getColor(R.color.slide_bar_vip_welfare_gold));
                    view.getGiftIndicator().setBackgroundDrawable(null);
                    if (!voucherLoaded) {
                        loadVouchers();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Refetches regardless of the loaded flags; with currentTab still -1 it only hides the error
     * page.
     */
    public void reloadCurrentTab() {
        view.onHideDataErrPage(currentTab);
        switch (currentTab) {
            case 1:
                loadGifts();
                break;
            case 2:
                loadVouchers();
                break;
        }
    }

    @SuppressWarnings("IfCanBeSwitch")
    public void openGiftDetail(int poz) {
        try {
            // open gift detail.
            GiftInfo.GiftItem item = null;
            // An out-of-range poz leaves item null so nothing opens; a negative poz throws inside
            // get and is handled by the catch below.
            if (currentTab == 1) {
                if (giftList.size() > 0 && giftList.size() > poz) {
                    item = giftList.get(poz);
                }
            } else if (currentTab == 2) {
                return;
            }
            if (item != null) {
                String gameName = giftData.getTitle();
                String giftName = item.getName();
                String methods = item.getMethod();
                String msg = item.getContent();
                String codePK = item.getKey();
                String hasGet;
                String Msg;
                String Img;
                // Example: status "1" gives hasGet "1"; otherwise stock "3" gives "0" and passes
                // the mobile and image messages; stock "0" or empty gives "-2". A non-numeric
                // stock or null status throws and is handled by the catch.
                if (item.getStatus().equals("1")) {
                    hasGet = "1";
                    Msg = "";
                    Img = "";
                } else if (!StringUtils2.isEmpty(item.getStock()) && Integer.valueOf(item.getStock()) > 0) {
                    hasGet = "0";
                    Msg = item.getMobileMsg();
                    Img = item.getVerifyImgMsg();
                } else {
                    hasGet = "-2";
                    Msg = "";
                    Img = "";
                }
                // A non-empty TaohaoStatus other than "0" forces hasGet to "0" over the result
                // above, e.g. status "1" with TaohaoStatus "1" ends as "0".
                if (TextUtils.isEmpty(item.getTaohaoStatus()) || item.getTaohaoStatus().equals("0")) {
                } else {
                    hasGet = "0";
                }
                Bundle varItems = new Bundle();
                varItems.putString("title", gameName);
                varItems.putString("name", giftName);
                varItems.putString("method", methods);
                varItems.putString("content", msg);
                varItems.putString("key", codePK);
                varItems.putString("hasGet", hasGet);
                varItems.putString("mobileMsg", Msg);
                varItems.putString("verifyImgMsg", Img);
                varItems.putString("giftId", item.getGiftId());
                varItems.putString("TAOHAO_STATUS", item.getTaohaoStatus());
                // Marks the detail page as opened from this screen.
                varItems.putString(SlidebarGiftDetailFragment.FROM_PAGE, "from_vip_welfare");
                SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_GIFT_DETAIL, varItems);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Consumes the shared pending flag; only the gift tab supplies an adapter, so on tab 2 or
     * before any gift adapter exists the flag is set back and the action waits for a later call.
     * The verification dialog takes priority over resending the request, whose gift id, position
     * and status come from static fields on VipWelfareGiftAdapter.
     */
    public void checkPendingUpdates() {
        if (SdkConfig.pendingGiftAction) {
            SdkConfig.pendingGiftAction = false;

            VipWelfareGiftAdapter adapter = null;
            switch (currentTab) {
                case 1:
                    adapter = giftAdapter;
                    break;
                default:
                    break;
            }

            if (adapter == null) {
                SdkConfig.pendingGiftAction = true;
            } else if (VipWelfareGiftAdapter.NeedShowVerifyDialog) {
                adapter.showIdentifyPopDialog();
            } else if (needGetGiftRequest) {
                adapter.sendGetGiftRequest(VipWelfareGiftAdapter.giftID, VipWelfareGiftAdapter.poz, "",
                        VipWelfareGiftAdapter.NormalGiftStatus);
            }
        }
        // One-shot flag: when set, giftList is rebuilt from failedRecords and the adapter redrawn,
        // then the flag is reset so the copy happens once.
        if (GiftDataHolder.isInitialized) {
            GiftDataHolder.isInitialized = false;
            if (giftList != null && giftAdapter != null) {
                giftList.clear();
                giftList.addAll(GiftDataHolder.failedRecords);
                giftAdapter.notifyDataSetChanged();
            }
        }
    }

    public void loadGifts() {
        // Cleared before the request so applyGiftInfo appends into an empty list.
        giftList.clear();
        view.getGiftLoadingView().showLoading();
        GiftController.getGiftFromHttp(view.getGiftContext(), GameInfoManager.getInstance().getGameId(), AccountManager.getInstance().getCurrentUser().getToken(), AccountManager.getInstance().getCurrentUser().getUid(), new ResultCallback<GiftInfo>() {
            @Override
            public void onResult(GiftInfo data) {
                try {
                    // The spinner is hidden and the tab marked loaded before any checks, so a null
                    // context or null data still counts as a finished load.
                    view.getGiftLoadingView().showContent();
                    giftLoaded = true;
                    if (view.getGiftContext() != null) {
                        if (data != null) {
                            giftData = data;

                            if (giftData != null && giftData.getGiftList() != null) {

                                List<GiftInfo.GiftItem> mEventObjectListtemp;
                                mEventObjectListtemp = giftData.getGiftList();
                                // The cache is always cleared and rewritten only for a non-empty
                                // list; an empty list also empties failedRecords, while a null
                                // list leaves failedRecords to applyGiftInfo.
                                GiftCacheHelper.getInstance(view.getGiftContext()).clear();
                                if (mEventObjectListtemp.size() == 0) {
                                    GiftDataHolder.failedRecords.clear();
                                } else {
                                    GiftCacheHelper.getInstance(view.getGiftContext()).save(giftData);
                                }
                            }
                            applyGiftInfo(giftData);
                        }
                        ReportManager.getInstance().reportGameVip148(view.getGiftContext(), statCode);
                    }
                } catch (Exception e) {
                    // Any exception while handling the result is shown as the same tab-1 error
                    // page used for API errors.
                    showLoadError(view.getGiftLoadingView(), 1);
                    e.printStackTrace();
                }

            }

            @Override
            public void onApiError(ApiExceptions.ApiException failureBuf) {
                showLoadError(view.getGiftLoadingView(), 1);
            }
        });
    }

    /**
     * Unlike loadGifts nothing is cleared here, because the callback replaces voucherList with the
     * returned list instead of filling the old one.
     */
    public void loadVouchers() {
        view.getVoucherLoadingView().showLoading();
        VoucherManager.getInstance().fetchVouchers(view.getGiftContext(), new VoucherManager.Callback<List<Voucher>>() {
            @Override
            public void onResult(final List<Voucher> vouchers) {
                try {
                    voucherLoaded = true;
                    view.getVoucherLoadingView().showContent();
                    voucherList = vouchers;
                    // A null or empty result shows no-data and sends no report; a non-empty one is
                    // reported only while the context is non-null.
                    if (voucherList != null && voucherList.size() > 0) {
                        if (view.getGiftContext() != null) {
                            voucherAdapter = new VipWelfareVoucherAdapter(view.getGiftContext(), voucherList);
                            view.getVoucherListView().setAdapter(voucherAdapter);
                            ReportManager.getInstance().reportGameVip148(view.getGiftContext(), statCode);
                        }
                    } else {
                        view.getVoucherLoadingView().showNoData("");
                    }
                } catch (Exception e) {
                    showLoadError(view.getVoucherLoadingView(), 2);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {
                showLoadError(view.getVoucherLoadingView(), 2);
            }
        });
    }

    /**
     * The parameter shadows the view field, hence this.view for the presenter's view. showContent
     * hides the spinner before the error page for curTab is shown.
     */
    public void showLoadError(LoadingView view, int curTab) {
        ReportManager.getInstance().reportGameVip149(this.view.getGiftContext(), statCode);
        statCode = "81";
        view.showContent();
        this.view.onShowDataErrPage(curTab);
    }
}
