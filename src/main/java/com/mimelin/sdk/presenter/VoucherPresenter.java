/*
 * Presents a sidebar's voucher list, a usage-help web page and a user-center header, each driven
 * by whichever view object the presenter was built with. For the voucher list, two asynchronous
 * fetches run side by side: vouchers and card records. Each callback bumps a shared counter, and
 * whichever arrives second merges both lists into the view's list and picks the loading state:
 * content, no data or reload. The inner adapter draws each entry as a row that expands on click,
 * fetching voucher text lazily and caching it on the entry. The user-center part fills account,
 * phone and growth fields from the session and a shared growth cache.
 */
package com.mimelin.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.usercenter.growth.GrowthApi;
import com.iqiyi.gamesdk.usercenter.growth.GrowthInfo;
import com.iqiyi.gamesdk.voucher.Voucher;
import com.iqiyi.gamesdk.voucher.VoucherManager;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.SlidebarVouchersUseMethodDialogFragment;
import com.mimelin.sdk.activity.widget.GameADDialog;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.common.ImageLoader;
import com.mimelin.sdk.utils.common.SliderBarPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherPresenter {

    /**
     * Each constructor sets only one of these three views, so a method must be called on a
     * presenter built with the view it reads; the others stay null.
     */
    private SlidebarUseMethodView useMethodView;
    private UserCenterView userCenterView;
    private SlidebarVoucherView voucherView;

    /**
     * Counts finished voucher and card-record fetches; when it equals 2, both results are in and
     * the final list and loading state are decided.
     */
    private int loadedCount = 0;
    /**
     * Results of fetchVouchers; rows taken from here have a non-empty id and are drawn as
     * vouchers.
     */
    List<Voucher> keyCardVouchers = new ArrayList<Voucher>();
    /**
     * Results of fetchCardRecords; these are drawn as card records and come after the vouchers in
     * the merged list.
     */
    List<Voucher> vouchers = new ArrayList<Voucher>();

    public VoucherPresenter(SlidebarVoucherView voucherView) {
        this.voucherView = voucherView;
    }

    public VoucherPresenter(SlidebarUseMethodView useMethodView) {
        this.useMethodView = useMethodView;
    }

    public VoucherPresenter(UserCenterView userCenterView) {
        this.userCenterView = userCenterView;
    }

    /**
     * The counter is only ever compared with exactly 2, so a new pair of loads needs it set back
     * to 0 first, or no callback ever settles the screen.
     */
    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }


    //从sp读取缓存的卡卷和卡密记录
    public void loadVouchersFromCache() {
        // Fills the list from previously stored JSON without touching the network. It appends to
        // getAllLists without clearing it, and fills local lists rather than the fields, so a
        // later refreshVoucherList does not see these entries.
        SliderBarPrefs prefs = new SliderBarPrefs(voucherView.getSlidebarVoucherContext());
        List<Voucher> keyCardVouchers = new ArrayList<Voucher>();

        List<Voucher> vouchers = new ArrayList<Voucher>();

        // Each cached value is a whole JSON object that Voucher.parseList turns into entries; the
        // voucher list is read under the first key and the card records under the second.
        String cacheKeyCardList = prefs.getString("KeyCardResultString", new String[]{""});
        String cacheVoucherList = prefs.getString("KeyVoucherResultString", new String[]{""});

        JSONObject cacheKeyCard = null;
        JSONObject cacheVoucher = null;
        // Both objects are parsed in one try, so if the first fails, the second is never parsed
        // and stays null; that list then keeps its empty default.
        try {
            cacheKeyCard = new JSONObject(cacheKeyCardList);
            cacheVoucher = new JSONObject(cacheVoucherList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (cacheKeyCard != null) {
            keyCardVouchers = Voucher.parseList(cacheKeyCard);
        }
        if (cacheVoucher != null) {
            vouchers = Voucher.parseList(cacheVoucher);
        }

        // Content is shown if either cached list has at least one entry; reload with the failure
        // message is shown only when both are empty.
        if (keyCardVouchers != null && vouchers != null) {
            if (keyCardVouchers.size() > 0) {
                voucherView.getAllLists().addAll(keyCardVouchers);
            }
            if (vouchers.size() > 0) {
                voucherView.getAllLists().addAll(vouchers);
            }

            if (keyCardVouchers.size() <= 0 && vouchers.size() <= 0) {
                voucherView.getLoadingView().showReload(R.string.slidebar_get_vouchers_fail);
            } else {
                voucherView.getLoadingView().showContent();
            }
        } else {
            voucherView.getLoadingView().showReload(R.string.slidebar_get_vouchers_fail);
        }
    }


    public void refreshVoucherList() {
        // Rebuilds the shared list from scratch, vouchers first, then card records, and then tells
        // the adapter to redraw. Clearing first keeps entries from being added twice when this
        // runs again.
        voucherView.getAllLists().clear();
        if (keyCardVouchers != null) {
            for (int i = 0; i < keyCardVouchers.size(); i++) {
                voucherView.getAllLists().add(keyCardVouchers.get(i));
            }
        }
        if (vouchers != null) {
            for (int i = 0; i < vouchers.size(); i++) {
                voucherView.getAllLists().add(vouchers.get(i));
            }
        }
        voucherView.getVouchersAdapter().notifyDataSetChanged();
    }


    //加载key卡卷
    public void loadKeyCardVouchers() {
        // The spinner goes up only here, so this call should be paired with loadVoucherList, whose
        // callbacks settle the screen.
        voucherView.getLoadingView().showLoading();
        VoucherManager.getInstance().fetchVouchers(voucherView.getSlidebarVoucherContext(),
                new VoucherManager.Callback<List<Voucher>>() {
                    @Override
                    public void onResult(List<Voucher> result) {
                        // The increment comes before any check, so the second callback to arrive,
                        // whichever fetch it belongs to, sees the value 2.
                        loadedCount++;
                        if (result == null) {
                            handleKeyCardResult(true);
                        } else {
                            // A non-null result is stored even when the other fetch is still
                            // running; it is then read by the other callback once the counter
                            // reaches 2.
                            keyCardVouchers = result;
                            // Example: vouchers return 3 entries first (counter 1, stored and
                            // wait); card records then return an empty list (counter 2); 3 > 0, so
                            // content is shown with three rows.
                            if (loadedCount == 2) {
                                if (keyCardVouchers != null && keyCardVouchers.size() > 0 || vouchers != null && vouchers.size() > 0) {
                                    voucherView.getLoadingView().showContent();
                                    refreshVoucherList();
                                } else {
                                    handleKeyCardResult(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // A failure is passed as isOK false, so if the other list also ends up
                        // empty, the reload prompt appears instead of the no-data text.
                        loadedCount++;
                        handleKeyCardResult(false);
                    }
                });
    }

    //加载卡密
    public void loadVoucherList() {
        // Runs alongside loadKeyCardVouchers and follows the same counting rule; the spinner is
        // expected to be already showing from that call.
        VoucherManager.getInstance().fetchCardRecords(voucherView.getSlidebarVoucherContext(),
                new VoucherManager.Callback<List<Voucher>>() {
                    @Override
                    public void onResult(List<Voucher> result) {
                        loadedCount += 1;
                        if (result == null) {
                            handleVoucherResult(true);
                        } else {
                            vouchers = result;
                            if (loadedCount == 2) {
                                if ((keyCardVouchers != null && keyCardVouchers.size() > 0) || (vouchers != null && vouchers.size() > 0)) {
                                    voucherView.getLoadingView().showContent();
                                    refreshVoucherList();
                                } else {
                                    handleVoucherResult(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        loadedCount += 1;
                        handleVoucherResult(false);
                    }
                });
    }


    /**
     * Empties the voucher list after a null, empty or failed voucher fetch. Only when the other
     * fetch has also finished does it choose the screen: show the card records if any exist,
     * otherwise no data for isOK true or reload for isOK false.
     */
    public void handleKeyCardResult(boolean isOK) {
        if (keyCardVouchers != null) {
            keyCardVouchers.clear();
        }
        // With counter 1 nothing is shown yet; the card-record callback will decide once it
        // finishes.
        if (loadedCount == 2) {
            if (vouchers.size() > 0) {
                refreshVoucherList();
                voucherView.getLoadingView().showContent();
            } else {
                if (isOK) {
                    if (voucherView.getLoadingView() != null && voucherView.getSlidebarVoucherContext() != null) {
                        voucherView.getLoadingView().showNoData(voucherView.getSlidebarVoucherContext().getResources().getString(R.string.slidebar_no_vouchers));
                    }
                } else {
                    if (voucherView.getLoadingView() != null && voucherView.getSlidebarVoucherContext() != null) {
                        voucherView.getLoadingView().showReload(R.string.slidebar_get_vouchers_fail);
                    }
                }
            }
        }
    }

    /**
     * Counterpart of handleKeyCardResult for card records: clears vouchers, and once both fetches
     * are done, shows the vouchers or falls back to the no-data or reload state.
     */
    public void handleVoucherResult(boolean isOK) {
        if (vouchers != null) {
            vouchers.clear();
        }
        if (loadedCount == 2) {
            if (keyCardVouchers.size() > 0) {
                refreshVoucherList();
                voucherView.getLoadingView().showContent();
            } else {
                if (isOK) {
                    if (voucherView.getLoadingView() != null && voucherView.getSlidebarVoucherContext() != null) {
                        voucherView.getLoadingView().showNoData(voucherView.getSlidebarVoucherContext().getResources().getString(R.string.slidebar_no_vouchers));
                    }
                } else {
                    if (voucherView.getLoadingView() != null && voucherView.getSlidebarVoucherContext() != null) {
                        voucherView.getLoadingView().showReload(R.string.slidebar_get_vouchers_fail);
                    }
                }
            }
        }
    }

    /**
     * Rows are read straight from the view's list by position, not through getItem. Each entry's
     * enabled flag records whether its row is expanded, so a recycled row can be redrawn in the
     * right state.
     */
    public class VoucherAdapter2 extends BaseAdapter {
        private Map<String, View> viewCache = new HashMap<>();
        private LayoutInflater mInflater;

        public VoucherAdapter2(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return voucherView.getAllLists() == null ? 0 : voucherView.getAllLists().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The row kind is chosen by the entry id: an empty id means a card record (0), any id
            // means a voucher (1).
            int checkFlag = 0;//0,表示卡密，1表示卡卷

            final Voucher voucher = (Voucher) voucherView.getAllLists().get(position);
            if (TextUtils.isEmpty(voucher.getId())) {
                voucher.getCardId();
                checkFlag = 0;
            } else {
                checkFlag = 1;
            }

            final ViewHolder holder;
            // A fresh row keeps the layout's own visibility. Only a recycled row is reset here to
            // the current entry's expanded or collapsed state, since it may still show another
            // entry's state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.slidebar_vouchers_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.vouchers_name);
                holder.expirationText = (TextView) convertView.findViewById(R.id.vouchers_expiration_time);
                holder.canUseText = (TextView) convertView.findViewById(R.id.is_can_use);
                holder.smallTitleText = (TextView) convertView.findViewById(R.id.small_title);
                holder.detailText = (TextView) convertView.findViewById(R.id.detail);
                holder.detailIcon = convertView.findViewById(R.id.detail_icon);
                holder.moreIcon = (ImageView) convertView.findViewById(R.id.more_icon);
                holder.titleBody = (RelativeLayout) convertView.findViewById(R.id.title_body);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // An enabled entry was expanded by a click earlier, so its detail text, icon and
                // down arrow are shown again.
                if (voucher.isEnabled()) {
                    holder.detailIcon.setVisibility(View.VISIBLE);
                    holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_down);
                    holder.detailText.setVisibility(View.VISIBLE);
                    // Vouchers show the cached title and expiry text, or the "nothing" string when
                    // empty. Card records rebuild the description with serial and number.
                    if (checkFlag != 0) {
                        holder.smallTitleText.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(voucher.getExtraInfo())) {
                            holder.smallTitleText.setText(R.string.slidebar_nothing);
                        } else {
                            holder.smallTitleText.setText(voucher.getExtraInfo());
                        }

                        if (TextUtils.isEmpty(voucher.getExpireAt())) {
                            holder.detailText.setText(R.string.slidebar_nothing);
                        } else {
                            holder.detailText.setText(voucher.getExpireAt());
                        }
                    } else {
                        holder.detailText.setText("");
                        String detailDesc = voucher.getCardDesc();
                        String detailSerial = voucher.getSerial();
                        String detailNumber = voucher.getNumber();
                        // The literal text "null" counts as missing. The styled detail is built
                        // only when a serial or a number is present, which is what buildDetailSpan
                        // needs.
                        if (((!TextUtils.isEmpty(detailNumber)) && !detailNumber.equalsIgnoreCase("null")) || ((!TextUtils.isEmpty(detailSerial) && !detailSerial.equalsIgnoreCase("null")))) {
                            holder.detailText.append(buildDetailSpan(detailDesc, detailSerial, detailNumber));
                        } else {
                            holder.detailText.setText(detailDesc);
                        }
                    }

                } else {
                    // A collapsed entry hides the sub-title, detail and icon and shows the
                    // right-pointing arrow.
                    holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_right);
                    holder.smallTitleText.setVisibility(View.GONE);
                    holder.detailText.setVisibility(View.GONE);
                    holder.detailIcon.setVisibility(View.GONE);
                }
            }

            String title = "";
            String deadline = "";
            String cardName = "";
            String expireTime = "";
            //卡卷，数据填充
            if (checkFlag != 0) {
                // The title is the face value followed by a localized suffix. For vouchers, detail
                // holds a "yyyy-MM-dd HH:mm:ss" time stamp, and its first 10 characters, the date
                // part, become the deadline text.
                title = voucher.getFaceValue() + voucherView.getSlidebarVoucherContext().getResources().getString(R.string.slidebar_yuan_vouchers);
                expireTime = voucher.getDetail();

                deadline = expireTime.substring(0, 10) + voucherView.getSlidebarVoucherContext().getResources().getString(R.string.slidebar_vouchersp_expire);
            } else { //卡密，数据填充
                cardName = voucher.getCardName();
            }

            holder.nameText.setText(checkFlag != 0 ? title : cardName);
            holder.expirationText.setText(deadline);

            // Only vouchers set expireTime, so card-record rows skip parsing and keep the expired
            // label hidden.
            SimpleDateFormat ds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                if (!TextUtils.isEmpty(expireTime)) {
                    date = ds.parse(expireTime);
                } else {
                    date = null;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                // A negative difference means the expiry time has already passed, so the expired
                // label is shown; a parse failure leaves date null and the label hidden.
                long isusing = date.getTime() - System.currentTimeMillis();
                if (isusing < 0) {
                    holder.canUseText.setVisibility(View.VISIBLE);
                    holder.canUseText.setText(R.string.slidebar_has_over_time);
                } else {
                    holder.canUseText.setVisibility(View.GONE);
                }
            } else {
                holder.canUseText.setVisibility(View.GONE);
            }

            // The holder records which position it now shows; viewsFor compares this with the
            // position a pending request was made for.
            holder.position = position;
            // A new listener is made on each bind, so a click always acts on the entry and
            // position this row currently shows.
            ItemClickListener itemClickListener = new ItemClickListener(holder, voucher, position);
            holder.titleBody.setOnClickListener(itemClickListener);
            holder.moreIcon.setOnClickListener(itemClickListener);
            return convertView;
        }


        public void bindExpandedItem(final ViewHolder holder, final String activeId, final int position) {
            try {
                // Expands a row and marks its entry enabled, so later redraws keep it open. Any
                // exception is caught and printed, so a bad position leaves the row unchanged
                // rather than crashing the list.
                holder.detailText.setVisibility(View.VISIBLE);
                holder.detailIcon.setVisibility(View.VISIBLE);
                // Unlike getView, the kind here is chosen by an empty card id, which is treated as
                // a voucher.
                if (TextUtils.isEmpty(voucherView.getAllLists().get(position).getCardId())) { //卡卷数据填充
                    holder.smallTitleText.setVisibility(View.VISIBLE);
                    // A non-empty cached title means the text was fetched before, so it is shown
                    // without another request.
                    if (!StringUtils2.isEmpty(voucherView.getAllLists().get(position).getExtraInfo())) {
                        holder.smallTitleText.setText(voucherView.getAllLists().get(position).getExtraInfo());
                        holder.detailText.setText(voucherView.getAllLists().get(position).getExpireAt());
                    } else {
                        holder.smallTitleText.setText(R.string.slidebar_loading);
                        holder.detailText.setText(R.string.slidebar_loading);
                        // Placeholder text stays until the request answers; activeId is the
                        // entry's createBy value, passed in by the click listener.
                        fetchActiveContent(holder, activeId, position);
                    }

                    voucherView.getAllLists().get(position).setEnabled(true);
                } else { //卡密数据填充
                    // Card records need no request; the text is built from the entry's own fields,
                    // and the sub-title is hidden.
                    holder.detailText.setText("");
                    Voucher gameVoucher = voucherView.getAllLists().get(position);
                    String desc = gameVoucher.getCardDesc();
                    String serial = gameVoucher.getSerial();
                    String number = gameVoucher.getNumber();
                    if (((!TextUtils.isEmpty(number)) && !number.equalsIgnoreCase("null")) || ((!TextUtils.isEmpty(serial) && !serial.equalsIgnoreCase("null")))) {
                        holder.detailText.append(this.buildDetailSpan(desc, serial, number));
                    } else {
                        holder.detailText.setText(desc);
                    }
                    holder.smallTitleText.setVisibility(View.GONE);
                }
                voucherView.getAllLists().get(position).setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void collapseItem(final ViewHolder holder, final String activeId, final int position) {
            // Collapsing only hides views and clears the flag; cached text stays on the entry, so
            // expanding again needs no request.
            holder.smallTitleText.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);
            holder.detailIcon.setVisibility(View.GONE);
            voucherView.getAllLists().get(position).setEnabled(false);

        }

        public void fetchActiveContent(final ViewHolder boundHolder, String ticketId, final int position) {
            HashMap<String, String> params = new HashMap<>();
            // The active id goes into the query string; the params map is left empty.
            String url = SdkConfig.BASE_URL + "ver2/g/index.php?service=Transfer.getActiveContent&active_id=" + ticketId;
            HttpUtil.request(voucherView.getSlidebarVoucherContext(), url, params, new StringCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The row may have been recycled for another entry before the answer arrives.
                    // viewsFor then returns throw-away views, so only the entry's cached fields
                    // are updated, not the wrong row.
                    ViewHolder holder = viewsFor(boundHolder, position);
                    int status = -1;
                    // Empty answers store "" as the title, and bindExpandedItem treats an empty
                    // title as not fetched, so the next expansion asks again.
                    if (jsonObject == null || StringUtils2.isEmpty("" + jsonObject)) {
                        holder.smallTitleText.setText(R.string.slidebar_nothing);
                        holder.detailText.setText(R.string.slidebar_nothing);
                        voucherView.getAllLists().get(position).setExtraInfo("");
                        voucherView.getAllLists().get(position).setDetail("");
                    } else {
                        try {
                            status = jsonObject.getInt("status");
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        // status keeps -1 when the key is missing or not a number, so only an
                        // explicit 0 reads the data; anything else falls into the "nothing"
                        // branch.
                        if (status == 0) {
                            JSONObject ticketJson = jsonObject.optJSONObject("data");
                            if (ticketJson == null || StringUtils2.isEmpty("" + ticketJson)) {
                                holder.smallTitleText.setText(R.string.slidebar_nothing);
                                holder.detailText.setText(R.string.slidebar_nothing);
                                voucherView.getAllLists().get(position).setExtraInfo("");
                                voucherView.getAllLists().get(position).setDetail("");
                            } else {
                                String title = ticketJson.optString("title");
                                String desc = ticketJson.optString("content");
                                // Both the empty string and the text "null" count as no title.
                                if (!("null".equals(title)) && !"".equals(title)) {
                                    holder.smallTitleText.setText(title);
                                    voucherView.getAllLists().get(position).setExtraInfo(title);
                                } else {
                                    holder.smallTitleText.setText(R.string.slidebar_nothing);
                                    // Here the "nothing" placeholder text itself is cached as the
                                    // title. It is non-empty, so later expansions show it without
                                    // asking again.
                                    voucherView.getAllLists().get(position).setExtraInfo("" + holder.smallTitleText.getText());
                                }
                                if (!("null".equals(desc)) && !"".equals(desc)) {
                                    holder.detailText.setText(desc);
                                    voucherView.getAllLists().get(position).setDetail(desc);
                                } else {
                                    holder.detailText.setText(R.string.slidebar_nothing);
                                    voucherView.getAllLists().get(position).setDetail("" + holder.detailText.getText());
                                }
                            }
                        } else {
                            holder.smallTitleText.setText(R.string.slidebar_nothing);
                            holder.detailText.setText(R.string.slidebar_nothing);
                            voucherView.getAllLists().get(position).setExtraInfo("");
                            voucherView.getAllLists().get(position).setDetail("");
                        }
                    }
                }

                @Override
                public void onFailure(String s) {
                    // A failed request clears the cached text, so the next expansion will try the
                    // request again.
                    ViewHolder holder = viewsFor(boundHolder, position);
                    holder.smallTitleText.setText(R.string.slidebar_nothing);
                    holder.detailText.setText(R.string.slidebar_nothing);
                    voucherView.getAllLists().get(position).setExtraInfo("");
                    voucherView.getAllLists().get(position).setDetail("");
                }
            });
        }

        //拼装卡密的详细信息
        public SpannableString buildDetailSpan(String desc, String serial, String number) {
            // Builds the description, then a new line with a red label and a gray value for the
            // serial, the number, or both. Callers ensure at least one of serial or number is
            // present; if there is no serial, the number is used unchecked.
            SpannableString detailStr = null;
            //每行标签与数值的起止位置
            int start1 = desc.length() + 1;
            // The label plus its colon is 3 characters after the newline. Example: desc "Gift"
            // gives the label at 5 to 8 and a 3-character serial at 8 to 11; the second label
            // starts at 12, after the first of two spaces, and ends at 16, where the number
            // begins.
            int end1 = desc.length() + 4;
            int end2 = end1 + (serial == null ? 0 : serial.length());
            int start3 = end2 + 1;
            int end3 = start3 + 4;
            int end4 = end3 + (number == null ? 0 : number.length());

            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(0xFFFF0000);
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.GRAY);
            ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(0xFFFF0000);
            ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(Color.GRAY);

            // A missing serial shows only the password line; its gray span runs from end1 for the
            // length of the number.
            if (TextUtils.isEmpty(serial) || serial.equalsIgnoreCase("null")) {
                detailStr = new SpannableString(desc + "\n密码:" + number);
                detailStr.setSpan(foregroundColorSpan1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailStr.setSpan(foregroundColorSpan2, end1, number.length() + end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (TextUtils.isEmpty(number) || number.equalsIgnoreCase("null")) {
                    detailStr = new SpannableString(desc + "\n卡号:" + serial);
                    detailStr.setSpan(foregroundColorSpan1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    detailStr.setSpan(foregroundColorSpan2, end1, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Both values present: the spans use start3, end3 and end4 for the second
                    // label and its value on the same line.
                    detailStr = new SpannableString(desc + "\n卡号:" + serial + "  密码:" + number);
                    detailStr.setSpan(foregroundColorSpan1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    detailStr.setSpan(foregroundColorSpan2, end1, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    detailStr.setSpan(foregroundColorSpan3, start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    detailStr.setSpan(foregroundColorSpan4, end3, end4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return detailStr;
        }

        /**
         * Keeps the holder, entry and position from the bind that made it, so the click acts on
         * the same row and list entry.
         */
        class ItemClickListener implements View.OnClickListener {

            ViewHolder holder;
            Voucher voucher;
            int position;

            public ItemClickListener(ViewHolder holder, Voucher voucher, int position) {
                this.holder = holder;
                this.voucher = voucher;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The use-method link is shown for entries without a card id and hidden for card
                // records.
                if (TextUtils.isEmpty(voucher.getCardId())) {
                    voucherView.getGoUseMethodText().setVisibility(View.VISIBLE);
                } else {
                    voucherView.getGoUseMethodText().setVisibility(View.GONE);
                }
                // The entry's enabled flag is read from the shared list, not the holder, so the
                // toggle follows the entry rather than a recycled view.
                if (!voucherView.getAllLists().get(position).isEnabled()) {
                    holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_down);
                    bindExpandedItem(holder, voucher.getCreateBy(), position);
                } else {
                    collapseItem(holder, voucher.getCreateBy(), position);
                    holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_right);
                }
            }
        }

        public class ViewHolder {
            private TextView nameText;
            private TextView expirationText;
            private TextView canUseText;
            private TextView smallTitleText;
            private TextView detailText;
            private View detailIcon;
            private ImageView moreIcon;
            private RelativeLayout titleBody;
            /**
             * Set on each bind, and checked by viewsFor to see whether the row still shows the
             * position a request was made for.
             */
            private int position;
        }

        /**
         * Returns the holder if it still shows the given position, else detached views.
         */
        private ViewHolder viewsFor(ViewHolder holder, int position) {
            // Only the two text views written by fetchActiveContent are created on the detached
            // holder; the other fields stay null.
            if (holder.position == position) {
                return holder;
            }
            ViewHolder detached = new ViewHolder();
            detached.smallTitleText = new TextView(voucherView.getSlidebarVoucherContext());
            detached.detailText = new TextView(voucherView.getSlidebarVoucherContext());
            return detached;
        }

    }

    public void showUseMethodDialog() {
        // The bundle asks the dialog fragment to show a title bar with a fixed title, then hands
        // it to the page controller using the voucher view's context.
        Bundle args = new Bundle();
        args.putBoolean("isShowTile", true);
        SlidebarVouchersUseMethodDialogFragment useMethodFragment = new SlidebarVouchersUseMethodDialogFragment();

        args.putString("title", "卡券使用方法");
        MimeLinPagerSkipController.startSubFragment(voucherView.getSlidebarVoucherContext(), useMethodFragment, args);
    }

    public void loadNewPlayerUrl() {
        // Asks the server for a page address and, on status 0, loads data.url into the use-method
        // web view. Failures and other statuses leave the web view as it was.
        String urls = SdkConfig.BASE_URL + "ver2/g/index.php?service=Transfer.getNewPlayersByVoucher";
        HttpUtil.request(useMethodView.getSlidebarUseMethodContext(), urls, null, new StringCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = -1;
                if (jsonObject != null) {
                    try {
                        status = jsonObject.getInt("status");
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    // A missing data object throws inside the try, so loadUrl is skipped.
                    if (status == 0) {
                        JSONObject data = null;
                        String aUrl = "";
                        try {
                            data = jsonObject.getJSONObject("data");
                            aUrl = data.optString("url");
                            useMethodView.getWebView().loadUrl(aUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFailure(String s) {
            }
        });
    }

    public void refreshUserInfo() {
        // Everything is inside one try, so a missing session or view stops the refresh at that
        // point and prints the error, leaving later fields unchanged.
        try {
            UserInfo userInfo = AccountManager.getInstance().getUserSession();
            String icon = userInfo.getIcon();
            // The icon string goes into the view's tag before loadTaggedImage, which is given only
            // the view and the default drawable.
            userCenterView.getUserIcon().setTag(icon);
            if (!TextUtils.isEmpty(icon)) {
                ImageLoader.getInstance(userCenterView.getUserCenterContext())
                        .loadTaggedImage(userCenterView.getUserIcon(),R.drawable.iqiyi_game_default_user_icon);
            }

            String accountName = userInfo.getUid();
            userCenterView.getAccountText().setText(accountName);

            // Without a phone, the email is shown, else the user name. The bind-phone button
            // appears, and the text width is capped so it fits beside it.
            String mobileStr = userInfo.getPhone();
            // 未绑定手机
            if (StringUtils2.isEmpty(mobileStr)) {
                String phone = userInfo.getEmail();
                if (StringUtils2.isEmpty(phone)) {
                    userCenterView.getPhoneText().setText(userInfo.getUserName());
                } else {
                    userCenterView.getPhoneText().setText(phone);
                }

                userCenterView.getBindPhoneBtn().setVisibility(View.VISIBLE);
                userCenterView.getPhoneText().setMaxWidth(userCenterView.getUserCenterContext().getResources().getDimensionPixelSize(R.dimen.dimen_110_dip));
            } else {// 绑定手机
                userCenterView.getBindPhoneBtn().setVisibility(View.GONE);
                try {
                    if (StringUtils2.isPhoneNumber(mobileStr)) {
                        // A value that passes isPhoneNumber has its characters 3 to 6 masked:
                        // "12345678901" becomes "123****8901".
                        mobileStr = mobileStr.substring(0, 3) + "****" + mobileStr.substring(7, mobileStr.length());
                        userCenterView.getPhoneText().setText(mobileStr);
                    } else {
                        userCenterView.getPhoneText().setText(mobileStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cached growth data is shown when the network is up; it is fetched again only when
            // the ad-dialog flag is set, and the flag is cleared so this happens once.
            if (AppContext.growthInfo != null && CommonUtils2.isNetworkAvailable(userCenterView.getUserCenterContext())) {
                userCenterView.getUserLevelText().setText(AppContext.growthInfo.getLevel()+"");
                userCenterView.getMoneyText().setText(AppContext.growthInfo.getGoldCoin()+"");
                if (GameADDialog.isFromADDialog) {
                    loadUserLevel();
                    GameADDialog.isFromADDialog = false;
                }
            } else {
                // With no cached data or no network, placeholders are shown, and a fetch starts
                // only if the network is available.
                userCenterView.getUserLevelText().setText("--");
                userCenterView.getMoneyText().setText("0");
                if (CommonUtils2.isNetworkAvailable(userCenterView.getUserCenterContext())) {
                    loadUserLevel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUserLevel() {
        // Fetches level and coins for the session's uid. A result replaces the shared AppContext
        // cache that refreshUserInfo reads, then updates the two text views.
        GrowthApi.fetchUserInfo(userCenterView.getUserCenterContext(),
                AccountManager.getInstance().getUserSession().getUid(),
                new ResultCallback<GrowthInfo>() {
                    @Override
                    public void onResult(GrowthInfo growthInfo) {
                        // A null result or an API error leaves the cache and the placeholders
                        // unchanged.
                        if (growthInfo != null) {
                            AppContext.growthInfo = growthInfo;
                            userCenterView.getUserLevelText().setText(AppContext.growthInfo.getLevel()+"");
                            userCenterView.getMoneyText().setText(AppContext.growthInfo.getGoldCoin()+"");
                        }
                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException s) {

                    }
                });
    }
}
