package com.mimelin.sdk.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.voucher.Voucher;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.mimelin.sdk.R;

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
 * 代金券
 * List of vouchers and gift codes, each row expandable into a detail area. The expanded flag lives
 * on the Voucher, not the view, so it survives row recycling.
 */
public class VouchersAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private Map<String, View> itemCache = new HashMap<String, View>();
	/**
	 * Starts empty and is never null from construction; getView indexes into it directly by
	 * position.
	 */
	List<Voucher> allList = new ArrayList<Voucher>();

	public VouchersAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return allList == null ? 0 : allList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are identified only by their position; getItem and getItemId carry no data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Voucher voucher = allList.get(position);
		// voucherMode is 1 for vouchers (voucher id present) and 0 for gift codes. It decides the
		// detail content and whether an expiry is shown.
		int voucherMode = 0;

		// 判断是否是代金券
		if (!TextUtils.isEmpty(voucher.getId())) {
			voucherMode = 1;
		} else {
			voucher.getCardId();
		}

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.slidebar_vouchers_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.vouchers_name);//面值
			holder.expirationTime = (TextView) convertView.findViewById(R.id.vouchers_expiration_time);//过期时间
			holder.canUse = (TextView) convertView.findViewById(R.id.is_can_use);//过期
			holder.smallTitle = (TextView) convertView.findViewById(R.id.small_title);//小标题
			holder.detail = (TextView) convertView.findViewById(R.id.detail);//详情
			holder.detailIcon = convertView.findViewById(R.id.detail_icon);//详情图片
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.more_icon);//更多
			holder.titleBody = (RelativeLayout) convertView.findViewById(R.id.title_body);//标题区域
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// Only recycled views restore the expanded state isEnabled() here. A freshly inflated view
			// shows the layout's default visibility.
			// A recycled view may have shown another item, so its detail area is reset from this
			// item's expanded flag.
			if (voucher.isEnabled()) {
				holder.detailIcon.setVisibility(View.VISIBLE);
				holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_down);
				holder.detail.setVisibility(View.VISIBLE);
				// Vouchers show the stored title and content, with the "nothing" text when empty.
				// Gift codes rebuild the card and password text.
				if (voucherMode != 0) { // 代金券
					holder.smallTitle.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(voucher.getExtraInfo())) {
						holder.smallTitle.setText(R.string.slidebar_nothing);
					} else {
						holder.smallTitle.setText(voucher.getExtraInfo());
					}
					if (TextUtils.isEmpty(voucher.getDetail())) {
						holder.detail.setText(R.string.slidebar_nothing);
					} else {
						holder.detail.setText(voucher.getDetail());
					}
				} else { // 点卡
					holder.detail.setText("");

					String cardName = voucher.getCardDesc();
					String cardNum = voucher.getSerial();
					String cardPassword = voucher.getNumber();
					// Card details are shown when the password or the number is non-empty and not
					// the literal "null"; otherwise only the card name is shown.
					if (!TextUtils.isEmpty(cardPassword) && !cardPassword.equalsIgnoreCase("null")
							|| !TextUtils.isEmpty(cardNum) && !cardNum.equalsIgnoreCase("null")) {
						holder.detail.append(setSpannableString(cardName, cardNum, cardPassword));
					} else {
						holder.detail.setText(cardName);
					}

				}
			} else {
				holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_right);
				holder.smallTitle.setVisibility(View.GONE);
				holder.detail.setVisibility(View.GONE);
				holder.detailIcon.setVisibility(View.GONE);
			}
		}

		String name;
		String timeText = "";
		String timeTextValue = "";
		if (voucherMode != 0) {
			//红包
			name = voucher.getFaceValue() + context.getResources().getString(R.string.slidebar_yuan_vouchers);
			timeTextValue = voucher.getExpireAt();
			// The expiry line shows the first ten characters of getExpireAt() followed by the expiry suffix.
			// The expire time must have at least 10 characters. The rest is dropped before the
			// expire label is appended.
			timeText = timeTextValue.substring(0, 10) + context.getResources().getString(R.string.slidebar_vouchersp_expire);
		} else {
			//礼包码
			name = voucher.getCardName();
		}
		//面值
		holder.name.setText(name);
		////过期时间
		holder.expirationTime.setText(timeText);

		// 是否能用
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// Empty or unparseable text leaves date null, which hides the expired label.
			if (!TextUtils.isEmpty(timeTextValue)) {
				date = sdf.parse(timeTextValue);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			// The item counts as expired once the parsed time is before now.
			long timeDate = date.getTime();
			long span = timeDate - System.currentTimeMillis();
			// A negative span means the expiry time has already passed, so the overdue label is
			// shown.
			if (span < 0) {
				holder.canUse.setVisibility(View.VISIBLE);
				holder.canUse.setText(R.string.slidebar_has_over_time);
			} else {
				holder.canUse.setVisibility(View.GONE);
			}
		} else {
			holder.canUse.setVisibility(View.GONE);
		}
		// New listeners are created on every bind so they capture the current holder and position,
		// not those of a recycled row.
		holder.position = position;
		holder.titleBody.setOnClickListener(new DetailClickListener(holder, voucher, position));
		holder.moreIcon.setOnClickListener(new DetailClickListener(holder, voucher, position));
		return convertView;
	}

	/**
	 * Toggles a row's detail. Holder and position are captured at bind time, and getView sets a
	 * fresh listener on each bind so they match the current row.
	 */
	class DetailClickListener implements View.OnClickListener {
		Holder holder;
		Voucher voucher;
		int position;

		public DetailClickListener(Holder holder, Voucher voucher, int position) {
			super();
			this.holder = holder;
			this.voucher = voucher;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The expanded state is read from the list item rather than from the view, so it
			// follows the item even after the row is recycled.
			// The open/closed decision reads the item's flag, not the view's visibility.
			if (allList.get(position).isEnabled()) { // 详情已展开
				//关闭详情
				closeDetail(holder, voucher.getCreateBy(), position);
				holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_right);
			} else {
				holder.moreIcon.setImageResource(R.drawable.slidebar_common_problems_arrows_down);
				openDetail(holder, voucher.getCreateBy(), position);
			}
		}
	}

	/**
	 * 打开详情
	 * Items without a gift code show a title and content, fetched on first open when the title is
	 * empty. Items with a gift code show the game name plus the card number and password.
	 * 
	 * @param holder
	 */
	private void openDetail(Holder holder, String url, int position) {
		try {
			holder.detail.setVisibility(View.VISIBLE);
			holder.detailIcon.setVisibility(View.VISIBLE);
			// An empty getCardId() marks a voucher. Its title and detail are fetched only when the cached
			// getExtraInfo() is judged empty by StringUtils2.isEmpty; otherwise the cached values are shown.
			if (TextUtils.isEmpty(allList.get(position).getCardId())) { // 代金券
				holder.smallTitle.setVisibility(View.VISIBLE);
				if (!StringUtils2.isEmpty(allList.get(position).getExtraInfo())) {
					holder.smallTitle.setText(allList.get(position).getExtraInfo());
					holder.detail.setText(allList.get(position).getDetail());
				} else {
					// The loading text stays until getActivityInfo answers. The answer is also
					// stored on the item, so a later open skips the request.
					holder.smallTitle.setText(R.string.slidebar_loading);
					holder.detail.setText(R.string.slidebar_loading);
					getActivityInfo(holder, url, position);
				}
				allList.get(position).setEnabled(true);
			} else { // 点卡
				holder.detail.setText("");

				Voucher voucher = allList.get(position);
				String cardName = voucher.getCardDesc();
				String cardNum = voucher.getSerial();
				String cardPassword = voucher.getNumber();
				// && binds tighter than ||, so the styled text is used when either the password or
				// the card number is usable. The literal text "null" counts as missing.
				if (!TextUtils.isEmpty(cardPassword) && !cardPassword.equalsIgnoreCase("null")
						|| !TextUtils.isEmpty(cardNum) && !cardNum.equalsIgnoreCase("null")) {
					holder.detail.append(setSpannableString(cardName, cardNum, cardPassword));
				} else {
					holder.detail.setText(cardName);
				}
				holder.smallTitle.setVisibility(View.GONE);
			}
			// Marks the item expanded for both vouchers and point cards, so a later rebind shows
			// the detail again.
			allList.get(position).setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭详情
	 * 
	 * @param holder
	 */
	private void closeDetail(Holder holder, String url, int position) {
		holder.smallTitle.setVisibility(View.GONE);
		holder.detail.setVisibility(View.GONE);
		holder.detailIcon.setVisibility(View.GONE);
		// Only the item flag is changed here; the next bind of any row showing this item uses it.
		allList.get(position).setEnabled(false);
	}

	/**
	 * View references for one voucher row, kept in the row's tag.
	 */
	private class Holder {
		private TextView name, expirationTime, canUse, smallTitle, detail;
		private RelativeLayout titleBody;
		private ImageView moreIcon;
		private View detailIcon;
		private int position;
	}

	/**
	 * Returns the holder if it still shows the given position, else detached views.
	 */
	private Holder viewsFor(Holder holder, int position) {
		if (holder.position == position) {
			return holder;
		}
		Holder detached = new Holder();
		detached.smallTitle = new TextView(context);
		detached.detail = new TextView(context);
		return detached;
	}

	/**
	 * 拼接卡名称、卡号和密码，并为卡号、密码着色
	 * Builds cardName, a newline, the card label, the card number, two spaces, the password label
	 * and the password, with the labels red and the values gray. cardName must be non-null, and
	 * cardPassword too when there is no card number; a null cardNum or cardPassword otherwise
	 * counts as empty. Example: game "ABC", card "1234" and
	 * password "xy" give a red card label at 4–7, a gray number at 7–11, a red space plus password
	 * label at 12–16 and a gray password at 16–18, for a total length of 18.
	 */
	private SpannableString setSpannableString(String cardName, String cardNum, String cardPassword) {
		// 卡号
		int cardNumLabelBegin = cardName.length() + 1;
		// The label "\n卡号:" takes 4 characters after the name. For example, with the name "AB" the
		// label covers 3..6 and the number starts at 6.
		int cardNumBegin = cardName.length() + 4;
		int cardNumEnd = cardNumBegin + (cardNum == null ? 0 : cardNum.length());

		// 密码
		int cardPasswordBegin = cardNumEnd + 1;
		int cardPasswordValueBegin = cardPasswordBegin + 4;
		int cardPasswordEnd = cardPasswordValueBegin + (cardPassword == null ? 0 : cardPassword.length());

		// 卡号
		ForegroundColorSpan cardNumSpan = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan cardNumNumSpan = new ForegroundColorSpan(Color.GRAY);

		// 密码
		ForegroundColorSpan cardPasswordSpan = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan cardPasswordNumSpan = new ForegroundColorSpan(Color.GRAY);

		SpannableString msp = null;
		if (!TextUtils.isEmpty(cardNum) && !cardNum.equalsIgnoreCase("null")) {
			if (!TextUtils.isEmpty(cardPassword) && !cardPassword.equalsIgnoreCase("null")) {
				msp = new SpannableString(cardName + "\n卡号:" + cardNum + "  密码:" + cardPassword);    //SpannableString生成的大字符串
				// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a span edge is
				// not coloured.
				msp.setSpan(cardNumSpan, cardNumLabelBegin, cardNumBegin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(cardNumNumSpan, cardNumBegin, cardNumEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				msp.setSpan(cardPasswordSpan, cardPasswordBegin, cardPasswordValueBegin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(cardPasswordNumSpan, cardPasswordValueBegin, cardPasswordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				msp = new SpannableString(cardName + "\n卡号:" + cardNum);
				msp.setSpan(cardNumSpan, cardNumLabelBegin, cardNumBegin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(cardNumNumSpan, cardNumBegin, cardNumEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			// "\n密码:" is also 4 characters long, so the card-number offsets are reused for the
			// password.
			// For a password only, the label still starts at cardName.length() + 1, and
			// cardNumBegin + cardPassword.length() is the end of the string.
			msp = new SpannableString(cardName + "\n密码:" + cardPassword);
			msp.setSpan(cardPasswordSpan, cardNumLabelBegin, cardNumBegin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(cardPasswordNumSpan, cardNumBegin, cardNumBegin + cardPassword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return msp;
	}

	/**
	 * 获取小标题与详情
	 *
	 * @param url
	 */
	public void getActivityInfo(final Holder holder, String url, final int position) {
		final HashMap<String, String> params = new HashMap<String, String>();

		// The request path is the active-content service with the id taken from the item's getCreateBy().
		final String path = com.mimelin.sdk.utils.config.SdkConfig.BASE_URL + "ver2/g/index.php?service=Transfer.getActiveContent&active_id=" + url;
		HttpUtil.request(context, path, params, new StringCallback<JSONObject>() {

			@Override
			public void onFailure(String errorMsg) {
				Holder views = viewsFor(holder, position);
				views.smallTitle.setText(R.string.slidebar_nothing);
				views.detail.setText(R.string.slidebar_nothing);
				allList.get(position).setExtraInfo("");
				allList.get(position).setDetail("");
			}

			@Override
			public void onSuccess(JSONObject response) {
				Holder views = viewsFor(holder, position);
				// Every failure path writes "" into the item's g and h fields and shows the
				// "nothing" text in both views.
				if (response == null || StringUtils2.isEmpty(response + "")) {
					views.smallTitle.setText(R.string.slidebar_nothing);
					views.detail.setText(R.string.slidebar_nothing);
					allList.get(position).setExtraInfo("");
					allList.get(position).setDetail("");
				} else {
					// A missing or non-integer status stays -1 and is treated as failure.
					int status = -1;
					try {
						// A missing or non-integer status leaves status at -1, so the response is
						// handled like a failure.
						status = response.getInt("status");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (status != 0) {
						// On failure the title is cleared to "", so the next open requests it again.
						views.smallTitle.setText(R.string.slidebar_nothing);
						views.detail.setText(R.string.slidebar_nothing);
						allList.get(position).setExtraInfo("");
						allList.get(position).setDetail("");
					} else {
						//成功
						JSONObject data = response.optJSONObject("data");
						if (data == null || StringUtils2.isEmpty(data + "")) {
							views.smallTitle.setText(R.string.slidebar_nothing);
							views.detail.setText(R.string.slidebar_nothing);
							allList.get(position).setExtraInfo("");
							allList.get(position).setDetail("");
						} else {
							String title = data.optString("title");
							String content = data.optString("content");

							// An empty title or the literal "null" counts as missing. The shown
							// fallback text is cached in its place, so reopening the row does not
							// fetch again.
							// optString gives "" for a missing key, and the literal text "null" counts as
							// missing too. The placeholder is stored as the title, so later opens use it
							// instead of fetching again.
							if ("null".equals(title) || "".equals(title)) {
								views.smallTitle.setText(R.string.slidebar_nothing);
								allList.get(position).setExtraInfo(views.smallTitle.getText() + "");
							} else {
								views.smallTitle.setText(title);
								allList.get(position).setExtraInfo(title);
							}
							if ("null".equals(content) || "".equals(content)) {
								views.detail.setText(R.string.slidebar_nothing);
								allList.get(position).setDetail(views.detail.getText() + "");
							} else {
								views.detail.setText(content);
								allList.get(position).setDetail(content);
							}
						}
					}
				}
			}

		});
	}
}
