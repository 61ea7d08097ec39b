/*
 * Provides an EditText preset for account, password, phone number or SMS code input, with a delete
 * icon at its right edge. The icon is shown while the field holds text. Focus changes and text
 * changes both toggle it, and a tap on it clears the text. For phone input, onTextChanged inserts
 * spaces as digits are typed so the number reads in 3-4-4 groups.
 */
package com.mimelin.sdk.activity.widget;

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

public class NormalEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
  public static final int TYPE_NUM = 0;     //输入数字
  public static final int TYPE_ACCOUNT = 1; //输入用户名
  public static final int TYPE_PWD = 2;     //输入密码
  public static final int TYPE_PHONE_CODE = 3;//输入手机验证码

  /**
   * Starts as TYPE_ACCOUNT, but initView applies no input type or hint until setType is called.
   */
  private int inputType = TYPE_ACCOUNT;//默认为用户名输入

  private Context mContext;

  private Drawable closeImage;

  public NormalEditText(Context context) {
    super(context);
    mContext = context;
    initView();
  }

  public NormalEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    initView();
  }

  /**
   * Stores the type, then sets the keyboard and hint to match. TYPE_NUM allows 13 characters,
   * which is 11 digits plus 2 spaces for "123 1234 5678", and its key listener accepts digits
   * only, so the spaces come from setText. Any other value is stored but changes nothing else.
   */
  public void setType(int inputType) {
    this.inputType = inputType;
    switch (inputType) {
      case TYPE_ACCOUNT:
        setInputType(InputType.TYPE_CLASS_TEXT);
        setHint(mContext.getString(R.string.pps_username_hint));
        break;
      case TYPE_PWD:
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setHint(mContext.getString(R.string.game_pwd_hint));
        break;
      case TYPE_NUM:
        setInputType(InputType.TYPE_CLASS_PHONE);
        setHint(mContext.getString(R.string.pps_register_username_hint));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        break;
      case TYPE_PHONE_CODE:
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setHint(mContext.getString(R.string.mimelin_pop_bind_hint2));
        break;
    }
  }

  public void setClearImageGone() {
    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
  }

  public void setClearImageVisible() {
    setCompoundDrawablesWithIntrinsicBounds(null, null, closeImage, null);
  }

  private void initView() {
    setBackgroundResource(R.color.transparent);
    setTextColor(getResources().getColor(R.color.game_black_87));
    setHintTextColor(getResources().getColor(R.color.game_black_20));
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    // The delete icon is attached at once, even on an empty field. The focus and text listeners
    // hide it from then on.
    closeImage = ContextCompat.getDrawable(mContext, R.drawable.game_input_delete);
    setCompoundDrawablesWithIntrinsicBounds(null, null, closeImage, null);
    setOnFocusChangeListener(this);
    addTextChangedListener(this);
  }

  /**
   * Clears the hint on focus, and nothing here restores it when focus is lost. The icon shows only
   * if there is text.
   */
  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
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
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int i1, int count) {
    if (inputType == TYPE_NUM) {
      int length = getEditableText().toString().length();
      // count is the number of characters just inserted. Deletions give 0 and a paste usually
      // gives more than 1, so only single-character typing reaches the spacing rules.
      if (count == 1) {//删除的话就不添加空格
        //手机号添加空格,例 123 1234 5678
        try {
          // Typing the 3rd digit turns "123" into "123 ", and typing to length 8, as in "123
          // 4567", gives "123 4567 ". setText replaces the whole text, so the nested onTextChanged
          // sees count equal to the new length, not 1.
          if (length == 3 || length == 8) {
            setText(charSequence + " ");
            setSelection(getText().toString().length());
            // At length 8 with no space in the first five characters, the text is not in the 3-4
            // pattern, so it is set back from charSequence without the added space.
            if (length == 8 && !getEditableText().toString().substring(0, 5).contains(" ")) {
              //表明列表中出现黏贴输入,重复剪切了
              setText(charSequence);
              setSelection(getText().toString().length());
            }
          }
          // Repairs a 4-character run with no space, for example "1234" becomes "123 4".
          if (length == 4 && !getEditableText().toString().contains(" ")) {
            //表明列表中出现黏贴输入
            setText(getEditableText().toString().substring(0, 3) + " " + getEditableText().toString().substring(3, 4));
            setSelection(getText().toString().length());
          }
          // Repairs a length-9 text that has a space but none after index 5, for example "123
          // 45678" becomes "123 4567 8".
          if (length == 9 && !getEditableText().toString().substring(5).contains(" ")) {
            if (getEditableText().toString().contains(" ")) {
              //表明列表中出现黏贴输入
              setText(getEditableText().toString().substring(0, 8) + " " + getEditableText().toString().substring(8, 9));
              setSelection(getText().toString().length());
            }
          }
        } catch (Exception ignored) {
        }
      }
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // Runs on every edit, so while typing the icon follows only whether the text is empty,
    // whatever the focus.
    if (editable == null || TextUtils.isEmpty(editable.toString())) {
      setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    } else {
      setCompoundDrawablesWithIntrinsicBounds(null, null, closeImage, null);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      Drawable drawable = getCompoundDrawables()[2];
      // The hit area runs from the icon's left edge, which is the width minus the right padding
      // minus the icon's width, to the right edge of the view. The event is still passed to super,
      // so focus and cursor handling go on as usual.
      if (drawable != null && event.getX() > getWidth() - getPaddingRight() - drawable.getIntrinsicWidth()) {
        setText("");
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      }
    }

    return super.onTouchEvent(event);
  }

}
