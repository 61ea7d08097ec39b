/*
 * Shows message in a Toast built from a custom inflated layout instead of the default toast view.
 * makeText builds the view and puts the text into its toast_game TextView. show then moves the
 * toast to the top edge with no offset before displaying it. The context is stored by the
 * constructor, and show does nothing when it is null.
 */
package com.iqiyi.gamesdk.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelin.sdk.R;

public class GameToast {

    private Toast toast;
    private GameToast(Context context, CharSequence message, int duration) {
        this.context = context;

        View v = LayoutInflater.from(context).inflate(R.layout.iqiyigame_toast_login_success,null);

        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(v);
        TextView tv = (TextView) v.findViewById(R.id.toast_game);
        tv.setText(message);
    }

    public static GameToast makeText(Context context, CharSequence message, int duration) {
        return new GameToast(context, message, duration);
    }

    public void show() {
        if (toast != null && context != null) {
            setTopGravity();
            toast.show();
        }
    }

    private Context context;

    /**
     * Toast显示在顶部
     */
    public void setTopGravity() {
        if (toast != null) {
            toast.setGravity(Gravity.TOP, 0, 0);
        }
    }
}
