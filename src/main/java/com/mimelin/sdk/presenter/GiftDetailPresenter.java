/*
 * Drives a gift detail screen through a GiftDetailView. loadArguments copies Bundle strings into
 * fields, and showGiftDetail renders the screen from hasGet and taohaoStatus. onReceiveClick then
 * picks one of four paths: a VIP refusal toast, phone binding, an image-verification dialog, or a
 * direct server request. requestGiftCard calls GiftController and, on success, stores the returned
 * code in giftKey and updates the cached AppContext.giftCards list, the red-point flag and
 * MessageGiftStore. loadArguments has to run before the other public methods, because they read
 * the fields it fills.
 */
package com.mimelin.sdk.presenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.stats.StatPoster;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.usercenter.model.ApiResult;
import com.iqiyi.gamesdk.usercenter.model.GameInfo;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.GiftAdapter;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.activity.widget.MimeLinGiftGetOkPopDialog;
import com.mimelin.sdk.activity.widget.MimeLinIdentifyPopDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.controller.GiftController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.mimelin.sdk.utils.common.DialogUtils;

public class GiftDetailPresenter {
    /**
     * Every widget and the Context come through this view; the presenter keeps no widget
     * references of its own.
     */
    private GiftDetailView view;

    private String giftTitle;
    private String giftName;
    private String giftContent;
    private String giftMethod;
    /**
     * Starts as the "key" argument and is replaced by the server's code after a successful
     * request; showNotGetState displays it and copyGiftCode passes it on.
     */
    private String giftKey;
    private String hasGet;
    private String mobileMsg;
    private String verifyImgMsg;
    private String giftId;
    private String taohaoStatus;
    private String cardClass;
    /**
     * Holds only the latest server response and is overwritten by each onSuccess call.
     */
    private ApiResult cardResult;

    /**
     * Set by showIdentifyDialog. Whether it is currently showing decides if request errors appear
     * inside the dialog or as a separate dialog.
     */
    MimeLinIdentifyPopDialog identifyDialog;

    private MimeLinIdentifyPopDialog.MimeLinPopResListener identifyResListener = new MimeLinIdentifyPopDialog.MimeLinPopResListener() {

        @Override
        public void pop_res_call_back(int state, String... res_id) {
            // Only state 3 triggers anything: res_id[0] becomes the auth code, and the request is
            // retried with the current giftId and taohaoStatus fields.
            switch (state) {
                case 3:
                    requestGiftCard(giftId, res_id[0], taohaoStatus);
                    break;

                default:
                    break;
            }

        }
    };

    public GiftDetailPresenter(GiftDetailView view) {
        this.view = view;
    }

    public void loadArguments() {
        // With null arguments every field stays null, so the later equals calls on taohaoStatus,
        // mobileMsg and cardClass depend on these keys being supplied.
        Bundle arguments = view.getGiftDetailArguments();
        if(arguments != null){
            giftTitle = arguments.getString("title");
            giftName = arguments.getString("name");
            giftContent = arguments.getString("content");
            giftMethod = arguments.getString("method");
            giftKey = arguments.getString("key");
            hasGet = arguments.getString("hasGet");
            mobileMsg = arguments.getString("mobileMsg");
            verifyImgMsg = arguments.getString("verifyImgMsg");
            giftId = arguments.getString("giftId");
            taohaoStatus = arguments.getString("TAOHAO_STATUS");
            cardClass = arguments.getString("card_class");
        }
    }

    public void showGiftDetail() {
        view.getGiftName().setText(giftName);
        view.getGiftContent().setText(giftContent);
        view.getGiftWay().setText(giftMethod);

        updateVipTipVisibility();

        // With an empty hasGet only the three texts and the VIP tip are set, and the buttons keep
        // their layout defaults.
        if(!StringUtils2.isEmpty(hasGet)){
            // Only -2, 0 and 1 change the buttons; any other number leaves them untouched.
            switch(Integer.valueOf(hasGet)){
                case -2://已抢完
                    view.getCopyBtn().setVisibility(View.GONE);
                    view.getGiftCode().setVisibility(View.GONE);
                    // The game id 3325 gets its own sold-out text resource; every other game uses
                    // the general one.
                    if(AppConfig.getInstance().getGameId().equalsIgnoreCase("3325")){
                        view.getBtn().setText(view.getGiftDetailContext().getResources().getString(R.string.sliderbar_has_get_all_4_3325));
                    }else {
                        view.getBtn().setText(view.getGiftDetailContext().getResources().getString(R.string.sliderbar_has_get_all));
                    }
                    view.getBtn().setBackgroundResource(R.drawable.has_get_bg);
                    // Removing the listener makes the sold-out button do nothing when tapped, on
                    // top of its greyed background.
                    view.getBtn().setOnClickListener(null);
                    view.getGiftIcon().setImageResource(R.drawable.has_get_icon);
                    break;
                case 0://未抢
                    view.getBtn().setVisibility(View.VISIBLE);
                    view.getCopyBtn().setVisibility(View.GONE);
                    view.getGiftCode().setVisibility(View.GONE);

                    updateGiftIcon();

                    // With "0" the button keeps its default text and state. "2" disables it with
                    // the taohao text, while "1" or "3" enables it with the same text. Any other
                    // value leaves it as it is.
                    if(!taohaoStatus.equals("0")){
                        if(taohaoStatus.equals("2")){ //已领取
                            view.getBtn().setEnabled(false);
                            view.getBtn().setText(view.getGiftDetailContext().getResources().getString(R.string.slidebar_gift_item_taohao));
                            view.getBtn().setBackgroundResource(R.drawable.has_get_bg);
                        }else if(taohaoStatus.equals("1")
                                || taohaoStatus.equals("3")){ //领取并淘号
                            view.getBtn().setEnabled(true);
                            view.getBtn().setText(view.getGiftDetailContext().getResources().getString(R.string.slidebar_gift_item_taohao));
                            view.getBtn().setBackgroundResource(R.drawable.has_not_get_bt_bg);
                        }
                    }
                    break;
                case 1://已领取
                    // Hides the request button and shows the stored code with its copy button.
                    showNotGetState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Card class 482 is the only value that shows the VIP tip icon.
     */
    private void updateVipTipVisibility() {
        if("482".equals(cardClass)){ //礼包
            view.getVipTipIcon().setVisibility(View.VISIBLE);
        }else{
            view.getVipTipIcon().setVisibility(View.GONE);
        }
    }

    private void updateGiftIcon() {
        if("482".equals(cardClass)){ //礼包
            view.getGiftIcon().setImageResource(R.drawable.gift_pack_vip);
        }else{
            view.getGiftIcon().setImageResource(R.drawable.has_not_get_icon);
        }
    }

    private void showNotGetState() {
        view.getGiftIcon().setImageResource(R.drawable.has_not_get_icon);
        // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the code
        // widgets.
        view.getBtn().setVisibility(View.INVISIBLE);
        view.getGiftCode().setText(giftKey);
        view.getCopyBtn().setVisibility(View.VISIBLE);
        view.getGiftCode().setVisibility(View.VISIBLE);
    }

    public void onReceiveClick(){
        // The VIP check applies only to class 482 cards. A session VIP value of "1" passes.
        // Otherwise the toast text depends on whether taohaoStatus equals
        // GiftAdapter.NormalGiftStatus, and no request is sent.
        if(cardClass.equals("482")){//礼包
            if(!"1".equals(SessionInfo.getInstance().getGameVip())){ //非VIP提示非VIP不能领取
                String tip = taohaoStatus.equals(GiftAdapter.NormalGiftStatus)
                        ? view.getGiftDetailContext().getString(R.string.iqiyigame_non_vip_gift_get_msg)
                        : view.getGiftDetailContext().getString(R.string.iqiyigame_non_vip_gift_taohao_get_msg);

                ToastGame.makeText(view.getGiftDetailContext(), tip, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        boolean mobileMsgFlag = mobileMsg.equals("1");
        boolean imageMsgFlag = verifyImgMsg.equals("1");
        // Counts as logged in when the user session's auth cookie is non-empty.
        boolean isLogined = !StringUtils2.isEmpty(AccountManager.getInstance().getUserSession().getAuthCookie());

        // Traced cases: mobile "1" and not logged in opens phone binding; mobile "1", logged in
        // and image "1" opens the identify dialog; mobile "1", logged in and image "0" requests
        // directly; mobile "0" and image "1" opens the dialog; both "0" requests with an empty
        // auth code.
        if (mobileMsgFlag || imageMsgFlag) {
            if(mobileMsgFlag && !isLogined){  //是否需要绑定手机号，未登录时提示登录
                SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_BIND_PHONE, null);
            }else if(imageMsgFlag){
				showIdentifyDialog();
            }else {
                requestGiftCard(giftId, "", taohaoStatus);
            }
        } else {
            requestGiftCard(giftId, "", taohaoStatus);
        }
    }

    /**
     * The taohaoStatus parameter shadows the field, and the callbacks read the captured parameter.
     */
    private void requestGiftCard(final String gift_id, String authCode, final String taohaoStatus) {

        final ProgressDialog progressDialog = new ProgressDialog(view.getGiftDetailContext(), R.style.WhiteBGDialogTheme);
        progressDialog.setMessage(view.getGiftDetailContext().getString(R.string.slidebar_get_gift_progress_msg));
        // Touching outside cannot dismiss the progress dialog; only the two callbacks dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The stat is posted with position "11" before the request, and with "10" after a
        // successful one.
        StatPoster.post(view.getGiftDetailContext(), "card_id", gift_id, "position", "11");

        GiftController.getInstance().getCardFromServer(view.getGiftDetailContext(), gift_id, authCode, taohaoStatus, new StringCallback<ApiResult>() {  //获取礼包卡

            @Override
            public void onSuccess(ApiResult result) {
                // The spinner is dismissed before anything else, so it never stays up behind a
                // result or error dialog.
                if( progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                cardResult = result;

                // Status 1 is success and 3001 shows the security toast. Any other status,
                // including a null result, goes to the else branch. There, while the identify
                // dialog is open, the error is shown inside it so the user can retry. Otherwise
                // the server message is shown, or the general failure text for a null result.
                if(cardResult != null && cardResult.getStatus() == 1){
                    if(identifyDialog != null && identifyDialog.isShowing()){
                        identifyDialog.dismiss();
                    }

                    giftKey = cardResult.getCode();

                    // A normal gift marks the cached card as taken through onGiftGetSuccess, which
                    // shows its own result dialog. A taohao gift shows the dialog here with the
                    // current status and then only adjusts the cached count.
                    if(taohaoStatus.equals(GiftAdapter.NormalGiftStatus)){ //非淘号礼包
                        AppContext.giftsChanged = true;
                        onGiftGetSuccess(gift_id);
                    }else{
                        MimeLinGiftGetOkPopDialog giftGetOkPopDialog = new MimeLinGiftGetOkPopDialog(view.getGiftDetailContext(), cardResult.getCode(), giftTitle, giftName, giftContent, giftMethod, gift_id, "1", taohaoStatus, 1, cardClass);

                        giftGetOkPopDialog.show();  //礼包领取成功，显示礼包码

                        updateLocalGiftCount(gift_id);
                    }
                    
                    StatPoster.post(view.getGiftDetailContext(), "card_id", gift_id, "position", "10");
                    StatReporter2.getInstance(view.getGiftDetailContext()).reportGift("0");
                }else if(cardResult != null && cardResult.getStatus() == 3001){//安全提示
                	ToastGame.makeText(view.getGiftDetailContext(), view.getGiftDetailContext().getString(R.string.game_packs_security_warning), Toast.LENGTH_SHORT).show();
                }else{
                    if(identifyDialog != null && identifyDialog.isShowing()){
                        identifyDialog.setErrorMsg(true, true, R.string.mimelin_pop_identify_error);
                    }else{
                        if(cardResult != null){
                            DialogUtils.show(view.getGiftDetailContext(), cardResult.getMsg());
                        }else{
                            DialogUtils.show(view.getGiftDetailContext(), R.string.sliderbar_has_get_fail);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if( progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A transport failure follows the same rule as a bad status: the error goes inside
                // an open identify dialog, otherwise into a generic failure dialog.
                if(identifyDialog != null && identifyDialog.isShowing()){
                    identifyDialog.setErrorMsg(true, true, R.string.mimelin_pop_identify_error);
                }else{
                    DialogUtils.show(view.getGiftDetailContext(), R.string.sliderbar_has_get_fail);
                }
            }
        });
    }

    /**
     * 本地更新数量
     * @param cardId
     */
    private void updateLocalGiftCount(String cardId){
        // Sets the changed flag before the loop, so it stays set even when the early return below
        // is taken.
        AppContext.giftsChanged = true;

        for (GameInfo.CardInfo cardInfo : AppContext.giftCards) {
            if(!cardInfo.getCardId().equals(cardId))
                continue;

            if(cardInfo.getFlag() != null){
                // If the matching card is already flagged "1", the method returns, which also
                // skips markGiftCardUsed.
                if("1".equals(cardInfo.getFlag()))//淘号后，初始化已领取
                    return;
            }

            if (!StringUtils2.isEmpty(cardInfo.getRemainNum())) {  //默认数量减一
                // Example: a remaining count of "5" becomes "4". "0" stays "0", and an empty value
                // is left unchanged. The loop goes on past the first match, so duplicate ids are
                // each decremented.
                int leftNum = Integer.valueOf(cardInfo.getRemainNum());
                if (leftNum > 0) {
                    cardInfo.setRemainNum((--leftNum) + "");
                }
            }
        }
        MessageGiftStore.getInstance(view.getGiftDetailContext()).markGiftCardUsed(cardId);
    }

    private void onGiftGetSuccess(String gift_id) {
        // Each card matching gift_id is flagged as taken, gets the new code, has its count lowered
        // and is marked normal. The red-point check and listener notice then run once per match.
        for (GameInfo.CardInfo cardInfo: AppContext.giftCards) {
            if (cardInfo.getCardId().equals(gift_id)) {
                cardInfo.setFlag("1");  //领取完毕显示已领取
                cardInfo.setCardNumber(giftKey);  //记录cardNumber

                if (!StringUtils2.isEmpty(cardInfo.getRemainNum())) {  //默认数量减一
                    int leftNum = Integer.valueOf(cardInfo.getRemainNum());
                    if (leftNum > 0) {
                        cardInfo.setRemainNum((--leftNum) + "");
                    }
                }

                cardInfo.setIsNormalCard("1");

                // The check runs after this card's flag has been set to "1".
                if(GiftController.isAnyGiftNotGet()){ // 普通礼包领取完毕,重新检查是否存在未领取礼包
                    SlidebarRedPointController.isHasNewGift = true;
                }else{
                    SlidebarRedPointController.isHasNewGift = false;
                }

                SlidebarRedPointController.getInstance().noticeAllListener(1);//刷新小红点
            }
        }

        // Runs even when no cached card matched gift_id.
        MessageGiftStore.getInstance(view.getGiftDetailContext()).markGiftCardUsed(gift_id);

        // Unlike the taohao branch, this dialog is built with the status "0" and the int 0, and it
        // uses the giftKey just stored from the server.
        MimeLinGiftGetOkPopDialog giftGetOkPopDialog = new MimeLinGiftGetOkPopDialog(view.getGiftDetailContext(), giftKey, giftTitle, giftName, giftContent, giftMethod, gift_id, "1", "0", 0, cardClass);

        giftGetOkPopDialog.show();  //礼包领取成功，显示礼包码

        // Moves the screen into the received state, showing the new code with its copy button.
        showNotGetState(); //已经领取的情况
    }

    /**
     * 拷贝礼包码
     */
    public void copyGiftCode() {
        // Passes giftKey as it currently stands, which after a successful request is the server's
        // code rather than the argument value.
        DialogUtils.show(giftKey, view.getGiftDetailContext());
    }

    private void showIdentifyDialog() {
        // A new dialog replaces the stored reference on every call, and identifyResListener routes
        // its state-3 result back into requestGiftCard.
        identifyDialog = new MimeLinIdentifyPopDialog(view.getGiftDetailContext(), identifyResListener);
        identifyDialog.show();
    }
}
