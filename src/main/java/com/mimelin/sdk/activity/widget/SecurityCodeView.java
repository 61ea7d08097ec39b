/*
 * Four-character code entry: a row of four text boxes sits under a transparent, cursorless
 * EditText that fills the whole view and takes the typing. After every edit the text is copied
 * into the boxes, one character per box. The completion listener then hears either inputComplete
 * at four characters or deleteContent with whether the text is empty. Focus changes of the
 * EditText are passed on to the focus listener, and both listeners are optional.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Input for a picture security code: one box per character, filled from a transparent EditText
 * laid over the boxes. When the last box is filled, InputCompleteListener.inputComplete is called.
 */
public class SecurityCodeView extends RelativeLayout {

    /**
     * Sets both the number of boxes and the EditText length limit; the two must agree for every
     * typed character to show.
     */
    private static final int CODE_LENGTH = 4;

    private EditText editText;
    private TextView[] boxes = new TextView[CODE_LENGTH];
    private InputCompleteListener inputCompleteListener;
    private OnInputFocusChangeListener focusChangeListener;

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent(boolean isEmpty);
    }

    public interface OnInputFocusChangeListener {
        void onFocusChange(boolean isFocus);
    }

    public SecurityCodeView(Context context) {
        this(context, null);
    }

    public SecurityCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout boxLayout = new LinearLayout(context);
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.BLACK);
            // Width 0 with weight 1 splits the row evenly across the boxes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            boxLayout.addView(box, params);
            boxes[i] = box;
        }
        addView(boxLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        // Transparent text and background hide the real input, so only the boxes show the
        // characters.
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        // Caps the input at four characters: a fifth key press or a longer paste is cut off, so
        // the boxes never run out.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Example: the text "ab" fills boxes 0 and 1 and clears boxes 2 and 3, so
                    // deleting characters empties the boxes too.
                    boxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
                }
                if (inputCompleteListener == null) {
                    return;
                }
                // Any edit that leaves fewer than four characters calls deleteContent, typing
                // included; typing a third character, for example, gives deleteContent(false).
                if (text.length() == CODE_LENGTH) {
                    inputCompleteListener.inputComplete();
                } else {
                    inputCompleteListener.deleteContent(text.length() == 0);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(hasFocus);
                }
            }
        });
        // Added after the box row, so it lies on top and receives both touches and key input.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public void setOnInputFocusChangeListener(OnInputFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setEditTextEnable(boolean enable) {
        editText.setEnabled(enable);
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public void clearEditText() {
        // setText fires afterTextChanged, which clears every box and, when a listener is set,
        // calls deleteContent(true).
        editText.setText("");
    }
}
