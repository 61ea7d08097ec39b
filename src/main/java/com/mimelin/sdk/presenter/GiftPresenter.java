/*
 * Drives a three-tab panel of gifts, virtual cards and vouchers through a GiftView. bindAdapters
 * installs the starting adapters. selectTab swaps visibility and tab styling, records the tab in
 * the static currentTab, and fetches virtual cards or vouchers the first time their tab opens.
 * Gift data comes from the local store through loadCachedGiftInfo or from the network through
 * loadGifts, and both end in onGiftInfoLoaded. That method publishes the packs to
 * AppContext.giftCards and recomputes the red-point flag. Tapping a gift adds a detail fragment
 * whose refresh callback reruns refreshOnResume. The static fields and the SdkConfig and
 * AppContext flags are shared across instances.
 */
package com.mimelin.sdk.presenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.usercenter.model.GameInfo;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.iqiyi.gamesdk.voucher.Voucher;
import com.iqiyi.gamesdk.voucher.VoucherManager;
import com.iqiyi.gamesdk.card.api.VirtualCardManager;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.GiftAdapter;
import com.mimelin.sdk.activity.adapter.VirtualCardAdapter;
import com.mimelin.sdk.activity.adapter.VoucherAdapter;
import com.mimelin.sdk.activity.fragment.SlidebarGiftDetailFragment;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.controller.GiftController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.List;

public class GiftPresenter implements SlidebarGiftDetailFragment.IRefreshGiftCallBack{
	/**
	 * Set only by the one-argument constructor; every method except onRefresh's flag checks goes
	 * through it, so an instance built with the no-argument constructor cannot drive a screen.
	 */
	private GiftView view;

	/**
	 * Stays null until loadVouchers succeeds, so bindAdapters hands the voucher adapter whatever
	 * this holds at that moment, possibly null.
	 */
	private  List<Voucher> voucherList;
	/**
	 * Filled by the loadVirtualCards callback; null before it, like voucherList.
	 */
	private List<Voucher> virtualCardList;

	private GiftAdapter giftAdapter;
	VoucherAdapter voucherAdapter;
	VirtualCardAdapter virtualCardAdapter;


	/**
	 * Guards for the fetch-on-first-open logic in selectTab; once true, only refreshCurrentTab
	 * fetches that tab again.
	 */
	boolean virtualCardLoaded = false;
	boolean voucherLoaded = false;
	/**
	 * Starts as an empty GameInfo so bindAdapters can call getPacks before any load.
	 * onGiftInfoLoaded may later set it to null if it is passed null.
	 */
	private GameInfo giftInfo  = new GameInfo();
	public GiftPresenter() {
		super();
	}

	public GiftPresenter(GiftView giftView) {
		super();
		view = giftView;
	}

	/**
	 * Call once the view's three lists exist. The gift adapter gets an empty title here; loaded
	 * data later replaces each adapter.
	 */
	public void bindAdapters() {
		giftAdapter = new GiftAdapter(view.getGiftContext(), giftInfo.getPacks(), "");
		virtualCardAdapter = new VirtualCardAdapter(view.getGiftContext(), virtualCardList);
		voucherAdapter = new VoucherAdapter(view.getGiftContext(), voucherList);
		view.getGiftListView().setAdapter(giftAdapter);
		view.getVirtualCardListView().setAdapter(virtualCardAdapter);
		view.getVoucherListView().setAdapter(voucherAdapter);
	}

	/**
	 * Only a non-empty pack list replaces AppContext.giftCards and the gift adapter. An empty or
	 * missing list shows no-data when online and a reload prompt when offline, and leaves the old
	 * AppContext.giftCards in place. The red-point flag is recomputed in every case, even for a
	 * null argument, and all listeners are then notified with 0.
	 */
	private void onGiftInfoLoaded(GameInfo giftInfo) {
		this.giftInfo = giftInfo;

		if (this.giftInfo != null) {
			if (giftInfo.getPacks() != null && giftInfo.getPacks().size() > 0) {
				AppContext.giftCards = giftInfo.getPacks();
				giftAdapter = new GiftAdapter(view.getGiftContext(), AppContext.giftCards, giftInfo.getGameName());
				view.getGiftListView().setAdapter(giftAdapter);
			} else {
				if (NetworkUtils.isNetworkAvailable(view.getGiftContext())) {
					view.getGiftLoadingView().showNoData("");
				} else {
					view.getGiftLoadingView().showReload(R.string.slidebar_get_vouchers_fail);
				}
			}
		}

		if (GiftController.isAnyGiftNotGet()) {
			SlidebarRedPointController.isHasNewGift = true;
		} else {
			SlidebarRedPointController.isHasNewGift = false;
		}
		SlidebarRedPointController.getInstance().noticeAllListener(0);
	}

	// 1 = gifts, 2 = virtual cards, 3 = vouchers
	public static int currentTab = 3;

	/**
	 * Read only by refreshOnResume on the gift tab, to resend the claim held in GiftAdapter's
	 * static giftID and poz.
	 */
	public static boolean pendingGiftRequest = false;

	/**
	 * Each case shows exactly one layout and list, hides the other two, colours its own label
	 * green and clears the other two buttons' backgrounds. An unknown id changes nothing,
	 * currentTab included. Example: calling selectTab(2) twice fetches virtual cards only on the
	 * first call. The gift tab never fetches here; its data comes from loadCachedGiftInfo or
	 * loadGifts.
	 */
	public void selectTab(int tabId) {
		switch (tabId) {
			case 1:
				view.getGiftLayout().setVisibility(View.VISIBLE);
				view.getVirtualCardLayout().setVisibility(View.GONE);
				view.getVouchersLayout().setVisibility(View.GONE);
				view.getGiftListView().setVisibility(View.VISIBLE);
				view.getVirtualCardListView().setVisibility(View.GONE);
				view.getVoucherListView().setVisibility(View.GONE);
				currentTab = 1;
				view.getGiftBtnTxt().setTextColor(
						view.getGiftContext().getResources()
								.getColor(R.color.slidebar_nine_grid_green));
				view.getVirtualCardBtnTxt().setTextColor(Color.BLACK);
				view.getVoucherBtnTxt().setTextColor(Color.BLACK);
				view.getGiftBtn().setBackgroundResource(R.drawable.slidebar_tab_selected_holo);
				view.getVirtualCardBtn().setBackgroundDrawable(null);
				view.getVoucherBtn().setBackgroundDrawable(null);
				break;
			case 2:
				view.getGiftLayout().setVisibility(View.GONE);
				view.getVirtualCardLayout().setVisibility(View.VISIBLE);
				view.getVouchersLayout().setVisibility(View.GONE);
				view.getGiftListView().setVisibility(View.GONE);
				view.getVirtualCardListView().setVisibility(View.VISIBLE);
				view.getVoucherListView().setVisibility(View.GONE);
				currentTab = 2;
				view.getVirtualCardBtnTxt().setTextColor(
						view.getGiftContext().getResources()
								.getColor(R.color.slidebar_nine_grid_green));
				view.getGiftBtnTxt().setTextColor(Color.BLACK);
				view.getVoucherBtnTxt().setTextColor(Color.BLACK);
				view.getVirtualCardBtn().setBackgroundResource(
						R.drawable.slidebar_tab_selected_holo);
				view.getGiftBtn().setBackgroundDrawable(null);
				view.getVoucherBtn().setBackgroundDrawable(null);
				// load the list only the first time the tab is shown
				if (!virtualCardLoaded) {
					loadVirtualCards();
				}
				// Set as soon as the asynchronous fetch starts, whatever its outcome, so a failed
				// load is retried only through refreshCurrentTab.
				virtualCardLoaded = true;
				break;
			case 3:
				view.getGiftLayout().setVisibility(View.GONE);
				view.getVirtualCardLayout().setVisibility(View.GONE);
				view.getVouchersLayout().setVisibility(View.VISIBLE);
				view.getGiftListView().setVisibility(View.GONE);
				view.getVirtualCardListView().setVisibility(View.GONE);
				view.getVoucherListView().setVisibility(View.VISIBLE);
				currentTab = 3;
				view.getVoucherBtnTxt().setTextColor(
						view.getGiftContext().getResources()
								.getColor(R.color.slidebar_nine_grid_green));
				view.getVirtualCardBtnTxt().setTextColor(Color.BLACK);
				view.getGiftBtnTxt().setTextColor(Color.BLACK);
				view.getVoucherBtn().setBackgroundResource(R.drawable.slidebar_tab_selected_holo);
				view.getVirtualCardBtn().setBackgroundDrawable(null);
				view.getGiftBtn().setBackgroundDrawable(null);
				if (!voucherLoaded) {
					loadVouchers();
				}
				voucherLoaded = true;
				break;

			default:
				break;
		}
	}

    /**
     * Feeds the stored gift detail through onGiftInfoLoaded. Any exception from the store or the
     * view is printed and swallowed, so the UI keeps its earlier state.
     */
    public void loadCachedGiftInfo() {
		try {
			onGiftInfoLoaded(MessageGiftStore.getInstance(view.getGiftContext()).getGiftDetail());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Reloads unconditionally and ignores the loaded flags. Because currentTab is static and
	 * starts at 3, an instance that never selected a tab reloads vouchers.
	 */
	public void refreshCurrentTab() {
		switch (currentTab) {
			case 1:
				loadGifts();
				break;
			case 2:
				loadVirtualCards();
				break;
			case 3:
				loadVouchers();
				break;

			default:
				break;
		}
	}

	/**
	 * The position indexes AppContext.giftCards, not the adapter. An out-of-range position or a
	 * null list throws inside the try and is only printed, so no detail is shown. For an unknown
	 * tab the card stays null and showGiftDetail returns at once.
	 */
	public void openGiftAt( int pos, FragmentManager fragmentManager) {
		try {
			GameInfo.CardInfo card = null;

			switch (currentTab) {
				case 1:
					card = AppContext.giftCards.get(pos);
					break;

				// The virtual card and voucher tabs have no detail screen here.
				case 2:
				case 3:
					return;

				default:
					break;
			}

			showGiftDetail(giftInfo.getGameName(), card, fragmentManager);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the hasGet state in three ways. It is "1" when the flag is "1". It is "0" when the
	 * remaining count parses above zero, and only then are the SMS and captcha fields filled.
	 * Otherwise it is "-2". Example: flag "0" with remainNum "5" gives "0" plus both verify
	 * fields; remainNum "0" gives "-2" with empty fields. A non-numeric count throws
	 * NumberFormatException, which openGiftAt catches.
	 */
	public void showGiftDetail(String strTitle, GameInfo.CardInfo card, FragmentManager fragmentManager) {
		if (null == card) {
			return;
		}

		String strName = card.getCardName();
		String strContent = card.getUseMethod();
		String strGameInfo = card.getTplContents();
		String strKey = card.getCardNumber();
		String strGiftState = card.getFlag();
		String strVerifyMsg = "";
		String strVerifyImgMsg = "";

		if (strGiftState.equals("1")) {
			strGiftState = "1";
		} else if (!StringUtils2.isEmpty(card.getRemainNum()) && Integer.valueOf(card.getRemainNum()) > 0) {
			strGiftState = "0";
			strVerifyMsg = card.getIsMobileMsg();
			strVerifyImgMsg = card.getShowCaptcha();
		} else {
			strGiftState = "-2";
		}

		// a set taohao status overrides the computed state
		if (!TextUtils.isEmpty(card.getTaohaoStatus()) && !card.getTaohaoStatus().equals("0")) {
			// Runs after the three-way choice, so it overrides "1" and "-2" too. The verify
			// messages keep the values set above, which stay empty unless the remaining count was
			// positive.
			strGiftState = "0";
		}
		// The fragment that receives this Bundle must read these exact key names.
		Bundle args = new Bundle();
		args.putString("title", strTitle);
		args.putString("name", strName);
		args.putString("method", strContent);
		args.putString("content", strGameInfo);
		args.putString("key", strKey);
		args.putString("hasGet", strGiftState);
		args.putString("mobileMsg", strVerifyMsg);
		args.putString("verifyImgMsg", strVerifyImgMsg);
		args.putString("giftId", card.getCardId());
		args.putString("TAOHAO_STATUS", card.getTaohaoStatus());
		args.putString("card_class", card.getCardClass());
		addGiftDetailFragment( fragmentManager, args);
	}

	/**
	 * Uses add rather than replace, so the detail stacks over the current content of
	 * slidebar_content_body_1, and no back-stack entry is recorded. Registering this presenter
	 * routes the fragment's refresh requests back to onRefresh.
	 */
	private void addGiftDetailFragment(FragmentManager fragmentManager,Bundle args) {
		SlidebarGiftDetailFragment detail = new SlidebarGiftDetailFragment();
		detail.setRefreshCallBack(this);

		detail.setArguments(args);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.slidebar_content_body_1, detail);
		ft.commit();
	}



	@Override
	public void onRefresh() {
		refreshOnResume();
	}

	/**
	 * Only resends when SdkConfig.needGiftRefresh is set, clearing it first so the action runs
	 * once. The adapter is set only on tab 1, so on other tabs a pending dialog or request is
	 * skipped.
	 */
	public void refreshOnResume() {
		if (SdkConfig.needGiftRefresh) {
			SdkConfig.needGiftRefresh = false;


			GiftAdapter currentAdapter = null;
			switch (currentTab) {
				case 1:
					currentAdapter = giftAdapter;
					break;
				case 2:
					break;
				case 3:
					break;
				default:
					break;
			}
			if (currentAdapter == null) {
				// no gift adapter on the virtual card and voucher tabs
			} else if (GiftAdapter.NeedShowVerifyDialog) {
				// A pending verify dialog takes priority over resending a claim; both rely on
				// GiftAdapter's static state.
				currentAdapter.showIdentifyPopDialog();
			} else if (pendingGiftRequest) {
				currentAdapter.sendGetGiftRequest(GiftAdapter.giftID, GiftAdapter.poz, "",GiftAdapter.NormalGiftStatus);
			}

		}

		// Runs regardless of needGiftRefresh. The flag is cleared even when there is no list or
		// adapter to redraw, so that change notice is dropped.
		if (AppContext.giftsChanged) {
			AppContext.giftsChanged = false;
			if (AppContext.giftCards != null && giftAdapter != null) {
				giftAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A null or empty result shows no-data and keeps the previous adapter. An exception in the
	 * success path, or onError, shows the shared reload prompt.
	 */
	public void loadVirtualCards() {
		view.getVirtualCardLoadingView().showLoading();
		VirtualCardManager.getInstance().fetchVirtualCards(view.getGiftContext(),
				new VirtualCardManager.ResultCallback<List<Voucher>>() {
					@Override
					public void onSuccess(List<Voucher> voucherList) {
						try {
							view.getVirtualCardLoadingView().showContent();
							virtualCardList = voucherList;
							if (virtualCardList != null && virtualCardList.size() > 0) {
								// If the context is gone by the time the callback runs, the list
								// is stored but not shown, even though the loading view already
								// switched to content.
								if (view.getGiftContext() != null) {
									virtualCardAdapter = new VirtualCardAdapter(view.getGiftContext(), virtualCardList);
									view.getVirtualCardListView().setAdapter(virtualCardAdapter);
								}
							} else {
								view.getVirtualCardLoadingView().showNoData("");
							}
						} catch (Exception e) {
							showLoadReload(view.getVirtualCardLoadingView());
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String msg) {
						showLoadReload(view.getVirtualCardLoadingView());
					}
				});
	}

	/**
	 * Needs a logged-in user, since the token and user id come from AccountManager's current user.
	 * A null result with a live context only switches to content; a non-null one always reaches
	 * onGiftInfoLoaded. Example: an empty pack list online shows no-data here and then again in
	 * onGiftInfoLoaded.
	 */
	public void loadGifts() {
		view.getGiftLoadingView().showLoading();
		GiftController.getGiftFromHttp(view.getGiftContext(), AppConfig.getInstance().getGameId(),
				AccountManager.getInstance().getCurrentUser().getAuthToken(),AccountManager.getInstance().getCurrentUser().getUserId(),
				new ResultCallback<GameInfo>() {
			@Override
			public void onResult(GameInfo gInfo) {
				try {
					view.getGiftLoadingView().showContent();
					if (view.getGiftContext() != null) {
						if (gInfo != null) {
							giftInfo = gInfo;
							if (giftInfo != null) {
								if (giftInfo.getPacks() != null) {
									List<GameInfo.CardInfo> _list = giftInfo.getPacks();
									// Cleared before the size check so that an empty server list
									// also wipes the stored gifts that loadCachedGiftInfo would
									// read.
									MessageGiftStore.getInstance(view.getGiftContext()).clearGiftData();
									if (_list.size() == 0) {
										AppContext.giftCards.clear();
										view.getGiftLoadingView().showNoData("");
									} else {
										MessageGiftStore.getInstance(view.getGiftContext()).insertGiftDetail(giftInfo);
									}
								}
							}
							onGiftInfoLoaded(giftInfo);
						}
					}
				} catch (Exception e) {
					showLoadReload(view.getGiftLoadingView());
					e.printStackTrace();
				}
			}

			@Override
			public void onApiError(ApiExceptions.ApiException msg) {
				showLoadReload(view.getGiftLoadingView());
			}
		});
	}

	/**
	 * Same pattern as loadVirtualCards, but it writes the voucher list, adapter and loading view.
	 */
	public void loadVouchers() {
		view.getVoucherLoadingView().showLoading();
		VoucherManager.getInstance().fetchVouchers(view.getGiftContext(), new VoucherManager.Callback<List<Voucher>>() {
			@Override
			public void onResult(List<Voucher> voucherList) {
				try {
					view.getVoucherLoadingView().showContent();
					// The callback parameter shadows the field, hence the qualified
					// GiftPresenter.this.
					GiftPresenter.this.voucherList = voucherList;
					if (GiftPresenter.this.voucherList != null && GiftPresenter.this.voucherList.size() > 0) {
						if (view.getGiftContext() != null) {
							voucherAdapter = new VoucherAdapter(view.getGiftContext(), GiftPresenter.this.voucherList);
							view.getVoucherListView().setAdapter(voucherAdapter);
						}
					} else {
						view.getVoucherLoadingView().showNoData("");
					}
				} catch (Exception e) {
					showLoadReload(view.getVoucherLoadingView());
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String msg) {
				showLoadReload(view.getVoucherLoadingView());
			}
		});
	}

	/**
	 * All three tabs use this one failure string, gifts included.
	 */
	public void showLoadReload(LoadingView loadView) {
		loadView.showReload(R.string.slidebar_get_vouchers_fail);
	}
}
