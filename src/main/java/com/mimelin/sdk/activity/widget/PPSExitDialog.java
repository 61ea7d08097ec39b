/*
 * Shows an exit prompt that can advertise a game through a picture and an action button.
 * setActivity must supply the activity and ExitInfo before the dialog is created, because onCreate
 * and onClick read them. When the info was fetched, showing the dialog sets the button text, loads
 * the picture and reports display statistics. The close icon only dismisses. The exit, action and
 * picture clicks each report statistics, and the action and picture clicks may open a game center
 * page. All three then dismiss the dialog and log the account out.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.stats.StatReporter;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.data.ExitInfo;
import com.mimelin.sdk.gameui.IqiyiLauncher;
import com.mimelin.sdk.utils.common.DrawableLoader;

public class PPSExitDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    private Button exitBtn;
    private Button actionBtn;
    private ImageView closeBtn;
    private ImageView picImage;
    private ExitInfo exitInfo;

    /**
     * Decides whether the picture is shown, and whether the action button may use exitInfo's
     * target or must fall back to the game center home.
     */
    private boolean isGetInfoSuccessful;


    public PPSExitDialog(Context context, int theme) {
        super(context, theme);
    }

    public PPSExitDialog(Context context) {
        super(context);
    }

    /**
     * Must be called before show. When activity is null, the action and picture branches in
     * onClick are skipped, though the exit flow still runs.
     */
    public void setActivity(Activity activity, ExitInfo exitInfo, boolean isGetInfoSuccessful) {
        this.activity = activity;
        this.exitInfo = exitInfo;
        this.isGetInfoSuccessful = isGetInfoSuccessful;

    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pps_exit_dialog);
        exitBtn = (Button) findViewById(R.id.mimelin_exit);
        exitBtn.setOnClickListener(this);
        actionBtn = (Button) findViewById(R.id.mimelin_exit_action);
        actionBtn.setOnClickListener(this);
        closeBtn = (ImageView) findViewById(R.id.mimelin_exit_close);
        closeBtn.setOnClickListener(this);
        picImage = (ImageView) findViewById(R.id.mimelin_exit_pic);
        picImage.setOnClickListener(this);
        // The back key cannot close the dialog, so it can only be left through its buttons.
        setCancelable(false);

        // When false, the picture keeps whatever visibility the layout gives it, and no show
        // listener is set.
        if (isGetInfoSuccessful) {
            picImage.setVisibility(View.VISIBLE);
            // Button text, image loading and the show reports wait until the dialog is actually
            // displayed. exitInfo must be non-null on this path.
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    actionBtn.setText(exitInfo.getButtonText());
                    DrawableLoader.loadInto(exitInfo.getPicUrl(), picImage);
                    StatReporter.getInstance(activity).reportExit(activity, "GuideShow");
                    StatReporter2.getInstance(activity).reportNoticeOpen("0");
                }
            });
        }
        GameActionController.getInstance().reportUserQuery(activity);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. The close icon is the only click that neither reaches the
        // logout below nor opens any page.
        if (closeBtn.getId() == v.getId()) {
            Log.i("PPSSDKPlatfrom","clostBtn");
            StatReporter.getInstance(activity).reportExit(activity, "Button3");
            dismiss();
        } else {
            if (exitBtn.getId() == v.getId()) {
                GameActionController.getInstance().reportUserRefresh(activity);
                StatReporter.getInstance(activity).reportExit(activity, "Button2");

            }
            if (actionBtn.getId() == v.getId() && activity != null) {

                GameActionController.getInstance().reportUserSync(activity);
                StatReporter.getInstance(activity).reportExit(activity, "Button1");
                StatReporter2.getInstance(activity).reportTextClick("0");
                // Opens the game center home when the info failed or when either action field is
                // empty. A type that matches no case below opens nothing.
                if (!isGetInfoSuccessful || StringUtils2.isEmpty(exitInfo.getActionParam()) || StringUtils2.isEmpty(exitInfo.getActionType())) {
                    IqiyiLauncher.openGameCenter(activity);
                } else {

                    switch (exitInfo.getActionType()) {
                        case "游戏中心首页":
                            IqiyiLauncher.openGameCenter(activity);
                            break;
                        case "游戏详情页":
                            IqiyiLauncher.openGameDetail(activity, exitInfo.getActionParam());
                            break;
                        case "专题页面":
                            IqiyiLauncher.openGameCategory(activity, exitInfo.getActionParam());
                            break;
                        case "H5链接":
                            IqiyiLauncher.openH5Page(activity, exitInfo.getActionParam());
                            break;
                        default:
                            break;
                    }
                }
            }
            if (picImage.getId() == v.getId() && activity != null) {
                GameActionController.getInstance().reportUserLoad(activity);
                StatReporter.getInstance(activity).reportExit(activity, "Photo");
                StatReporter2.getInstance(activity).reportPicClick("0");
                // Routes the same way as the action button but uses the picture's own fields. It
                // does not check isGetInfoSuccessful, so exitInfo must be non-null on this path.
                if (StringUtils2.isEmpty(exitInfo.getPicActionParam()) || StringUtils2.isEmpty(exitInfo.getPicActionType())) {
                    IqiyiLauncher.openGameCenter(activity);
                } else {

                    switch (exitInfo.getPicActionType()) {
                        case "游戏中心首页":
                            IqiyiLauncher.openGameCenter(activity);
                            break;
                        case "游戏详情页":
                            IqiyiLauncher.openGameDetail(activity, exitInfo.getPicActionParam());
                            break;
                        case "专题页面":
                            IqiyiLauncher.openGameCategory(activity, exitInfo.getPicActionParam());
                            break;
                        case "H5链接":
                            IqiyiLauncher.openH5Page(activity, exitInfo.getPicActionParam());
                            break;
                        default:
                            break;
                    }
                }
            }
            // Reached after any exit, action or picture click: the dialog closes first, then the
            // account is logged out.
            dismiss();
            AccountManager.getInstance().logout();
        }
    }

    /**
     * Returns the app's label with each space turned into '_', then trimmed. For example, "My
     * Game" gives "My_Game". activity must be set.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = activity.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }

        return ((String) packageManager.getApplicationLabel(applicationInfo))
                .replace(" ", "_")
                .trim();
    }

}
