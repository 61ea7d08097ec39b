/*
 * Binds a list of gift items to rows in a list view, picks each row's button label, state and
 * click handler from the item's received flag, remaining count and tao-hao status, and sends the
 * claim request. A click goes through onGetBtnClick, which stores the chosen gift in static fields
 * (giftID, poz, viewHolder, cardname). It then opens the bind-phone page, shows the identify
 * dialog, or calls sendGetGiftRequest directly. The dialog listener later reads giftID and poz
 * back, so those statics must be set before the dialog is shown. On a successful claim, items in
 * the list are changed in place and notifyDataSetChanged redraws the rows.
 */
package com.mimelin.sdk.activity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.report.ReportManager;
import com.iqiyi.gamesdk.utils.device.MacUtils;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.iqiyi.gamesdk.utils.storage.CardStore;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.welfare.gift.GiftData;
import com.iqiyi.gamesdk.welfare.gift.GiftResponse;
import com.mimelin.account.GameInfoManager;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.account.UserInfoManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.SlidebarGiftDetailFragment;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.activity.widget.MimeLinGiftGetOkPopDialog;
import com.mimelin.sdk.activity.widget.MimeLinIdentifyPopDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.controller.GiftController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.mimelin.sdk.utils.common.ClickGuard;
import com.mimelin.sdk.utils.net.ApiConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VipWelfareGiftAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Sent as the payload of the show/hide loading events posted by showOrHideLoadInside; the
     * voucher adapter posts the same event names with "voucher".
     */
    public final static String INDEX = "gift";
    private List<GiftData.GiftItem> gifts;
    /**
     * giftID, viewHolder and poz are static, so they are shared by every instance; onGetBtnClick
     * writes them and bindLis reads giftID and poz when the identify dialog returns.
     */
    public static String giftID;
    public static GridHolder viewHolder;
    public static int poz;
    private LayoutInflater inflater;
    /**
     * Both flags are recomputed from the clicked item on every click, so they only describe the
     * most recent click.
     */
    public static boolean NeedBindPhone = false;
    public static boolean NeedShowVerifyDialog = false;
    private String gameName;
    /**
     * Last parsed claim response; setCardResult reads its card code, which works because onSuccess
     * assigns it before calling setCardResult.
     */
    private GiftResponse result;

    public static String cardname;
    /**
     * Tao-hao status value for a normal gift; sendGetGiftRequest compares the status it was given
     * against it to choose between the detail-page path and the popup path.
     */
    public static String NormalGiftStatus = "0";

    public VipWelfareGiftAdapter(Activity context, List<GiftData.GiftItem> gifts, String gameName) {
        this.context = context;
        this.gifts = gifts;
        this.gameName = gameName;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return gifts != null ? gifts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return gifts != null ? gifts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return gifts != null ? position : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            GridHolder holder;
            // Recycled rows carry their GridHolder as the view tag; new rows are inflated once and
            // their child views cached in a fresh holder.
            if (convertView != null) {
                holder = (GridHolder) convertView.getTag();
            } else {
                holder = new GridHolder();
                convertView = inflater.inflate(R.layout.sliderbar_mimelin_gift_item, null);
                holder.giftIcon = (ImageView) convertView.findViewById(R.id.gift_icon);
                holder.giftName = (TextView) convertView.findViewById(R.id.gift_title);
                holder.giftContent = (TextView) convertView.findViewById(R.id.gift_content);
                holder.getBtn = (Button) convertView.findViewById(R.id.get_gift_btn);
                convertView.setTag(holder);
            }

            holder.giftIcon.setImageResource(R.drawable.slidebar_vip_werlfare_detail_icon);
            // Users whose VIP type is not "1" get the button hidden, but binding continues, so
            // text and listeners are still set on the hidden button.
            if (!"1".equals(UserInfoManager.getInstance().getGameVipType())) {
                holder.getBtn.setVisibility(View.GONE);
            }
            GiftData.GiftItem item = gifts.get(position);
            if (item == null) {
                return convertView;
            }
            // The position is written on every bind because rows are recycled; onGetBtnClick reads
            // this tag back to find the item.
            holder.getBtn.setTag(position);

            String name = item.getName();
            String remain = item.getRemain();
            String received = item.isReceived();

            if (!TextUtils.isEmpty(name)) {
                holder.giftName.setText(item.getName());
            }

            if (!TextUtils.isEmpty(remain)) {
                holder.giftContent.setText(remain);
                holder.giftContent.setTextColor(context.getResources().getColor(R.color.slide_bar_vip_welfare_gold));
            }

            // A null or empty status becomes "", so the equals calls below compare against a
            // non-null string.
            String mTaoHaoStatus = "";
            if (TextUtils.isEmpty(item.getTaoHaoStatus())) {
                mTaoHaoStatus = "";
            } else {
                mTaoHaoStatus = item.getTaoHaoStatus();
            }

            // For a received item, status "0" shows a disabled "has got" button and "2" shows a
            // disabled tao-hao button. Any other status, including "", shows an enabled tao-hao
            // button with a click handler.
            if (received.equalsIgnoreCase("1")) {

                if (mTaoHaoStatus.equals("0")) {
                    setBtnReceiveUI(holder, true);
                } else if (mTaoHaoStatus.equals("2")) {
                    holder.getBtn.setText(R.string.slidebar_gift_item_taohao);
                    holder.getBtn.setBackgroundResource(R.drawable.has_get_bg);
                    holder.getBtn.setEnabled(false);
                } else {
                    holder.getBtn.setEnabled(true);
                    holder.getBtn.setBackgroundResource(R.drawable.iqiyi_vip_corner_button_enabled);
                    holder.getBtn.setText(R.string.slidebar_gift_item_taohao);
                    showAllHaveGet(false, holder, mTaoHaoStatus);
                }
            } else {  //未领取
                // An empty or non-numeric remain counts as 0.
                int finalRemain = 0;
                if (!StringUtils2.isEmpty(remain)) {
                    try {
                        finalRemain = Integer.valueOf(remain);
                    } catch (NumberFormatException e) {
                        finalRemain = 0;
                    }
                }

                // Example: remain "5" gives a claimable button; remain "0" with status "0" gives
                // the "all taken" label with no listener; remain "0" with status "3" still gives a
                // tao-hao button.
                if (finalRemain > 0) {
                    showAllHaveGet(false, holder, mTaoHaoStatus);
                } else {
                    if (mTaoHaoStatus.equals("0")) {
                        showAllHaveGet(true, holder, mTaoHaoStatus);
                    } else {
                        showAllHaveGet(false, holder, mTaoHaoStatus);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while binding invalidates the whole data set, and the row is returned
            // as far as it was bound.
            notifyDataSetInvalidated();
            e.printStackTrace();
        }

        return convertView;
    }

    public static boolean isAfterBindPhone = false;

    /**
     * YESVOUCHER is the row's tao-hao status, passed in by the click listener and carried through
     * to sendGetGiftRequest.
     */
    public void onGetBtnClick(GridHolder holder, String YESVOUCHER) {
        int position = (Integer) holder.getBtn.getTag();
        if (position < 0 || gifts == null || gifts.size() <= 0) {
            return;
        }

        GiftData.GiftItem item = gifts.get(position);

        if (item != null) {
            giftID = item.getGiftId();
            cardname = item.getName();
            viewHolder = holder;
            poz = position;

            NeedBindPhone = item.getNeedBindPhone().equals("1");
            NeedShowVerifyDialog = item.getNeedVerify().equals("1");
            // Despite its name, hasToken is true when the current user's phone value is non-empty.
            boolean hasToken = StringUtils2.hasValue(AccountManager.getInstance().getCurrentUser().getPhone());

            // If the gift needs a phone and the user has none, the bind-phone page opens. If it
            // needs verification, the identify dialog opens and the captcha is sent later. If it
            // needs only a phone and one is bound, or it needs neither, the request goes out at
            // once with an empty captcha.
            if (NeedBindPhone || NeedShowVerifyDialog) {
                if (NeedBindPhone && !hasToken) {
                    isAfterBindPhone = true;
                    SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_BIND_PHONE, null);
                } else {
                    if (NeedBindPhone && NeedShowVerifyDialog) {
                        showIdentifyPopDialog();

                    }else if (NeedShowVerifyDialog) {
                        showIdentifyPopDialog();

                    } else if (NeedBindPhone) {
                        sendGetGiftRequest(giftID, poz, "", YESVOUCHER);
                    }
                }
            } else {
                sendGetGiftRequest(giftID, poz, "", YESVOUCHER);
            }


        }
    }

    /**
     * Posts the show-loading event, builds a signed GET request for the card, and handles the
     * response in the callbacks. Each callback starts by posting the hide-loading event.
     */
    public void sendGetGiftRequest(final String taohaoID, final int position, final String verifyCode, final String YESVOUCHER) {
        showOrHideLoadInside(true);
        // Seconds since the epoch; the same ts string goes into both maps, so the signed timestamp
        // equals the one sent.
        String ts = "" + System.currentTimeMillis() / 1000;
        String userId = AccountManager.getInstance().getCurrentUser().getUserId();
        String gameId = GameInfoManager.getInstance().getGameId();

        Map<String, String> map2 = new HashMap<>();//加密
        map2.put("card_id", taohaoID);
        map2.put("user_id", userId);
        map2.put("game_id", gameId);
        map2.put("timestamp", ts);
        // The key entry belongs only to the signing map; the request map never carries it, only
        // the sign derived from it.
        map2.put("key", "YOUR_SIGN_KEY");//密码

        Map<String, String> map = new HashMap<>();
        map.put("card_id", taohaoID);
        map.put("game_id", gameId);
        map.put("authcookie", AccountManager.getInstance().getCurrentUser().getAuthCookie());
        map.put("user_id", userId);
        map.put("captcha", verifyCode);//文字验证码
        map.put("s_id", SdkConfig.platformId);//平台id
        map.put("timestamp", ts);
        map.put("sign", ClickGuard.sign(map2));
        map.put("mac_id", MacUtils.getMacId(context));//mac_id
        ApiClient.create(ApiConstants.API_CALLBACK).withService().get("ver2/api_sidebar/getpacks_commonrule", map, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException args) {
                showOrHideLoadInside(false);
                if (mIndentifyDialog != null && mIndentifyDialog.isShowing()) {
                    mIndentifyDialog.setErrorMsg(true, true, R.string.mimelin_pop_identify_error);
                } else {
                    ToastGame.makeText(context, context.getString(R.string.receive_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(JSONObject js) {
                showOrHideLoadInside(false);
                if (null != js) {
                    result = GiftResponse.parse(js);
                    // Code 1 is a successful claim, 3001 shows the security warning toast, and any
                    // other code (or an unparsable response) goes to the same error display as
                    // onApiError.
                    if (null != result && result.getCode() == 1) {

                        // Dismisses the identify dialog if one is showing, whichever path led
                        // here.
                        hideDialog(mIndentifyDialog);
                        // Status "0" marks the item received and opens the gift detail page. Any
                        // other status lowers the count once and shows the success popup with the
                        // returned card code.
                        if (YESVOUCHER.equals(NormalGiftStatus)) {
                            try {
                                setCardResult(position, taohaoID);
                                toSlidebarGiftDetailFragment(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            if (gifts == null || gifts.size() <= 0) {
                                return;
                            }
                            GiftData.GiftItem item = gifts.get(position);
                            if (item != null) {

                                updateTaoHaoGiftCount(item);
                                // Records the claimed card id in local card storage.
                                CardStore.getInstance(context).saveReceivedCard(taohaoID);

                                new MimeLinGiftGetOkPopDialog(context,
                                        result.getCardCode(),
                                        gameName, item.getName(), item.getContent(), item.getMethod(),
                                        taohaoID, "1", YESVOUCHER,"from_vip_welfare").show();


                            }
                        }

                    } else if (null != result && result.getCode() == 3001) {
                        ToastGame.makeText(context, context.getString(R.string.game_packs_security_warning), Toast.LENGTH_SHORT).show();
                    } else {
                        if (mIndentifyDialog != null && mIndentifyDialog.isShowing()) {
                            mIndentifyDialog.setErrorMsg(true, true, R.string.mimelin_pop_identify_error);
                        } else {
                            ToastGame.makeText(context, context.getString(R.string.receive_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the bundle for the gift detail page. hasGet is "1" when the item is received, "0"
     * when it is not received and remain is above zero, and "-2" otherwise. In the "0" case the
     * phone and verify flags are also passed along.
     */
    private void toSlidebarGiftDetailFragment(int position) {
        if (gifts == null || gifts.size() <= 0 || position >= gifts.size()) {
            return;
        }
        GiftData.GiftItem item = gifts.get(position);

        if (item != null) {

            String title = gameName;
            String name = item.getName();
            String method = item.getMethod();
            String content = item.getContent();
            String key = item.getKey();
            String mobileMsg = "";
            String verifyImgMsg = "";
            String hasGet = "0";


            String hasGet12 = "";
            if (item.isReceived().equals("1")) {
                hasGet12 = "1";
            } else {
                String remain = item.getRemain();
                boolean remainBig0 = false;
                if (StringUtils2.isEmpty(remain)) {
                    remainBig0 = false;
                } else {
                    int finalRemain = Integer.valueOf(remain);
                    if (finalRemain > 0) {
                        remainBig0 = true;
                    }
                }
                if (remainBig0) {
                    hasGet12 = "0";
                    mobileMsg = item.getNeedBindPhone();
                    verifyImgMsg = item.getNeedVerify();
                } else {
                    hasGet12 = "-2";
                }
            }

            // A non-empty status other than "0" overrides hasGet to "0". Example: received "1"
            // with status "3" yields "0".
            if (!TextUtils.isEmpty(item.getTaoHaoStatus())) {
                if (!item.getTaoHaoStatus().equals("0")) {
                    hasGet12 = "0";
                }
            }

            // This local giftID hides the static field of the same name within this method.
            String giftID = item.getGiftId();
            hasGet = hasGet12;
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("name", name);
            bundle.putString("method", method);
            bundle.putString("content", content);
            bundle.putString("key", key);
            bundle.putString("hasGet", hasGet);
            bundle.putString("mobileMsg", mobileMsg);
            bundle.putString("verifyImgMsg", verifyImgMsg);
            bundle.putString("giftId", giftID);
            bundle.putString("TAOHAO_STATUS", item.getTaoHaoStatus());
            bundle.putString(SlidebarGiftDetailFragment.FROM_PAGE, "from_vip_welfare");
            SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_GIFT_DETAIL, bundle);
        }

    }


    /**
     * Exceptions from dismiss are printed rather than thrown, so the success handling after this
     * call still runs.
     */
    private void hideDialog(final Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on the first receipt: it sets received to "1" and lowers a positive remain by one,
     * for example "3" to "2", while "0" stays "0". An item already marked received is left
     * untouched, so a repeat claim does not lower the count again.
     */
    private void updateTaoHaoGiftCount(GiftData.GiftItem item) {
        if (!"1".equals(item.isReceived())) {
            item.setReceived("1");
            String remain = item.getRemain();
            if (!StringUtils2.isEmpty(remain)) {
                int finalRemain = Integer.valueOf(remain);
                if (finalRemain > 0) {
                    item.setRemain((--finalRemain) + "");
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the item as claimed: it stores the response's card code as the item key, sets received
     * and got to "1", lowers remain, saves the card locally and refreshes the red-point listeners.
     */
    private void setCardResult(int position, String taohaoID) {
        if (gifts == null || gifts.size() <= 0 || position >= gifts.size()) {
            return;
        }
        GiftData.GiftItem item = gifts.get(position);

        if (item != null) {
            item.setKey(result.getCardCode());
            item.setReceived("1");
            String remain = item.getRemain();
            if (!StringUtils2.isEmpty(remain)) {
                // A non-numeric remain throws NumberFormatException here; the try in onSuccess
                // catches it and skips the detail page.
                int finalRemain = Integer.valueOf(remain);
                if (finalRemain > 0) {
                    item.setRemain((--finalRemain) + "");
                }
            }
            item.setGot("1");
            CardStore.getInstance(context).saveReceivedCard(taohaoID);

            // The VIP new-gift red-point flag is cleared only when
            // GiftController.isAnyGiftNotGet(true) returns false; the listeners are notified
            // either way.
            if (!GiftController.isAnyGiftNotGet(true)) {
                SlidebarRedPointController.isHasVipNewGift = false;
            }

            SlidebarRedPointController.getInstance().noticeAllListener(1);
            notifyDataSetChanged();
        }

    }

    /**
     * Most recently shown identify dialog; the error handlers write their message into it while it
     * is showing, and a successful claim dismisses it.
     */
    MimeLinIdentifyPopDialog mIndentifyDialog = null;

    /**
     * Each call creates a new dialog and replaces the stored reference.
     */
    public void showIdentifyPopDialog() {
        mIndentifyDialog = new MimeLinIdentifyPopDialog(context, bindLis);
        mIndentifyDialog.show();
    }

    /**
     * Result type 3 carries the entered captcha in extname[0] and resends the claim using the
     * static giftID and poz. Because it always passes NormalGiftStatus, a verified claim takes the
     * detail-page path. Other result types are ignored.
     */
    public MimeLinIdentifyPopDialog.MimeLinPopResListener bindLis = new MimeLinIdentifyPopDialog.MimeLinPopResListener() {
        @Override
        public void pop_res_call_back(int popResultType, String... extname) {
            switch (popResultType) {
                case 3:
                    sendGetGiftRequest(giftID, poz, extname[0], NormalGiftStatus);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * With true, it shows the "all taken" label and removes the click listener. With false, it
     * sets the label by status and attaches a click listener for every status. Status "2" and "3"
     * also show "∞" in the content text, and a status matching no branch keeps the label it
     * already had.
     */
    private void showAllHaveGet(boolean showAllHaveGet, GridHolder holder, String mTaoHaoStatus) {
        if (showAllHaveGet) {
            // Game id "3325" uses its own string resource for the "all taken" label.
            if (GameInfoManager.getInstance().getGameId().equalsIgnoreCase("3325")) {
                holder.getBtn.setText(context.getResources().getString(R.string.sliderbar_has_get_all_4_3325));
            } else {
                holder.getBtn.setText(context.getResources().getString(R.string.sliderbar_has_get_all));
            }
            holder.getBtn.setBackgroundResource(R.drawable.has_get_bg);
            holder.getBtn.setOnClickListener(null);
        } else {

            if (mTaoHaoStatus.equals(NormalGiftStatus)) {
                holder.getBtn.setEnabled(true);
                holder.getBtn.setText(context.getResources().getString(R.string.slidebar_gift_item_get));
                holder.getBtn.setBackgroundResource(R.drawable.iqiyi_vip_corner_button_enabled);
            } else if (mTaoHaoStatus.equals("2")) {
                holder.getBtn.setText(context.getResources().getString(R.string.slidebar_gift_item_taohao));
                holder.getBtn.setBackgroundResource(R.drawable.has_get_bg);
                holder.getBtn.setEnabled(false);
                holder.giftContent.setText("∞");
            } else if (mTaoHaoStatus.equals("3")) {
                holder.getBtn.setEnabled(true);
                holder.getBtn.setText(context.getResources().getString(R.string.slidebar_gift_item_taohao));
                holder.getBtn.setBackgroundResource(R.drawable.iqiyi_vip_corner_button_enabled);
                holder.giftContent.setText("∞");
            } else if (mTaoHaoStatus.equals("1")) {
                holder.getBtn.setEnabled(true);
                holder.getBtn.setText(context.getResources().getString(R.string.slidebar_gift_item_taohao));
                holder.getBtn.setBackgroundResource(R.drawable.iqiyi_vip_corner_button_enabled);
            }


            // The listener captures this row's holder and status. Clicks that ClickGuard flags as
            // too fast are dropped, and the rest are reported before onGetBtnClick runs.
            holder.getBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickGuard.isFastClick()) {
                        //@POINT   道具领取点击上报
                        ReportManager.getInstance().reportSideButton(context, "18", "80");

                        onGetBtnClick(holder, mTaoHaoStatus);
                    }
                }
            });
        }
    }

    /**
     * With true the button is disabled with the "has got" label; with false it is enabled with the
     * claim label. Both use white text.
     */
    private void setBtnReceiveUI(GridHolder holder, boolean hasReceive) {
        if (!hasReceive) {
            holder.getBtn.setEnabled(true);
            holder.getBtn.setText(R.string.slidebar_gift_item_get);
            holder.getBtn.setTextColor(context.getResources().getColor(R.color.game_white));
            holder.getBtn.setBackgroundResource(R.drawable.iqiyi_vip_corner_button_enabled);
        } else {
            holder.getBtn.setEnabled(false);
            holder.getBtn.setText(R.string.sliderbar_has_get);
            holder.getBtn.setTextColor(context.getResources().getColor(R.color.game_white));
            holder.getBtn.setBackgroundResource(R.drawable.has_get_bg);
        }
    }

    /**
     * Child views of one row, cached as the row view's tag so recycled rows skip findViewById.
     */
    public class GridHolder {
        ImageView giftIcon;
        TextView giftName;
        TextView giftContent;
        Button getBtn;
    }

    /**
     * Creates a new RxManager on each call and posts the show or hide event, with INDEX as
     * payload, so the hosting page can toggle its loading indicator.
     */
    private void showOrHideLoadInside(boolean show) {
        RxManager eventBus = new RxManager();
        if (show) {
            eventBus.post("rx_evt_show_vip_welfare_load_inside", INDEX);
        } else {
            eventBus.post("rx_evt_hide_vip_welfare_load_inside", INDEX);
        }
    }
}
