/*
 * Edit field that tracks focus and emptiness as one of four states. On each change it updates a
 * clear icon at its right end, an optional title label and an optional underline view. Focus and
 * text listeners installed by every constructor feed updateState, which maps the two flags to a
 * state, and setState applies visuals only when the state differs. A tap on the clear icon empties
 * the text. While the field is focused and empty, the hint is moved into the view's tag, and it is
 * restored from there when the field loses focus while still empty.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class EditTextWithClear extends EditText{
    private static final int T_NONFOCUSED_AND_EMPTY = 0;
    private static final int T_NONFOCUSED_AND_NONEMPTY = 1;
    private static final int T_FOCUSED_AND_EMPTY = 2;
    private static final int T_FOCUSED_AND_NONEMPTY = 3;

    private Drawable mClearDrawable;
    private TextView mTvTitle;
    private View mVLine;
    /**
     * Starts as unfocused and empty, so an update to that same state is skipped and changes
     * nothing.
     */
    private int mState = T_NONFOCUSED_AND_EMPTY;
    /**
     * Listener for the nested interface, kept apart from the platform focus listener; it receives
     * only the new focus flag.
     */
    private OnFocusChangeListener mListener;
    public EditTextWithClear(Context context) {
        super(context);
        init();
    }
    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }
    public EditTextWithClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_clear_text);
        // Passing the platform listener type selects View's own setOnFocusChangeListener rather
        // than the overload below, so the internal listener is installed on the view.
        setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mListener != null) {
                    mListener.onFocusChange(hasFocus);
                }
                // The external listener runs first, then the state is rebuilt from the view's
                // current focus and text length.
                updateState(hasFocus(), length() == 0);
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateState(hasFocus(), length() == 0);
            }
        });
    }
    public void setmClearDrawable(Drawable mClearDrawable) {
        this.mClearDrawable = mClearDrawable;
    }
    public void setTitleTextView(TextView textView) {
        this.mTvTitle = textView;
    }
    public void setLineView(View line) {
        this.mVLine= line;
    }
    /**
     * Only stores the caller's listener; it never replaces the internal platform focus listener
     * installed in init.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.mListener = listener;
    }
    private void updateState(boolean hasFocus, boolean isTextEmpty) {
        int state;
        if (hasFocus) {
            if (isTextEmpty) {
                state = T_FOCUSED_AND_EMPTY;
            } else {
                state = T_FOCUSED_AND_NONEMPTY;
            }
        } else {
            if (isTextEmpty) {
                state = T_NONFOCUSED_AND_EMPTY;
            } else {
                state = T_NONFOCUSED_AND_NONEMPTY;
            }
        }
        setState(state);
    }
    private void setState(int state) {
        // The early return keeps repeated edits within the same state from reapplying colors or
        // hint changes.
        if (mState == state) {
            return;
        }
        mState = state;
        switch (mState) {
            case T_NONFOCUSED_AND_EMPTY:
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (mTvTitle != null) {
                    mTvTitle.setVisibility(INVISIBLE);
                    mTvTitle.setTextColor(getResources().getColor(R.color.game_login_title_prompt_nonfocused));
                }
                if (mVLine != null) {
                    mVLine.setBackgroundColor(getResources().getColor(R.color.game_login_title_prompt_nonfocused));
                }
                // Restores the hint that the focused-empty case saved in the tag.
                if (getTag() != null) {
                    setHint(getTag().toString());
                }
                break;
            case T_NONFOCUSED_AND_NONEMPTY:
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (mTvTitle != null) {
                    mTvTitle.setVisibility(VISIBLE);
                    mTvTitle.setTextColor(getResources().getColor(R.color.game_login_title_prompt_nonfocused));
                }
                if (mVLine != null) {
                    mVLine.setBackgroundColor(getResources().getColor(R.color.game_login_title_prompt_nonfocused));
                }
                break;
            case T_FOCUSED_AND_EMPTY:
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (mTvTitle != null) {
                    mTvTitle.setVisibility(VISIBLE);
                    mTvTitle.setTextColor(getResources().getColor(R.color.game_login_title_prompt_focused));
                }
                if (mVLine != null) {
                    mVLine.setBackgroundColor(getResources().getColor(R.color.game_login_title_prompt_focused));
                }
                // Moves a non-empty hint into the tag and blanks it, so the title label stands in
                // for it while focused; a blank hint leaves the tag untouched.
                if (getHint() != null && !getHint().toString().isEmpty()) {
                    setTag(getHint().toString());
                    setHint("");
                }
                break;
            case T_FOCUSED_AND_NONEMPTY:
                // Only this state shows the clear icon, in the right-hand compound drawable slot
                // that onTouchEvent tests.
                setCompoundDrawablesWithIntrinsicBounds(null, null, mClearDrawable, null);
                if (mTvTitle != null) {
                    mTvTitle.setVisibility(VISIBLE);
                    mTvTitle.setTextColor(getResources().getColor(R.color.game_login_title_prompt_focused));
                }
                if (mVLine != null) {
                    mVLine.setBackgroundColor(getResources().getColor(R.color.game_login_title_prompt_focused));
                }
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release counts as a clear tap when it lands right of the icon's left edge. For
        // example, width 600, right padding 20 and a 40-pixel icon put that edge at x = 540.
        if (mState == T_FOCUSED_AND_NONEMPTY && event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() > getWidth() - getPaddingRight() -
                    getCompoundDrawables()[2].getIntrinsicWidth()) {
                // Clearing the text fires afterTextChanged, which already moves the state to
                // focused-empty, so the setState call then returns early.
                setText("");
                setState(T_FOCUSED_AND_EMPTY);
            }
        }
        // The event still reaches EditText, so normal touch handling is kept.
        return super.onTouchEvent(event);
    }
    /**
     * Focus callback accepted by setOnFocusChangeListener, carrying only the new focus flag.
     */
    public interface OnFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }
}
