/*
 * Binds a pay-channel row that expands into a prepaid-card form: channel icon, name and selector,
 * plus a detail area with a card picker row, card-number and password fields, and a warning line.
 * setHintType stores the channel type and writes per-type length hints into both fields.
 * isCardNumValid and isCardPwdValid later read that same stored type to check the entered lengths,
 * so setHintType must run before either validator. The focus listeners on both fields hide the
 * warning and hold the hint aside while the field is being edited. The IME Next action on the
 * number field moves focus to the password field.
 */
package com.mimelin.sdk.activity.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class PaymentCardPaychannelViewHolder extends BaseRecycleViewHolder {
    public ImageView ivPaychannelIcon;
    public TextView tvPaychannelName;
    public CheckBox cbPaychannelSelector;

    public LinearLayout llCardDetail;
    private LinearLayout llWarning;
    private TextView tvWarningPrompt;
    private TextView tvCardTypeTitle;

    public RelativeLayout rlChooseCard;
    public TextView tvCardName;
    public ImageView ivMoreCard;

    public EditText etCardNum;
    public EditText etCardPwd;

    public ImageView ivCardInstruction;

    /**
     * Channel type from the last setHintType call; it is null until then, and both validators call
     * equals on it directly.
     */
    private String mChannelType;

    public PaymentCardPaychannelViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.vh_payment_paychannel_card, viewType);
        ivPaychannelIcon = (ImageView) mHolderView.findViewById(R.id.iv_paychannel_icon);
        tvPaychannelName = (TextView) mHolderView.findViewById(R.id.tv_paychannel_name);
        cbPaychannelSelector = (CheckBox) mHolderView.findViewById(R.id.cb_paychannel_selector);

        llCardDetail = (LinearLayout) mHolderView.findViewById(R.id.ll_card_detail);
        llWarning = (LinearLayout) mHolderView.findViewById(R.id.ll_warning);
        tvWarningPrompt = (TextView) mHolderView.findViewById(R.id.tv_warning_prompt);
        tvCardTypeTitle = (TextView) mHolderView.findViewById(R.id.tv_cardtype_title);

        rlChooseCard = (RelativeLayout) mHolderView.findViewById(R.id.rl_choose_card);
        tvCardName = (TextView) mHolderView.findViewById(R.id.tv_card_name);
        ivMoreCard = (ImageView) mHolderView.findViewById(R.id.iv_more_card);

        etCardNum = (EditText) mHolderView.findViewById(R.id.et_card_num);
        etCardPwd = (EditText) mHolderView.findViewById(R.id.et_card_password);

        ivCardInstruction = (ImageView) mHolderView.findViewById(R.id.iv_card_instruction);

        // On focus gain the warning is hidden and the hint is moved out of the field; on focus
        // loss the hint is put back.
        etCardNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideWarning();
                    // The hint is saved in the view tag and then cleared, so it does not show
                    // while typing. The tag is only written when the hint is non-empty, so if
                    // focus returns while the hint is still blank, the earlier saved text is kept.
                    if (!etCardNum.getHint().toString().isEmpty()) {
                        etCardNum.setTag(etCardNum.getHint().toString());
                        etCardNum.setHint("");
                    }
                    // setText resets the cursor, so the selection range read here is restored
                    // right after the text is set again.
                    int position = etCardNum.getSelectionStart();
                    int end = etCardNum.getSelectionEnd();
                    etCardNum.setText(etCardNum.getText());
                    etCardNum.setSelection(position, end);
                } else {
                    // With no saved tag the current hint is left as it is.
                    if (etCardNum.getTag() != null) {
                        etCardNum.setHint(etCardNum.getTag().toString());
                    }
                }
            }
        });
        // Next hands focus from the number field to the password field. true is returned for every
        // action id, so the editor treats all of them as handled, even those ignored here.
        etCardNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etCardNum.clearFocus();
                    etCardPwd.requestFocus();
                }
                return true;
            }
        });

        // Same hint swap and selection restore as on the number field, applied to the password
        // field.
        etCardPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideWarning();
                    if (!etCardPwd.getHint().toString().isEmpty()) {
                        etCardPwd.setTag(etCardPwd.getHint().toString());
                        etCardPwd.setHint("");
                    }
                    int position = etCardPwd.getSelectionStart();
                    int end = etCardPwd.getSelectionEnd();
                    etCardPwd.setText(etCardPwd.getText());
                    etCardPwd.setSelection(position, end);
                } else {
                    if (etCardPwd.getTag() != null) {
                        etCardPwd.setHint(etCardPwd.getTag().toString());
                    }
                }
            }
        });
    }


    /**
     * 显示警告提示信息
     *
     * @param warning 提示文字
     */
    public void showWarning(String warning) {
        llWarning.setVisibility(View.VISIBLE);
        tvWarningPrompt.setText(warning);
        // The title becomes INVISIBLE rather than GONE, so its space stays reserved while the
        // warning shows in its place.
        tvCardTypeTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏警告提示信息
     */
    public void hideWarning() {
        // Reverse of showWarning; the prompt text is left in tvWarningPrompt and only its
        // container is hidden.
        llWarning.setVisibility(View.INVISIBLE);
        tvCardTypeTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 根据通道类型设置卡号，密码的hint
     *
     * @param channelType 渠道类型
     */
    public void setHintType(String channelType) {
        mChannelType = channelType;
        // The numbers passed into the hint format strings are the lengths the validators enforce
        // for the same type, so change both together. For example, LTCZKHT shows 15 and 19 and
        // accepts exactly 15 and 19 characters.
        if (channelType.equals("SDOCARD")) {
            etCardNum.setHint(String.format(mContext.getString(R.string.iqiyigame_payment_paycard_et_hint_cardnum), "16"));
            etCardPwd.setHint(String.format(mContext.getString(R.string.iqiyigame_payment_paycard_et_hint_cardpwd), "8"));
        } else if (channelType.equals("JKCARDWAP")) {
            etCardNum.setHint(String.format(mContext.getString(R.string.iqiyigame_payment_paycard_et_hint_cardnum), "16"));
            etCardPwd.setHint(String.format(mContext.getString(R.string.iqiyigame_payment_paycard_et_hint_cardpwd), "16"));
        } else if (channelType.equals("LTCZKHT")) {
            etCardNum.setHint(String.format(mContext.getString(R.string.iqiyigame_payment_paycard_et_hint_cardnum), "15"));
            etCardPwd.setHint(String.format(mContext.getString(R.string.iqiyigame_payment_paycard_et_hint_cardpwd), "19"));
        } else if (channelType.equals("YDCZKHT")) {
            etCardNum.setHint(String.format(mContext.getString(R.string.iqiyigame_payment_paycard_et_hint_cardnum), "10-17"));
            etCardPwd.setHint(String.format(mContext.getString(R.string.iqiyigame_payment_paycard_et_hint_cardpwd), "8-21"));
        } else {
            // Any other type gets the default hints, and the validators then only require
            // non-empty input.
            etCardNum.setHint(mContext.getString(R.string.iqiyigame_payment_paycard_et_hint_default_cardnum));
            etCardPwd.setHint(mContext.getString(R.string.iqiyigame_payment_paycard_et_hint_default_cardpwd));
        }
    }


    /**
     * 验证所输入的卡号是否合法
     *
     * @return true 合法
     */
    public boolean isCardNumValid() {
        // Only the length of the raw text is checked; its characters are not inspected.
        String cardNum = etCardNum.getEditableText().toString();
        if (TextUtils.isEmpty(cardNum))
            return false;
        // SDOCARD and JKCARDWAP share the 16-character card-number rule.
        if (mChannelType.equals("SDOCARD") ||
                mChannelType.equals("JKCARDWAP")) {
            if (cardNum.length() != 16) {
                return false;
            }
        } else if (mChannelType.equals("LTCZKHT")) {
            if (cardNum.length() != 15) {
                return false;
            }
        } else if (mChannelType.equals("YDCZKHT")) {
            // Bounds are inclusive: a 12-character number passes, and both 9 and 18 fail.
            if (cardNum.length() < 10 || cardNum.length() > 17)
                return false;
        }
        // Types not matched above fall through here, so any non-empty number is accepted.
        return true;
    }


    /**
     * 验证所输入的卡密是否合法
     *
     * @return true 合法
     */
    public boolean isCardPwdValid() {
        String cardPwd = etCardPwd.getEditableText().toString();
        if (TextUtils.isEmpty(cardPwd))
            return false;
        // SDOCARD and JKCARDWAP split here: SDOCARD needs 8 characters and JKCARDWAP needs 16.
        if (mChannelType.equals("SDOCARD")) {
            if (cardPwd.length() != 8) {
                return false;
            }
        } else if (mChannelType.equals("JKCARDWAP")) {
            if (cardPwd.length() != 16) {
                return false;
            }
        } else if (mChannelType.equals("LTCZKHT")) {
            if (cardPwd.length() != 19) {
                return false;
            }
        } else if (mChannelType.equals("YDCZKHT")) {
            // Inclusive range: lengths 8 and 21 pass, while 7 and 22 fail.
            if (cardPwd.length() < 8 || cardPwd.length() > 21)
                return false;
        }
        // Non-empty passwords for unlisted channel types reach this line and count as valid.
        return true;
    }
}
