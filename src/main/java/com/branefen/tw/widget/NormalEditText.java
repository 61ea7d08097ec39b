/*
 * Provides an EditText with a clear icon on the right and preset input modes. setType sets the
 * input class, hint and length limit. The focus and text listeners show the icon only while the
 * field holds text, and a tap inside the icon's area empties the field. In TYPE_NUM mode
 * onTextChanged inserts spaces as digits are typed, grouping a phone number as 3, 4 and 4 digits,
 * which fits the 13-character limit with its two spaces.
 */
package com.branefen.tw.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mimelin.sdk.R;

public class NormalEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    public static final int TYPE_NUM = 0;
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_PWD = 2;
    public static final int TYPE_PHONE_CODE = 3;
    public static final int TYPE_NUM_NO = 4;
    private Drawable closeImage;
    /**
     * Only compared with TYPE_NUM in onTextChanged; it stays TYPE_ACCOUNT until setType is called.
     */
    private int inputType = TYPE_ACCOUNT;
    private Context mContext;

    public NormalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * setFilters replaces the whole filter list, and the modes that set no filter keep whatever
     * limit an earlier call set.
     */
    public void setType(int type) {
        inputType = type;
        switch (type) {
            case TYPE_NUM:
                setInputType(InputType.TYPE_CLASS_PHONE);
                setHint(mContext.getString(R.string.pps_register_username_hint_phone));
                setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                break;
            case TYPE_ACCOUNT:
                setInputType(InputType.TYPE_CLASS_TEXT);
                setHint(mContext.getString(R.string.pps_username_hint));
                break;
            case TYPE_PWD:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                setHint(mContext.getString(R.string.pps_password_hint));
                break;
            case TYPE_PHONE_CODE:
                setInputType(InputType.TYPE_CLASS_PHONE);
                setHint(mContext.getString(R.string.pps_register_phone_code_hint));
                break;
            // Leaves the input type as it was, changing only the hint and setting an 11-character
            // limit.
            case TYPE_NUM_NO:
                setHint(mContext.getString(R.string.pps_register_username_hint_phone));
                setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;
        }
    }

    public void setClearImageGone() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setClearImageVisible() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, closeImage, null);
    }

    public NormalEditText(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        setBackgroundResource(R.color.transparent);
        setTextColor(getResources().getColor(R.color.game_black_87));
        setHintTextColor(getResources().getColor(R.color.game_black_20));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        closeImage = ContextCompat.getDrawable(mContext, R.drawable.game_input_delete);
        // The icon is shown at creation even while the field is empty; the first focus change or
        // text change corrects it.
        setCompoundDrawablesWithIntrinsicBounds(null, null, closeImage, null);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {
            // The hint is cleared on focus and is not restored when focus leaves.
            setHint("");
            if (TextUtils.isEmpty(getEditableText().toString())) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, closeImage, null);
            }
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count == 1 means one character was just inserted. Deletions and the whole-text
        // replacements made by setText below have other counts, so these rewrites do not trigger
        // themselves again.
        if (inputType == TYPE_NUM) {
            int length = getEditableText().toString().length();
            if (count == 1) {
                try {
                    // After the 3rd or 8th character a space is appended, e.g. "123" becomes "123
                    // " and "123 4567" becomes "123 4567 ". The check below undoes the second case
                    // when the first five characters hold no space, such as eight digits typed
                    // without grouping.
                    if (length == 3 || length == 8) {
                        this.setText(s + " ");
                        // Each rewrite puts the caret back at the end of the text.
                        this.setSelection(getText().toString().length());
                        if (length == 8 && !getEditableText().toString().substring(0, 5).contains(" ")) {
                            this.setText(s + "");
                            this.setSelection(getText().toString().length());
                        }
                    }
                    // Restores the first space when four characters lack one, e.g. "1234" becomes
                    // "123 4".
                    if (length == 4) {
                        if (!getEditableText().toString().contains(" ")) {
                            this.setText(getEditableText().toString().substring(0, 3) + " " + getEditableText().toString().substring(3, 4));
                            this.setSelection(getText().toString().length());
                        }
                    }
                    // When a first space exists but none from index 5 on, a second one goes after
                    // index 8, e.g. "123 45678" becomes "123 4567 8".
                    if (length == 9) {
                        if (!getEditableText().toString().substring(5).contains(" ") && getEditableText().toString().contains(" ")) {
                            this.setText(getEditableText().toString().substring(0, 8) + " " + getEditableText().toString().substring(8, 9));
                            this.setSelection(getText().toString().length());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && !TextUtils.isEmpty(s.toString())) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, closeImage, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawableRight = getCompoundDrawables()[2];
            // Counts as a tap on the icon only when a right drawable is set and the touch ends
            // within its intrinsic width of the right padding edge; the event still goes to super
            // afterwards.
            if (drawableRight != null && event.getX() > (getWidth() - getPaddingRight() - drawableRight.getIntrinsicWidth())) {
                setText("");
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        return super.onTouchEvent(event);
    }
}
