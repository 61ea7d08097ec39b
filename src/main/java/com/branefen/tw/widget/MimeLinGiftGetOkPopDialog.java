/*
 * Shows the result of obtaining a gift code: it displays the code and lets the user copy it. The
 * how-to-use button closes the dialog and, when where is 0, replaces the fragment in
 * pps_fragment_bady with a SlidebarGiftDetailFragment built from the stored gift fields. Every
 * value arrives through the constructor and is read later in onCreate and onClick. taohao_status
 * decides whether the taohao message shows and which flags go to the detail fragment.
 */
package com.branefen.tw.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branefen.tw.fragment.SlidebarGiftDetailFragment;
import com.mimelin.sdk.R;

public class MimeLinGiftGetOkPopDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View copyBtn;
    private TextView codeTF;
    private Button howToUse;
    private TextView taohao;
    private String codeStr, titleStr, nameStr, contentStr, methodStr, giftID, hasGetGift, taohao_status;
    /**
     * Stays -1 unless the constructor passes another value; only 0 makes the how-to-use button
     * open the detail fragment, and any other value just dismisses.
     */
    private int where = -1;

    public MimeLinGiftGetOkPopDialog(Context context, String codeStr, String titleStr, String name,
                                     String content, String method, String giftID, String value, String taohao_status, int where) {
        super(context, R.style.slidebar_PPSProgressDialog);
        this.context = context;
        this.codeStr = codeStr;
        this.titleStr = titleStr;
        this.nameStr = name;
        this.contentStr = content;
        this.methodStr = method;
        this.giftID = giftID;
        this.hasGetGift = value;
        this.taohao_status = taohao_status;
        this.where = where;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sliderbar_mimelin_pop_getgame_ok);
        copyBtn = findViewById(R.id.game_getgameok_copy_btn);
        codeTF = (TextView) findViewById(R.id.game_getgameok_code_text);
        howToUse = (Button) findViewById(R.id.game_getgameok_copy_how_use);

        taohao = (TextView) findViewById(R.id.game_getgameok_copy_taohao_msg);
        // taohao_status must not be null here, since equals is called on it; any value other than
        // "0" shows the message.
        if (!taohao_status.equals("0")) {
            taohao.setVisibility(View.VISIBLE);
        } else {
            taohao.setVisibility(View.GONE);
        }


        codeTF.setText(codeStr);
        copyBtn.setOnClickListener(this);
        howToUse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (copyBtn == v) {
            GameToast.copyStrToClipboard(codeStr, context);
        } else if (v == howToUse) {
            //如何使用 点了之后要跳转
            dismiss();
            if (where == 0) {
                Bundle intent = new Bundle();
                intent.putString("title", titleStr);
                intent.putString("name", nameStr);
                intent.putString("method", methodStr);
                intent.putString("content", contentStr);
                intent.putString("key", codeStr);
                if (!taohao_status.equalsIgnoreCase("0")) {
                    intent.putString("mobileMsg", "0");
                    intent.putString("verifyImgMsg", "0");
                    // Overwrites the field itself, so after the first tap with such a status the
                    // dialog keeps "0" as its hasGet value.
                    hasGetGift = "0";
                }
                intent.putString("hasGet", hasGetGift);
                intent.putString("giftId", giftID);
                intent.putString("TAOHAO_STATUS", taohao_status);
                SlidebarGiftDetailFragment fragmentCapability = new SlidebarGiftDetailFragment();
                fragmentCapability.setArguments(intent);
                // The context given to the constructor must be a FragmentActivity for this cast,
                // and the new fragment takes the place of whatever the container held.
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.pps_fragment_bady, fragmentCapability);
                ft.commit();
            }
        }
    }

}
