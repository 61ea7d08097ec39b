/*
 * Drives a gift detail screen: getMyIntent copies the screen's arguments into fields, and
 * setValues must run after it to draw the gift by its claim state. Pressing the claim button
 * checks whether a bound phone or an image verification code is required. It then sends the user
 * off to bind a phone, shows the verification dialog, or calls sendGetGiftRequest directly. A
 * successful reply stores the returned code in keyStr, which the copy button uses. For a normal
 * gift, setCardResult then updates the shared gift list, the database and the red point.
 */
package com.branefen.tw.presenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.mimelin.sdk.activity.adapter.GiftAdapter;
import com.mimelin.sdk.controller.GiftController;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.utils.common.DialogUtils;
import com.mimelin.sdk.activity.widget.MimeLinGiftGetOkPopDialog;
import com.mimelin.sdk.activity.widget.MimeLinIdentifyPopDialog;
import com.mimelin.sdk.presenter.GiftPresenter;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.welfare.gift.CardResult;
import com.iqiyi.gamesdk.welfare.gift.GiftModel;
import com.mimelin.account.AppConfig;
import com.mimelin.library.model.SlidebarGlobleData;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.MimeLinApiListener;

public class SlidebarGiftDetailPresenter {

    private String titleStr;
    private String nameStr;
    private String contentStr;
    private String methodStr;
    /**
     * Gift code that is shown and copied. It starts as the "key" argument and is replaced by the
     * code from each successful claim.
     */
    private String keyStr;
    private String hasGetStr;
    private String giftID;
    private String bindMobileMsg;
    private String verifyImgMsg;
    /**
     * Status string sent to the server and to the result dialogs; setValues reads "0" to "3" to
     * style the button.
     */
    private String taohao_status;
    /**
     * List position from the arguments, handed to GiftAdapter.poz when the user is sent to bind a
     * phone.
     */
    private int poz;

    /**
     * Set only by showIdentifyPopDialog. While it is showing, request failures appear in it rather
     * than as a toast.
     */
    MimeLinIdentifyPopDialog dialog;
    /**
     * Last server reply received by sendGetGiftRequest.
     */
    private CardResult result;

    private ISlidebarView.IGiftDetailView iGiftDetailView;

    public SlidebarGiftDetailPresenter(ISlidebarView.IGiftDetailView iGiftDetailView) {
        this.iGiftDetailView = iGiftDetailView;
    }

    /**
     * Leaves all fields unchanged when the view has no arguments. Missing string keys give null
     * and a missing "poz" gives 0.
     */
    public void getMyIntent() {
        Bundle args = iGiftDetailView.getGiftDetailArguments();
        if (args != null) {
            titleStr = args.getString("title");
            nameStr = args.getString("name");
            contentStr = args.getString("content");
            methodStr = args.getString("method");
            keyStr = args.getString("key");
            hasGetStr = args.getString("hasGet");
            bindMobileMsg = args.getString("mobileMsg");
            verifyImgMsg = args.getString("verifyImgMsg");
            giftID = args.getString("giftId");
            taohao_status = args.getString("TAOHAO_STATUS");
            poz = args.getInt("poz");
        }
    }

    /**
     * hasGetStr, when not empty, must be an integer string: -2 means all claimed, 0 means not yet
     * claimed, 1 means claimed. Any other number changes nothing beyond the three texts set above.
     */
    public void setValues() {
        iGiftDetailView.getGiftName().setText(nameStr);
        iGiftDetailView.getGiftContent().setText(contentStr);
        iGiftDetailView.getGiftWay().setText(methodStr);

        if (!StringUtils2.isEmpty(hasGetStr)) {
            switch (Integer.valueOf(hasGetStr)) {
                case -2://已领完
                    iGiftDetailView.getCopyBtn().setVisibility(View.GONE);
                    iGiftDetailView.getGiftCode().setVisibility(View.GONE);

                    // Game id "3325" gets its own sold-out text; every other game gets the general
                    // one.
                    if (AppConfig.getInstance().getGameId().equalsIgnoreCase("3325")) {
                        iGiftDetailView.getBtn().setText(iGiftDetailView.getGiftDetailContext().getResources().getString(R.string.sliderbar_has_get_all_4_3325));
                    } else {
                        iGiftDetailView.getBtn().setText(iGiftDetailView.getGiftDetailContext().getResources().getString(R.string.sliderbar_has_get_all));
                    }
                    iGiftDetailView.getBtn().setBackgroundResource(R.drawable.has_get_bg);
                    // Removing the listener makes the button do nothing once all gifts are
                    // claimed.
                    iGiftDetailView.getBtn().setOnClickListener(null);

                    iGiftDetailView.getGiftIcon().setImageResource(R.drawable.has_get_icon);
                    break;
                case 0://还有礼包，但是没领取
                    iGiftDetailView.getBtn().setVisibility(View.VISIBLE);
                    iGiftDetailView.getCopyBtn().setVisibility(View.GONE);
                    iGiftDetailView.getGiftCode().setVisibility(View.GONE);
                    // Status "0" keeps the default button. "2" shows the taohao text on a
                    // disabled, greyed button, and "1" or "3" shows it on an enabled one.
                    if (taohao_status.equals("0")) {

                    } else if (taohao_status.equals("2")) {
                        iGiftDetailView.getBtn().setEnabled(false);
                        iGiftDetailView.getBtn().setText(iGiftDetailView.getGiftDetailContext().getResources().getString(R.string.slidebar_gift_item_taohao));
                        iGiftDetailView.getBtn().setBackgroundResource(R.drawable.has_get_bg);
                    } else if (taohao_status.equals("1") || taohao_status.equals("3")) {
                        iGiftDetailView.getBtn().setEnabled(true);
                        iGiftDetailView.getBtn().setText(iGiftDetailView.getGiftDetailContext().getResources().getString(R.string.slidebar_gift_item_taohao));
                        iGiftDetailView.getBtn().setBackgroundResource(R.drawable.has_not_get_bt_bg);
                    }
                    break;
                case 1://已领取
                    showHasGetGiftStatus();
                    break;
            }
        }
    }

    /*
        显示已领取状态
     */
    private void showHasGetGiftStatus() {
        // INVISIBLE rather than GONE keeps the claim button's space in the layout while the code
        // and copy button appear.
        iGiftDetailView.getGiftIcon().setImageResource(R.drawable.has_not_get_icon);
        iGiftDetailView.getBtn().setVisibility(View.INVISIBLE);
        iGiftDetailView.getGiftCode().setText(keyStr);
        iGiftDetailView.getCopyBtn().setVisibility(View.VISIBLE);
        iGiftDetailView.getGiftCode().setVisibility(View.VISIBLE);
    }

    /*
       点击领取联网执行领取礼包操作
    */
    public void onGetGiftBtnClicked() {
        // If neither flag is "1", the request goes out at once with no verification code. If a
        // phone is needed and none is bound, the user leaves for phone binding. If verification is
        // needed, including when both are needed and a phone is bound, the dialog opens. If only a
        // phone is needed and one is bound, the request goes out at once.
        boolean NeedBindPhone = bindMobileMsg.equals("1");
        boolean NeedShowVerifyDialog = verifyImgMsg.equals("1");
        boolean hasBindPhone = StringUtils2.isPhoneNumber(UserController.getInstance().getUser().getPhone());

        if (!NeedBindPhone && !NeedShowVerifyDialog) {//都不需要弹框
            sendGetGiftRequest(giftID, "", taohao_status);
        } else if (NeedBindPhone && !hasBindPhone) {//没有绑定手机
            // Before leaving, the gift id, position and status are stored in GiftAdapter statics
            // and GiftPresenter.pendingGiftRequest is set, so the claim stays pending for code
            // that reads them after binding.
            iGiftDetailView.getGiftDetailContext().finish();
            GiftAdapter.giftID = giftID;
            GiftAdapter.poz = poz;
            GiftAdapter.NormalGiftStatus = taohao_status;
            GiftPresenter.pendingGiftRequest = true;

            Bundle bundle = new Bundle();
            bundle.putString("index", String.valueOf(SlidebarHomeFragment.KEY_BIND_PHONE));
            MimeLinPagerSkipController.startSubFragment(iGiftDetailView.getGiftDetailContext(), new SlidebarHomeFragment(), bundle);
        } else if (NeedShowVerifyDialog) {
            showIdentifyPopDialog();
        } else {
            sendGetGiftRequest(giftID, "", taohao_status);
        }
    }

    /**
     * Shows a progress dialog that outside touches cannot dismiss, then asks the server for the
     * card; both callbacks dismiss it first.
     */
    private void sendGetGiftRequest(final String giftId, String verifyCode, final String taohao_status) {
        final ProgressDialog mDialog = new ProgressDialog(iGiftDetailView.getGiftDetailContext(), R.style.WhiteBGDialogTheme);
        mDialog.setMessage(iGiftDetailView.getGiftDetailContext().getString(R.string.slidebar_get_gift_progress_msg));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        GiftController.getInstance();
        GiftController.getTWCardFromServer(iGiftDetailView.getGiftDetailContext(), giftId, verifyCode, taohao_status, new MimeLinApiListener<CardResult>() {
            @Override
            public void loadFinish(CardResult response) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                result = response;

                // A null reply or any status other than 1 is a failure. The error goes into the
                // verification dialog if it is open, so the user can retry. Otherwise a toast
                // shows the server message, or a general failure text when there is no reply.
                if (result == null || result.getStatus() != 1) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.setErrorMsg(true, true, R.string.mimelin_pop_identify_error);
                    } else if (result != null) {
                        DialogUtils.showToast(iGiftDetailView.getGiftDetailContext(), result.getMsg());
                    } else {
                        DialogUtils.showToast(iGiftDetailView.getGiftDetailContext(), R.string.sliderbar_has_get_fail);
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The new code replaces keyStr before either branch, so the copy button and
                    // setCardResult both use it.
                    keyStr = result.getCode();

                    // A status equal to GiftAdapter.NormalGiftStatus marks a normal claim and
                    // updates shared state. Any other status only shows the success dialog with
                    // that status.
                    if (taohao_status.equals(GiftAdapter.NormalGiftStatus)) {
                        SlidebarGlobleData.hasGetGiftSuccessful = true;
                        setCardResult(giftId);
                    } else {
                        MimeLinGiftGetOkPopDialog dialog = new MimeLinGiftGetOkPopDialog(iGiftDetailView.getGiftDetailContext(),
                                result.getCode(), titleStr, nameStr, contentStr, methodStr, giftId, "1", taohao_status, 1);
                        dialog.show();
                    }
                }
            }

            @Override
            public void loadFailed(String msg) {
                // Network failures get the same error handling as a failed reply, except that no
                // server message is available.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.setErrorMsg(true, true, R.string.mimelin_pop_identify_error);
                } else {
                    DialogUtils.showToast(iGiftDetailView.getGiftDetailContext(), R.string.sliderbar_has_get_fail);
                }
            }
        });
    }


    /**
     * Every card in SlidebarGlobleData.allGiftList whose id matches is marked claimed and given
     * the code. After the loop, the database, a success dialog and the claimed layout are updated
     * even when no card matched.
     */
    private void setCardResult(String giftId) {
        for (GiftModel.Card card : SlidebarGlobleData.allGiftList) {
            if (card.getCARD_ID().equals(giftId)) {
                card.setFLAG("1");
                card.setCARD_NUMBER(keyStr);//设置礼包的激活码
                // The remaining count drops by one only when it is a positive integer string, e.g.
                // "5" becomes "4" while "0" stays "0". An empty value is left as is.
                if (!StringUtils2.isEmpty(card.getREMAIN_NUM())) {//设置礼包的剩余量
                    int leftNum = Integer.valueOf(card.getREMAIN_NUM());
                    if (leftNum > 0) {
                        leftNum = leftNum - 1;
                        card.setREMAIN_NUM(leftNum + "");
                    }
                }
                card.setIS_NORMAL_CARD("1");//设置已经领取普通礼包

                // The new-gift red point is recomputed over all gifts after this claim and
                // listeners get 1. This runs once for each matching card.
                if (GiftController.isAnyGiftNotGet()) {
                    SlidebarRedPointController.isHasNewGift = true;
                } else {
                    SlidebarRedPointController.isHasNewGift = false;
                }
                SlidebarRedPointController.getInstance().noticeAllListener(1);
            }
        }

        DBController.getInstance(iGiftDetailView.getGiftDetailContext()).updateGiftStatus(giftId);

        MimeLinGiftGetOkPopDialog dialog = new MimeLinGiftGetOkPopDialog(iGiftDetailView.getGiftDetailContext(), keyStr, titleStr, nameStr, contentStr, methodStr, giftId, "1", "0", 0);
        dialog.show();

        showHasGetGiftStatus();
    }


    /*
        复制礼包信息到剪贴板
     */
    public void onCopyBtnClicked() {
        // keyStr holds the passed key until a claim succeeds and the new code afterwards.
        DialogUtils.copyToClipboard(keyStr, iGiftDetailView.getGiftDetailContext());
    }


    /*
           显示验证码弹框
        */
    private void showIdentifyPopDialog() {
        // Kept in the field so sendGetGiftRequest callbacks can show errors in it or dismiss it on
        // success.
        dialog = new MimeLinIdentifyPopDialog(iGiftDetailView.getGiftDetailContext(), bindLis);
        dialog.show();
    }

    private MimeLinIdentifyPopDialog.MimeLinPopResListener bindLis = new MimeLinIdentifyPopDialog.MimeLinPopResListener() {
        @Override
        public void pop_res_call_back(int type, String... resStr) {
            // Only res_identify_ok is handled: the entered code in resStr[0] is sent with the
            // stored gift id and status. Other result types do nothing.
            switch (type) {
                case res_identify_ok:
                    sendGetGiftRequest(giftID, resStr[0], taohao_status);
                    break;
            }
        }
    };
}
