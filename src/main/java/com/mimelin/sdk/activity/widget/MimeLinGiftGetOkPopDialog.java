/*
 * Shows the activation code of a claimed gift in a dialog and lets the user copy it. The
 * constructor only stores values. onCreate inflates the layout, puts codeStr in the code field,
 * and shows or hides the extra message based on taohao_status. onClick copies the code to the
 * clipboard through DialogUtils and then closes the dialog.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.DialogUtils;

/**
 * pps领取礼包激活码提示礼包
 */
public class MimeLinGiftGetOkPopDialog extends Dialog implements View.OnClickListener {

  private Context context;

  private String codeStr;
  private String titleStr;
  private String nameStr;
  private String contentStr;
  private String methodStr;
  private String giftID;
  private String hasGetGift;
  private String taohao_status;
  private String cardClass;
  private int where = -1;

  private Button howToUse;
  private TextView codeTF;
  private View copyBtn;
  private TextView taohao;

  /**
   * Ten strings plus the where index are stored as given. Of them, onCreate and onClick read only
   * codeStr and taohao_status, along with the context.
   */
  public MimeLinGiftGetOkPopDialog(Context context, String codeStr, String titleStr, String nameStr, String contentStr, String methodStr, String giftID, String hasGetGift, String taohao_status, int where, String cardClass) {
    super(context, R.style.slidebar_PPSProgressDialog);
    this.context = context;
    this.codeStr = codeStr;
    this.titleStr = titleStr;
    this.nameStr = nameStr;
    this.contentStr = contentStr;
    this.methodStr = methodStr;
    this.giftID = giftID;
    this.hasGetGift = hasGetGift;
    this.taohao_status = taohao_status;
    this.where = where;
    this.cardClass = cardClass;
  }

  /** Without a card class. */
  public MimeLinGiftGetOkPopDialog(Context context, String codeStr, String titleStr, String nameStr, String contentStr, String methodStr, String giftID, String hasGetGift, String taohao_status, int where) {
    // Passes null as the card class and otherwise forwards every argument unchanged.
    this(context, codeStr, titleStr, nameStr, contentStr, methodStr, giftID, hasGetGift, taohao_status, where, null);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sliderbar_mimelin_pop_getgame_ok);
    copyBtn = findViewById(R.id.game_getgameok_copy_btn);
    codeTF = (TextView) findViewById(R.id.game_getgameok_code_text);

    howToUse = (Button) findViewById(R.id.game_getgameok_copy_how_use);
    taohao = (TextView) findViewById(R.id.game_getgameok_copy_taohao_msg);

    // taohao_status must be non-null, or equals throws here. The value "0" hides the message; any
    // other string, including an empty one, shows it.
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

    // Views are compared by reference. Whether the copy succeeds or not, control falls through to
    // dismiss.
    if (copyBtn == v) {
      if (DialogUtils.copyToClipboard(codeStr, context)) {//复制成功
      }
    } else if (v == howToUse) {//使用说明

    }
    // Every click that reaches this listener closes the dialog, whether it came from the copy
    // button or the how-to-use button.
    dismiss();

  }
}
