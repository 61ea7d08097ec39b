package com.mimelin.sdk.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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

import com.iqiyi.gamesdk.utils.text.StringUtils;
import com.iqiyi.gamesdk.utils.network.RequestCallback;
import com.iqiyi.gamesdk.utils.network.HttpHelper;
import com.iqiyi.gamesdk.vouchers.bean.VoucherItem;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.ApiUrlConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of vouchers and gift codes, each row expandable into a detail area. The expanded flag lives
 * on the VoucherItem, not the view, so it survives row recycling.
 */
public class VouchersAdapter extends BaseAdapter {

    Context context;
    private Map<String, View> itemCache = new HashMap<String, View>();

    private LayoutInflater inflater;
    List<VoucherItem> allList = new ArrayList<VoucherItem>();

    /**
     * Toggles a row's detail. Holder and position are captured at bind time, and getView sets a
     * fresh listener on each bind so they match the current row.
     */
    class DetailClickListener implements View.OnClickListener {

        VoucherItem item;
        VouchersHolder holder;
        int position;

        public DetailClickListener(VouchersHolder holder, VoucherItem item, int position) {
            super();
            this.holder = holder;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The open/closed decision reads the item's flag, not the view's visibility.
            if (!allList.get(position).isExpanded()) {
                holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_down);
                openDetail(holder, item.getActivityId(), position);

            } else {
                //关闭详情
                closeDetail(holder, item.getActivityId(), position);
                holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_right);
            }
        }

    }

    /**
     * Items without a gift code show a title and content, fetched on first open when the title is
     * empty. Items with a gift code show the game name plus the card number and password.
     */
    private void openDetail(VouchersHolder holder, String activityId, int position) {
        try {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detailIcon.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(allList.get(position).getGiftCode())) {
                holder.smallTitle.setVisibility(View.VISIBLE);

                if (!StringUtils.isEmpty(allList.get(position).getTitle())) {
                    holder.smallTitle.setText(allList.get(position).getTitle());
                    holder.detail.setText(allList.get(position).getContent());
                } else {
                    // The loading text stays until getActivityInfo answers. The answer is also
                    // stored on the item, so a later open skips the request.
                    holder.smallTitle.setText(R.string.slidebar_loading);
                    holder.detail.setText(R.string.slidebar_loading);
                    getActivityInfo(holder, activityId, position);
                }

                allList.get(position).setExpanded(true);
            } else {
                holder.detail.setText("");
                VoucherItem item = allList.get(position);
                String gameName = item.getGameName();
                String cardNumber = item.getCardNumber();
                String password = item.getPassword();

                // && binds tighter than ||, so the styled text is used when either the password or
                // the card number is usable. The literal text "null" counts as missing.
                if (!TextUtils.isEmpty(password) && !password.equalsIgnoreCase("null") || !TextUtils.isEmpty(cardNumber) && !cardNumber.equalsIgnoreCase("null")) {
                    holder.detail.append(setSpannableString(gameName, cardNumber, password));
                } else {
                    holder.detail.setText(gameName);
                }

                holder.smallTitle.setVisibility(View.GONE);
            }
            allList.get(position).setExpanded(true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void closeDetail(VouchersHolder holder, String activityId, int position) {
        holder.smallTitle.setVisibility(View.GONE);
        holder.detail.setVisibility(View.GONE);
        holder.detailIcon.setVisibility(View.GONE);
        allList.get(position).setExpanded(false);
    }

    /**
     * Builds gameName, a newline, the card label, the card number, two spaces, the password label
     * and the password, with the labels red and the values gray. All three arguments must be
     * non-null, since every length is read before the branch. Example: game "ABC", card "1234" and
     * password "xy" give a red card label at 4–7, a gray number at 7–11, a red space plus password
     * label at 12–16 and a gray password at 16–18, for a total length of 18.
     */
    private SpannableString setSpannableString(String gameName, String cardNumber, String password) {

        int gameNameS = gameName.length() + 1;
        int gameNameE = gameNameS + 3;
        int cardNumberS = gameName.length() + 4;
        int cardNumberE = cardNumberS + cardNumber.length();
        int passwordS = cardNumberE + 1;
        int passwordE = passwordS + 4;
        int pwE = passwordE + password.length();

        SpannableString spannableString = null;
        final ForegroundColorSpan gameNameFSC = new ForegroundColorSpan(Color.RED);
        final ForegroundColorSpan gameNameBSC = new ForegroundColorSpan(Color.GRAY);
        final ForegroundColorSpan pwFSC = new ForegroundColorSpan(Color.RED);
        final ForegroundColorSpan pwBSC = new ForegroundColorSpan(Color.GRAY);

        if (!TextUtils.isEmpty(cardNumber) && !cardNumber.equalsIgnoreCase("null")) {
            if (!TextUtils.isEmpty(password) && !password.equalsIgnoreCase("null")) {
                spannableString = new SpannableString(gameName + "\n\u5361\u53f7:" + cardNumber + "  \u5bc6\u7801:" + password);    //SpannableString生成的大字符串
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a span edge is
                // not coloured.
                spannableString.setSpan(gameNameFSC, gameNameS, gameNameE, 33);
                spannableString.setSpan(gameNameBSC, gameNameE, cardNumberE, 33);
                spannableString.setSpan(pwFSC, passwordS, passwordE, 33);
                spannableString.setSpan(pwBSC, passwordE, pwE, 33);
            } else {
                spannableString = new SpannableString(gameName + "\n\u5361\u53f7:" + cardNumber);
                spannableString.setSpan(gameNameFSC, gameNameS, gameNameE, 33);
                spannableString.setSpan(gameNameBSC, gameNameE, cardNumberE, 33);
            }
        } else {
            // For a password only, the label still starts at gameName.length() + 1, and
            // cardNumberS + password.length() is the end of the string.
            spannableString = new SpannableString(gameName + "\n\u5bc6\u7801:" + password);
            spannableString.setSpan(gameNameFSC, gameNameS, gameNameE, 33);
            spannableString.setSpan(gameNameBSC, gameNameE, cardNumberS + password.length(), 33);
        }
        return spannableString;
    }

    public VouchersAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return allList == null ? 0 : allList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {

        VoucherItem item = allList.get(position);
        // f is true for vouchers (voucher id present) and false for gift codes. It decides the
        // detail content and whether an expiry is shown.
        boolean f = false;
        if (TextUtils.isEmpty(item.getVoucherId())) {
            item.getGiftCode();
        } else {
            f = !f;
        }
        VouchersHolder holder;
        if (convertView == null) {
            holder = new VouchersHolder();
            convertView = inflater.inflate(R.layout.slidebar_vouchers_item, null);

            holder.name = (TextView) convertView.findViewById(R.id.vouchers_name);//面值
            holder.expirationTime = (TextView) convertView.findViewById(R.id.vouchers_expiration_time);//过期时间
            holder.canUse = (TextView) convertView.findViewById(R.id.is_can_use);//过期

            holder.smallTitle = (TextView) convertView.findViewById(R.id.small_title);//小标题

            holder.detail = (TextView) convertView.findViewById(R.id.detail);//详情
            holder.detailIcon = (View) convertView.findViewById(R.id.detail_icon);//详情图片
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.more_icon);//更多
            holder.titleBody = (RelativeLayout) convertView.findViewById(R.id.title_body);//标题区域
            convertView.setTag(holder);
        } else {
            holder = (VouchersHolder) convertView.getTag();

            // A recycled view may have shown another item, so its detail area is reset from this
            // item's expanded flag.
            if (allList.get(position).isExpanded()) {
                holder.detailIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_down);
                holder.detail.setVisibility(View.VISIBLE);

                // Vouchers show the stored title and content, with the "nothing" text when empty.
                // Gift codes rebuild the card and password text.
                if (f) {
                    holder.smallTitle.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(item.getTitle())) {
                        holder.smallTitle.setText(R.string.slidebar_nothing);
                    } else {
                        holder.smallTitle.setText(item.getTitle());
                    }

                    if (TextUtils.isEmpty(item.getContent())) {
                        holder.detail.setText(R.string.slidebar_nothing);
                    } else {
                        holder.detail.setText(item.getContent());
                    }

                } else {
                    holder.detail.setText("");
                    String gameName = item.getGameName();
                    String cardNumber = item.getCardNumber();
                    String password = item.getPassword();

                    if (!TextUtils.isEmpty(password) && !password.equalsIgnoreCase("null") || !TextUtils.isEmpty(cardNumber) && !cardNumber.equalsIgnoreCase("null")) {
                        holder.detail.append(setSpannableString(gameName, cardNumber, password));
                    } else {
                        holder.detail.setText(gameName);
                    }
                }

            } else {
                holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_right);
                holder.smallTitle.setVisibility(View.GONE);
                holder.detail.setVisibility(View.GONE);
                holder.detailIcon.setVisibility(View.GONE);
            }
        }

        VoucherItem innerItem = allList.get(position);

        String expirationTime = "";
        String name = "";
        if (f) {
            //红包
            name = innerItem.getAmount() + context.getResources().getString(R.string.slidebar_yuan_vouchers);
            expirationTime = innerItem.getExpireTime();
            // The expire time must have at least 10 characters. The rest is dropped before the
            // expire label is appended.
            expirationTime = expirationTime.substring(0, 10) + context.getResources().getString(R.string.slidebar_vouchersp_expire);
        } else {
            //礼包码
            name = innerItem.getName();
        }

        //面值
        holder.name.setText(name);
        ////过期时间
        holder.expirationTime.setText(expirationTime);
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            // Empty or unparseable text leaves d null, which hides the expired label.
            d = TextUtils.isEmpty(expirationTime) ? null : formatDate.parse(expirationTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long now = System.currentTimeMillis();
        if (d != null) {
            // The item counts as expired once the parsed time is before now.
            if ((d.getTime() - now) < 0) {
                holder.canUse.setVisibility(View.VISIBLE);
                holder.canUse.setText(R.string.slidebar_has_over_time);
            } else {
                holder.canUse.setVisibility(View.GONE);
            }
        } else {
            holder.canUse.setVisibility(View.GONE);
        }

        holder.titleBody.setOnClickListener(new DetailClickListener(holder, innerItem, position));
        holder.moreIcon.setOnClickListener(new DetailClickListener(holder, innerItem, position));
        return convertView;
    }

    /**
     * 获取小标题与详情
     *
     * @param activityId
     */
    public void getActivityInfo(final VouchersHolder holder, String activityId, final int position) {
        HashMap<String, String> param = new HashMap<String, String>();
        String moreActivity = ApiUrlConfig.getInstance().getActivityDetailUrl() + "/" + activityId;
        HttpHelper.request(context, moreActivity, param, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                if (obj == null && StringUtils.isEmpty(obj + "")) {
                    holder.smallTitle.setText(R.string.slidebar_nothing);
                    holder.detail.setText(R.string.slidebar_nothing);
                    allList.get(position).setTitle("");
                    allList.get(position).setContent("");
                    return;
                }

                // A missing or non-integer status stays -1 and is treated as failure.
                int status = -1;
                try {
                    status = obj.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status == 0) {
                    //成功
                    JSONObject data = obj.optJSONObject("data");
                    if (data == null && StringUtils.isEmpty(data + "")) {
                        holder.smallTitle.setText(R.string.slidebar_nothing);
                        holder.detail.setText(R.string.slidebar_nothing);
                        allList.get(position).setTitle("");
                        allList.get(position).setContent("");
                        return;
                    }
                    String title = data.optString("title");
                    String content = data.optString("content");

                    // optString gives "" for a missing key, and the literal text "null" counts as
                    // missing too. The placeholder is stored as the title, so later opens use it
                    // instead of fetching again.
                    if ("null".equals(title) || "".equals(title)) {
                        holder.smallTitle.setText(R.string.slidebar_nothing);
                        allList.get(position).setTitle(holder.smallTitle.getText() + "");
                    } else {
                        holder.smallTitle.setText(title);
                        allList.get(position).setTitle(title);
                    }

                    if ("null".equals(content) || "".equals(content)) {
                        holder.detail.setText(R.string.slidebar_nothing);
                        allList.get(position).setContent(holder.detail.getText() + "");
                    } else {
                        holder.detail.setText(content);
                        allList.get(position).setContent(content);
                    }

                } else {
                    // On failure the title is cleared to "", so the next open requests it again.
                    holder.smallTitle.setText(R.string.slidebar_nothing);
                    holder.detail.setText(R.string.slidebar_nothing);
                    allList.get(position).setTitle("");
                    allList.get(position).setContent("");
                }

            }

            @Override
            public void onFailure(String e) {
                holder.smallTitle.setText(R.string.slidebar_nothing);
                holder.detail.setText(R.string.slidebar_nothing);
                allList.get(position).setTitle("");
                allList.get(position).setContent("");
            }
        });
    }

    /**
     * View references for one voucher row, kept in the row's tag.
     */
    private class VouchersHolder {
        private TextView name;
        private TextView expirationTime;
        private TextView canUse;
        private TextView smallTitle;
        private TextView detail;
        private View detailIcon;
        private ImageView moreIcon;
        private RelativeLayout titleBody;
    }


}
