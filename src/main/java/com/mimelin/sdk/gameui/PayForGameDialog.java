/*
 * Shows a pay prompt for the current game whose texts, reports and button actions depend on a
 * numeric pay status and a try-play flag. Callers set the status, game info and try-play flag
 * before show, because onCreate and show read them. show then fills in texts for status 10015 or
 * 10016 and leaves the layout unchanged for any other status. Clicks deep-link into another app,
 * open a browser or a user activity, or leave through changeAccount or an auto-login dialog. An
 * event subscription made in onCreate lets outside code dismiss the dialog, and dismiss drops
 * every subscription.
 */
package com.mimelin.sdk.gameui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.report.ReportManager;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.controller.OpenController;
import com.mimelin.sdk.data.ExitInfo;
import com.mimelin.sdk.utils.common.DrawableLoader;

import rx.functions.Action1;

public class PayForGameDialog extends Dialog implements View.OnClickListener {
    private ImageView gameImage;
    private Button toGameCenterButton;
    private Button alreadyPaidButton;
    private Button changeAccountButton;
    private TextView titleView;
    private Context context;
    private boolean tryPlayEnded;

    private int payStatus;
    private String payType;
    public static String GAME_URL = "http://game.vendor.example/activity/index?id=1294&source=sdk";
    private RxManager payEventListener;
    private ExitInfo gameInfo;
    private boolean useCustomUrl = false;

    /**
     * The context must be an Activity, because several handlers cast it to start activities and to
     * finish the host.
     */
    public PayForGameDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setPayStatus(HttpResponseEntity responseEntity) {
        // Integer.valueOf throws NumberFormatException for a null or non-numeric code; a code of 0
        // makes show fall back to the login type.
        payStatus = Integer.valueOf(responseEntity.getCode());
    }

    public void setGameInfo(ExitInfo gameInfo, boolean useCustomUrl) {
        // gameInfo is read only when useCustomUrl is true, so it may be null only together with
        // false. Call this before the first show, when initViews checks both fields.
        this.gameInfo = gameInfo;
        this.useCustomUrl = useCustomUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payEventListener = new RxManager();
        // Any event on this channel closes the dialog. The overridden dismiss then calls
        // unsubscribeAll on this manager, so dismiss relies on onCreate having run.
        payEventListener.subscribe("vip_inpay_guest_change_account", new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                dismiss();
            }
        });
        setContentView(R.layout.vip_pay_for_game);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        gameImage = (ImageView) findViewById(R.id.pay_for_game_image);
        toGameCenterButton = (Button) findViewById(R.id.vip_pay_for_to_game_center);
        alreadyPaidButton = (Button) findViewById(R.id.vip_pay_for_already);
        changeAccountButton = (Button) findViewById(R.id.vip_pay_for_change_account);
        titleView = (TextView) findViewById(R.id.pay_for_game_title);

        toGameCenterButton.setOnClickListener(this);
        alreadyPaidButton.setOnClickListener(this);
        changeAccountButton.setOnClickListener(this);
        gameImage.setOnClickListener(this);

        // The image is loaded on show only for a custom game with a non-empty image URL; otherwise
        // the layout's own image stays.
        if (useCustomUrl && !StringUtils2.isEmpty(gameInfo.getImageUrl())) {
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    DrawableLoader.loadInto(gameInfo.getImageUrl(), gameImage);
                }
            });
        }
    }

    @Override
    public void show() {
        // super.show runs onCreate the first time, so the views exist before the texts below are
        // set.
        super.show();
        if (AccountManager.getInstance().isReady()) {
            payType = "1";
        } else {
            payType = "2";
        }

        // A status of 0, left when setPayStatus was never called or received code 0, is replaced
        // by the login type, which then goes through the same switch.
        if (payStatus == 0) payStatus = AccountManager.getInstance().getLoginType();

        switch (payStatus) {
            case 10015:
                if (tryPlayEnded) {
                    titleView.setText(context.getString(R.string.iqiyigame_vip_pay_try_play_end));
                } else {
                    titleView.setText(context.getString(R.string.iqiyigame_not_own));
                }

                toGameCenterButton.setText(context.getString(R.string.iqiyigame_pay));
                changeAccountButton.setText(context.getString(R.string.pps_changeaccount));
                ReportManager.getInstance().reportPayPrompt(context, payType);
                break;
            case 10016:
                ReportManager.getInstance().reportRentExpired(context, payType);
                if (tryPlayEnded) {
                    titleView.setText(context.getString(R.string.iqiyigame_rent_expire_already_try_play_end));
                } else {
                    titleView.setText(context.getString(R.string.iqiyigame_rent_expire_already));
                }
                toGameCenterButton.setText(context.getString(R.string.iqiyigame_rent_expire_rent));
                changeAccountButton.setText(context.getString(R.string.pps_changeaccount));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_for_game_image:
                openGame();
                break;
            case R.id.vip_pay_for_to_game_center:
                switch (payStatus) {
                    case 10015:
                        // For 10015 the pay button is swapped for the already-paid button, which
                        // is what the user sees after coming back from the detail page.
                        toGameCenterButton.setVisibility(View.GONE);
                        alreadyPaidButton.setVisibility(View.VISIBLE);
                        launchGameDetail(AppConfig.getInstance().getGameId());
                        ReportManager.getInstance().reportPayClick(context, payFrom());
                        alreadyPaidButton.setText(context.getString(R.string.iqiyigame_vip_pay_for_already_pay));
                        break;
                    case 10016:
                        openUserActivity();
                        ReportManager.getInstance().reportAccountEvent83(context);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.vip_pay_for_already:
                int source = UserInfo.getInstance().getSource();
                ReportManager.getInstance().reportGameVip141(context, payFrom());
                // Sources 28 and 30 go to changeAccount with an empty code and a toast; every
                // other source gets the auto-login dialog with the payFrom code.
                if (source != 28 && source != 30) {
                    showLoading(payFrom());
                } else {
                    changeAccount("");
                    Toast.makeText(context, context.getString(R.string.iqiyigame_vip_pay_not_login), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.vip_pay_for_change_account:
                // Picks the same code that payFrom returns, checking the try-play flag first.
                if (tryPlayEnded) {
                    changeAccount("60");
                } else if (payStatus == 10016) {
                    changeAccount("61");
                } else {
                    changeAccount("62");
                }
                break;
        }
    }

    private String payFrom() {
        // Try-play end takes precedence over status: ended gives 60 whatever the status; otherwise
        // 10016 gives 61, and any other status, such as 10015, gives 62.
        return tryPlayEnded ? "60" : (payStatus == 10016 ? "61" : "62");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not simply close the dialog: after the report,
        // changeAccount dismisses it and finishes the host Activity.
        ReportManager.getInstance().reportPayOption(context, payFrom());
        changeAccount("");
    }

    private void launchGameDetail(String gameID) {
        // Without the other app, a fixed mobile site is opened in place of the detail page.
        if (IqiyiLauncher.isIqiyiInstalled((Activity) context)) {
            IqiyiLauncher.openGameDetail((Activity) context, gameID);
        } else {
            openWebsite();
        }
    }

    private void openWebsite() {
        Uri uri = Uri.parse("http://m.vendor.example/");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        context.startActivity(intent);
    }

    private void openUserActivity() {
        // The result for request code 1025 goes to the host Activity's onActivityResult, not to
        // this dialog; the from extra 61 matches what payFrom gives for status 10016 without
        // try-play end.
        Intent intent = new Intent(context, PPSUserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 34);
        bundle.putString("entrance", "2");
        bundle.putString("from", "61");
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 1025);
    }

    private void openGame() {
        if (IqiyiLauncher.isIqiyiInstalled((Activity) context)) {
            // With the app present, the page opens inside it as an H5 page: the custom detail URL
            // when enabled and non-empty, else GAME_URL.
            if (useCustomUrl && !StringUtils2.isEmpty(gameInfo.getDetailUrl())) {
                IqiyiLauncher.openH5Page((Activity) context, gameInfo.getDetailUrl());
            } else {
                IqiyiLauncher.openH5Page((Activity) context, GAME_URL);
            }
        } else {
            try {
                Uri uri;
                if (useCustomUrl && !StringUtils2.isEmpty(gameInfo.getDetailUrl())) {
                    uri = Uri.parse(gameInfo.getDetailUrl());
                } else {
                    uri = Uri.parse(GAME_URL);
                }
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                Uri uri = Uri.parse(GAME_URL);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                context.startActivity(intent);
            }
        }
    }

    private void showLoading(String from) {
        // This dialog is dismissed before the auto-login dialog is shown, and that dialog gets the
        // same from code.
        dismiss();
        AutoLoginDialog dialog = new AutoLoginDialog(context, R.style.PPSProgressDialog, from);
        dialog.show();
    }

    private void changeAccount(String from) {
        try {
            // The steps run in order inside one try: if ppsChangeAccount throws, the dialog is
            // already gone but the host Activity is not finished, and the trace is only printed.
            dismiss();
            new OpenController().ppsChangeAccount((Activity) context, from);
            ((Activity) context).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTryPlayEnded(Boolean tryPlayEnded) {
        // The Boolean is unboxed on assignment, so null throws. Set this before show, which reads
        // it for the title.
        this.tryPlayEnded = tryPlayEnded;
        if (this.tryPlayEnded) {
            ReportManager.getInstance().reportAccountEvent88(context);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        payEventListener.unsubscribeAll();
    }
}
