/*
 * Hosts a dialog over this screen and finishes the activity once that dialog is dismissed.
 * onCreate only copies the intent extras into fields. The first onResume opens a VirtualAllDialog
 * with the shared DialogController.cardList and the jump URL. onStop dismisses and clears the
 * dialog fields. The reward confirm handler builds a URL from jumpURL, the session's auth cookie
 * and the game id, then opens SlidebarHomeFragment with it.
 */
package com.mimelin.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.account.AccountManager;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.activity.fragment.SlidebarVouchersUseMethodDialogFragment;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.VirtualAllDialog;
import com.mimelin.sdk.activity.widget.VirtualCardDialog;
import com.mimelin.sdk.controller.DialogController;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.activity.widget.GeneraryUsing;

import java.util.List;

public class DialogControllerActivity extends BaseFragmentActivity {

    /**
     * Value of type that selects the reward dialog instead of the card dialog.
     */
    public static final int REWARD = 3;

    // type 1 为代金券, 2 为虚拟卡
    int type = 0;

    String title;
    String content;
    VirtualCardDialog dialog;
    GameDailog rewardDailog;

    String jumpURL;

    /**
     * Extra keys for the title and the jump URL; the card type and the content are read under the
     * literal keys "card" and "content".
     */
    public static final String TITLE = "title";
    public static final String URL = "url";
    /**
     * Cleared after the first onResume opens the dialog. It is a plain field and is not saved in
     * the state bundle, so a recreated activity starts at true again and opens a new dialog.
     */
    boolean isFirstStart = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // With no intent every field keeps its default, type 0 and null strings, so the dialog
        // later receives a null jump URL.
        if (intent != null) {
            type = intent.getIntExtra("card", 0);
            title = intent.getStringExtra(TITLE);
            content = intent.getStringExtra("content");
            jumpURL = intent.getStringExtra(URL);
		}

    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the VirtualCardDialog held in the field is un-paused here; the dialog opened by
        // lunchAll lives only in a local variable and is never reached by this check or by onStop.
        if (dialog != null && dialog.isShowing()) {
            dialog.setPause(false);
        }
        // The guard keeps later resumes, such as returning after another screen covered this one,
        // from stacking a second dialog on the first.
        if (isFirstStart) {
            lunchAll(jumpURL);
            isFirstStart = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // If a dialog was showing, dismissing it here runs its dismiss listener, which finishes
        // the activity. Nulling the fields means the next show always builds a fresh dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (rewardDailog != null) {
            rewardDailog.dismiss();
            rewardDailog = null;
        }
    }

    private void lunchAll(String jumpURL) {
        // Reads whatever list the static DialogController field holds at this moment, so it has to
        // be filled before this activity first resumes.
        List<Message2> cardList = DialogController.cardList;

        VirtualAllDialog dialog = new VirtualAllDialog(this);
        dialog.setCardList(cardList);
        dialog.setJumpUrl(jumpURL);
        // Back presses and outside touches cannot close the dialog. Only its own controls dismiss
        // it, and that dismissal is what ends the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    private void launchDialog() {
        try {
            if (type == REWARD) {
                if (rewardDailog != null) {
                    rewardDailog.dismiss();
                    rewardDailog = null;
                }
                rewardDailog = new GameDailog(this);
                rewardDailog.setTitle(title);
                rewardDailog.setMessage(content);
                rewardDailog.setCancelable(false);
                rewardDailog.setCanceledOnTouchOutside(false);
                rewardDailog.setDialogListener(new GameDailog.MimeLinDialogListener() {

                    @Override
                    public void onclick() {
                        onRewardDialogCommitClick();
                    }
                });
                rewardDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                rewardDailog.show();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new VirtualCardDialog(this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                String checkMessage = "如何使用 >";
                if (type == 2) {
                    checkMessage = "";
                }
                dialog.setCheckMessage(checkMessage);
                dialog.setMessage(type, content);
                dialog.setDialogListener(new VirtualCardDialog.MimeLinDialogListener() {

                    @Override
                    public void onConfirmBtnClick() {
                    }

                    @Override
                    public void onCheckMessageClick() {
                        Bundle bundle = new Bundle();
                        switch (type) {
                            case 1: {
                                SlidebarVouchersUseMethodDialogFragment fragment = new SlidebarVouchersUseMethodDialogFragment();
                                bundle.putBoolean("isShowTile", true);
                                bundle.putString("title", "代金券使用方法");
                                MimeLinPagerSkipController.startSubFragment(DialogControllerActivity.this, fragment, bundle);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (type == 2) {
                            DialogController.isShowVirtualCardDialog = false;
                        }
                        if (type == 1) {
                            DialogController.isShowVoucherDialog = false;
                        }
                        DialogControllerActivity.this.dialog = null;
                        finish();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null jumpURL only shows a notice toast and opens nothing. Otherwise the URL is
     * completed and opened in SlidebarHomeFragment with "index" 16.
     */
    public void onRewardDialogCommitClick() {
        Bundle bundle = new Bundle();
        bundle.putString("index", "16");

        if (TextUtils.isEmpty(jumpURL)) {
            GeneraryUsing.showToast(this,"目前暂无活动,敬请期待!");
        } else {
            if (!jumpURL.contains("http://") && !jumpURL.contains("https://")) {
                jumpURL = "http://" + jumpURL;
            }
            // The query begins with "?&" and carries the current session's auth cookie and the
            // configured game id; both values are read at click time.
            bundle.putString("url", jumpURL + "?&authcookie=" + AccountManager.getInstance().getUserSession().getAuthCookie() + "&game_id=" + AppConfig.getInstance().getGameId());
            MimeLinPagerSkipController.startSubFragment(DialogControllerActivity.this, new SlidebarHomeFragment(), bundle);
        }

    }
}
