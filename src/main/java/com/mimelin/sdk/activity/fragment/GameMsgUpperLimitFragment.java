/*
 * Runs an SMS-upload verification screen for the phone number passed in the arguments. On creation
 * it requests the SMS text, the service number and an upToken, shows them, and enables two send
 * buttons. After the user sends, or returns from the SMS app, a loading dialog counts down 30
 * seconds while checkCodeUpBizStatus asks the server for an auth code, repeating every 5 seconds
 * through repeatHandler. A received code goes to phoneLogin when the screen was opened from login,
 * and to the IGetVCodeListener when one is set. The countdown and the poll loop share timer,
 * timerTask, time, times and isStopCheckUpStatus, and clearTimer stops both.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.log.SdkLog;
import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMsgUpperLimitFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backImage;
    private ProgressBar loading;
    private TextView getContentBtn, showPhoneText,serviceNumText;
    private RelativeLayout getContentLayout, showContentLayout;
    /**
     * phone and requestType come from the arguments. content, serviceNum and upToken are filled
     * only by a successful getPhoneCodeUpBiz, and are then used by the display methods, openSMSApp
     * and checkCodeUpBizStatus.
     */
    private String phone,requestType,content,serviceNum,upToken;
    private Button sendMsgBtn,sendOtherMsgBtn;
    private View mView;
    public static final int PERMISSIONCODE = 101;
    public static final String PHONE = "phone";
    public static final String REQUEST_TYPE = "requestType";
    public static final String IS_FROM_LOGIN = "isFromLogin";
    /**
     * Defaults to true when the argument is missing, so a received code triggers phone login
     * unless the caller passes false.
     */
    private boolean mIsLogin = true;

    /**
     * Set to 1 for the automatic first fetch and to 2 when the user taps retry, then reported as
     * text together with the phone.
     */
    private int is_fir_get;

    /**
     * smsRequstCode identifies the SMS app's result in onActivityResult. times counts the delayed
     * re-checks of the current polling round.
     */
    private int smsRequstCode = 102,times;
    private LoadingAlertDialog alertDialog;
    /**
     * Handles message 0, which is posted 5 seconds after a status check that did not return a
     * code. Setting isStopCheckUpStatus lets a message that is already queued arrive without
     * starting another request.
     */
    private Handler repeatHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Polls only while times is at most 5, so the counter allows six re-checks at most;
            // initTimer resets times, so each send attempt gets its own six polling retries.
            if (times <=5){
                times ++ ;
                if (!isStopCheckUpStatus){
                    checkCodeUpBizStatus();
                }
            }
        }
    };

    /**
     * Optional. When it is null, a received code is used only by the phone-login path.
     */
    private IGetVCodeListener mGetVCodeListener;

    public void setGetVCodeListener(IGetVCodeListener listener) {
        mGetVCodeListener = listener;
    }

    public interface IGetVCodeListener{
        void onGetVCode(String vcode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, phone and requestType stay null, and showContent's substring calls on
        // phone would throw once content loads.
        if (getArguments() != null){
            phone = getArguments().getString(PHONE);
            requestType = getArguments().getString(REQUEST_TYPE);
            mIsLogin = getArguments().getBoolean(IS_FROM_LOGIN,true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog is created after initView has already started the first content request. That
        // request's callbacks never touch the dialog; only the later status checks do.
        mView = inflater.inflate(R.layout.game_msg_upper_limit,container,false);
        initView();
        alertDialog = new LoadingAlertDialog(getActivity());
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending 5-second re-check so it doesn't fire against a destroyed fragment. The
        // one-second countdown timer is cancelled here too.
        repeatHandler.removeMessages(0);
        clearTimer();
        // Ticks the timer thread had already posted would otherwise still run handleMessage and
        // update the dialog after destruction.
        timeHandler.removeMessages(2);
    }

    private void initView() {
        backImage = (ImageView)mView.findViewById(R.id.game_msg_upper_back);
        getContentBtn = (TextView)mView.findViewById(R.id.game_msg_upper_get_repeat_btn);
        // Underlines the retry text so it reads as a link rather than a button.
        getContentBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        loading = (ProgressBar)mView.findViewById(R.id.game_msg_upper_loading);
        sendMsgBtn = (Button)mView.findViewById(R.id.game_msg_upper_send_btn);
        sendOtherMsgBtn = (Button) mView.findViewById(R.id.game_msg_upper_other_send_btn);
        getContentLayout = (RelativeLayout)mView.findViewById(R.id.game_msg_upper_get_content);
        showContentLayout = (RelativeLayout)mView.findViewById(R.id.game_msg_upper_show_content_layout);
        showPhoneText = (TextView) mView.findViewById(R.id.game_msg_upper_show_phone);
        serviceNumText =(TextView) mView.findViewById(R.id.game_msg_upper_show_content);
        getContentBtn.setOnClickListener(this);
        backImage.setOnClickListener(this);
        sendMsgBtn.setOnClickListener(this);
        sendOtherMsgBtn.setOnClickListener(this);
        is_fir_get = 1;
        GameActionController.getInstance().reportPhoneVerify(getActivity(),String.valueOf(is_fir_get), phone);
        // Hides both layouts, greys out the buttons and fires the content request, so the screen
        // always starts in the loading state.
        showGetContentLoadingView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.game_msg_upper_back:
                GameActionController.getInstance().reportClose(getActivity(), "24");
                backEvent();
                break;
            case R.id.game_msg_upper_get_repeat_btn:
                // The retry path reuses the same loading-and-request sequence as the first fetch;
                // only the reported value differs.
                is_fir_get = 2;
                GameActionController.getInstance().reportPhoneVerify(getActivity(),String.valueOf(is_fir_get), phone);
                showGetContentLoadingView();
                break;
            case R.id.game_msg_upper_send_btn:
                GameActionController.getInstance().reportSessionStart(getActivity());
                // Polling does not start here. It starts when the SMS app returns and
                // onActivityResult sees smsRequstCode.
                openSMSApp();
                break;
            case R.id.game_msg_upper_other_send_btn:
                GameActionController.getInstance().reportSessionEnd(getActivity());
                // Starts the countdown and polling right away, without going through the SMS app.
                // Unlike showDialog, it does not check whether the dialog is already showing.
                initTimer();
                alertDialog.show();
                checkCodeUpBizStatus();
                break;
        }
    }



    //拿到上行短信实体，并显示给用户
    private void getPhoneCodeUpBiz() {
        // Skips the request when the fragment is detached, so the screen stays in its loading
        // state.
        Activity activity = getActivity();
        if(activity!=null){
            SdkLog.logDebug("上行短信验证页");
            String token = AccountManager.getInstance().getUserSession().getAuthCookie();

            // "86" is sent as the country code with the bare phone number. The JSON reply is
            // parsed by hand below.
            AccountManager.getInstance().requestVerifyCode(activity, token, "86", phone, requestType, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject data) {
                    SdkLog.logDone("上行短信验证页");
                    try {
                        String code1 = data.getString("code");
                        // The data object is read before the code is checked. A failure reply
                        // without "data" therefore lands in the JSONException branch and shows the
                        // timeout toast instead of the server's msg.
                        JSONObject data1 = data.getJSONObject("data");
                        String msg = data.getString("msg");
                        if ("A00000".equals(code1)) {
                            content = data1.getString("content");
                            serviceNum = data1.getString("serviceNum");
                            upToken = data1.getString("upToken");
                            //拿到值之后，布局显示
                            showSendMsgView();
                        } else {
                            ToastGame.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            GameActionController.getInstance().reportPhoneFail(getActivity(), "1",msg,code1,phone);
                            // Switches to the retry layout. Both send buttons stay disabled
                            // because content and serviceNum were not refreshed.
                            showGetPhoneCodeUpBizView();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showGetPhoneCodeUpBizView();
                        ToastGame.makeText(getActivity(), getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                        GameActionController.getInstance().reportPhoneFail(getActivity(), "2",e.getMessage(),"",phone);
                    }

                }

                @Override
                public void onApiError(ApiException e) {
                    Activity activity = getActivity();
                    // The callback can arrive after the fragment has detached; in that case
                    // nothing is shown or reported.
                    if (activity != null) {
                        showGetPhoneCodeUpBizView();
                        ToastGame.makeText(getActivity(), e.message, Toast.LENGTH_SHORT).show();
                        GameActionController.getInstance().reportPhoneFail(getActivity(), "2","","",phone);
                    }
                }
            });
        }
    }

    /**
     * Failure state: the spinner is hidden, the retry link is shown, and both send buttons stay
     * disabled and greyed.
     */
    private void showGetPhoneCodeUpBizView() {
        loading.setVisibility(View.GONE);
        getContentLayout.setVisibility(View.VISIBLE);
        sendMsgBtn.setEnabled(false);
        sendMsgBtn.setBackgroundResource(R.color.game_button_gray);
        sendMsgBtn.setTextColor(getResources().getColor(R.color.game_black_38));
        sendOtherMsgBtn.setEnabled(false);
        sendOtherMsgBtn.setBackgroundResource(R.drawable.game_login_vcode);
        sendOtherMsgBtn.setTextColor(getResources().getColor(R.color.game_black_38));
    }


    /**
     * 查询双向短信的状态
     */
    private void checkCodeUpBizStatus() {
        Activity activity1 = getActivity();
        if(activity1!=null){
            // Sends the upToken from the last successful content request, which ties this check to
            // the SMS text the user was shown.
            AccountManager.getInstance().requestBindCode(getActivity(), phone, SdkConfig.mobileCompany, requestType, upToken, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject data) {
                    try {
                        String code = data.getString("code");
                        if ("A00000".equals(code)){
                            JSONObject data1 = data.getJSONObject("data");
                            String vCode = data1.getString("authCode");
                            // Also clears the timer and sets isStopCheckUpStatus, so a repeat
                            // message already queued does nothing.
                            dismissAlertDialog();
                            if (mIsLogin) {
                                phoneLogin(vCode);
                            }
                            if (mGetVCodeListener != null) {
                                mGetVCodeListener.onGetVCode(vCode);
                            }
                        } else {
                            // No code yet, so the check is retried in 5 seconds. Example: the
                            // first check plus at most six re-checks (times 0 to 5) roughly span
                            // the 30-second countdown, not counting request time.
                            repeatHandler.sendEmptyMessageDelayed(0, 5000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        repeatHandler.sendEmptyMessageDelayed(0, 5000);
                    }
                }

                @Override
                public void onApiError(ApiException e) {
                    // A transport error ends both polling and the countdown. The user has to send
                    // again to restart them.
                    dismissAlertDialog();
                    ToastGame.makeText(GameMsgUpperLimitFragment.this.getActivity(), e.message, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    // 手机登录
    private void phoneLogin(final String vCode) {
        final Activity activity = getActivity();
        if(activity!=null){
            // Clears the countdown text left by the polling phase before the same dialog is reused
            // as the login spinner.
            alertDialog.setText("");
            alertDialog.show();// 显示加载中
            GameActionController.getInstance().reportLoginWay(getActivity(), "6", "24");
            AccountManager.getInstance().loginByPhoneCode(getActivity(), phone, SdkConfig.mobileCompany, "22", vCode,
                    new ResultCallback<HttpResponseEntity>() {
                        @Override
                        public void onResult(final HttpResponseEntity data) {
                            alertDialog.dismiss();

                            final String code = data.getCode();
                            final String message = data.getMessage();
                            if ("A00000".equals(code)) {
                                // Reports the login success first, then finishes the host
                                // activity, which also closes this screen.
                                loginSuccessPB(data);
                                getActivity().finish();
                            } else {
                                // On failure the toast appears at once, while the failure report
                                // waits for the IP lookup and falls back to an empty IP if the
                                // lookup fails.
                                final String isHa = data.getIsHa();
                                NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
                                    @Override
                                    public void onResult(String ipAddress) {
                                        GameActionController.getInstance().reportPhoneLoginFail(getActivity(), "24", "1", message, code, phone, vCode, isHa, code, ipAddress,data.getDnsIp(),data.getHaIp());
                                    }

                                    @Override
                                    public void onApiError(ApiException e) {
                                        GameActionController.getInstance().reportPhoneLoginFail(getActivity(), "24", "1", message, code, phone, vCode, isHa, code, "",data.getDnsIp(),data.getHaIp());
                                    }
                                });
                                ToastGame.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onApiError(final ApiException e) {
                            alertDialog.dismiss();
                            // Same pattern as the failure branch above. When the IP lookup itself
                            // fails, the report uses the lookup error's requestId, title and
                            // category instead of the login error's.
                            NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
                                @Override
                                public void onResult(String ipAddress) {
                                    GameActionController.getInstance().reportPhoneLoginFail(getActivity(), "24", "2", "", "", phone, vCode, e.requestId, "", ipAddress,e.title,e.category);
                                }

                                @Override
                                public void onApiError(ApiException ex) {
                                    GameActionController.getInstance().reportPhoneLoginFail(getActivity(), "24", "2", "", "", phone, vCode, ex.requestId, "", "",ex.title,ex.category);
                                }
                            });
                            ToastGame.makeText(getActivity(), e.message, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Entered at start, on retry and when the countdown expires. Each call issues a new content
     * request, so a success replaces content, serviceNum and upToken.
     */
    private void showGetContentLoadingView() {
        loading.setVisibility(View.VISIBLE);
        showContentLayout.setVisibility(View.GONE);
        getContentLayout.setVisibility(View.GONE);
        sendMsgBtn.setEnabled(false);
        sendMsgBtn.setBackgroundResource(R.color.game_button_gray);
        sendMsgBtn.setTextColor(getResources().getColor(R.color.game_black_38));
        sendOtherMsgBtn.setEnabled(false);
        sendOtherMsgBtn.setBackgroundResource(R.drawable.game_login_vcode);
        sendOtherMsgBtn.setTextColor(getResources().getColor(R.color.game_black_38));
        getPhoneCodeUpBiz();
    }


    /**
     * Ready state: the content layout is shown and both buttons are enabled and recoloured, the
     * first as the primary action.
     */
    private void showSendMsgView() {
        sendMsgBtn.setEnabled(true);
        sendOtherMsgBtn.setEnabled(true);
        loading.setVisibility(View.GONE);
        showContentLayout.setVisibility(View.VISIBLE);
        showContent();
        showServiceNumText();
        sendMsgBtn.setTextColor(getResources().getColor(R.color.game_white));
        sendMsgBtn.setBackgroundResource(R.drawable.game_corner_green_button);
        sendOtherMsgBtn.setTextColor(getResources().getColor(R.color.bottom_bar_text_select));
        sendOtherMsgBtn.setBackgroundResource(R.drawable.game_register_email);
    }

    private void showContent() {
        String getPhoneString = getString(R.string.game_use_phone);
        // Masks the middle digits, for example "13812345678" becomes "138" + " **** " + "5678".
        // The phone must have at least 7 characters for substring(7) to work.
        String phoneShowNumber = phone.substring(0,3) + " **** " + phone.substring(7);
        String showContent = getPhoneString + "+86 " + phoneShowNumber;
        SpannableString spannableString = new SpannableString(showContent);
        ForegroundColorSpan spanColorBlack = new ForegroundColorSpan(getResources().getColor(R.color.bottom_bar_text_select));
        // The span starts right after the label, so only "+86" and the masked number are coloured.
        int blackStartIndex = getPhoneString.length();
        spannableString.setSpan(spanColorBlack, blackStartIndex, showContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        showPhoneText.setText(spannableString);
    }

    private void showServiceNumText() {
        String sendMsgString = getString(R.string.game_send_msg_limit);
        // Produces label + “content”到 serviceNum. The cut copy without serviceNum below marks
        // where the number starts.
        String showContentString = sendMsgString +"“" + content + "”"+"到 " + serviceNum;
        String cutShowContentString = sendMsgString +"“" + content + "”"+"到 ";
        SpannableStringBuilder style = new SpannableStringBuilder(showContentString);
        // The +1 skips the opening quote. Example: with a 4-character label and content "ABC", the
        // span covers indices 5 to 8, exactly ABC.
        int blackStartIndex = sendMsgString.length()+1;
        int endIndex = sendMsgString.length()+1+ content.length() ;
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bottom_bar_text_select)), blackStartIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours everything after "到 ", which is the service number.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bottom_bar_text_select)), cutShowContentString.length(), showContentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceNumText.setText(style);
    }

    private void openSMSApp(){
        // The smsto: URI fills in the recipient and sms_body fills in the text; the user still
        // sends the message in the SMS app.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + serviceNum));
        smsIntent.putExtra("sms_body", content);
        // Using a result lets the return from the SMS app start polling. The resultCode is not
        // checked, so returning without sending also starts it.
        startActivityForResult(smsIntent, smsRequstCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request code starts polling, including a cancelled one.
        if(smsRequstCode == requestCode){
            showDialog();
        }
    }

    private void showDialog() {
        // The guard keeps a second countdown and poll chain from starting while one is already
        // running.
        if (!alertDialog.isShowing()){
            initTimer();
            alertDialog.show();
            checkCodeUpBizStatus();//定时查询状态
        }
    }

    private void backEvent() {
        dismissFragment();
    }

    boolean isStopCheckUpStatus;
    private long time;
    private void initTimer() {
        isStopCheckUpStatus = false;
        times = 0;
        // 30000 ms counted down in 1000 ms ticks. The dialog shows 30s, 29s … 0s, and on the tick
        // after 0s the time drops below zero and the round expires.
        time = 30000;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // 需要做的事:发送消息
                timeHandler.sendEmptyMessage(2);
            }
        };
        // Ticks run on the Timer's thread, so each one only posts message 2 and the UI is updated
        // in timeHandler.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * The timer is stopped before the dialog closes, so no tick rewrites the text of a dismissed
     * dialog.
     */
    private void dismissAlertDialog() {
        clearTimer();
        alertDialog.dismiss();
    }

    private void clearTimer() {
        // The flag is set first, so a repeat check that is already queued stops the poll chain.
        // Cancelling the Timer does not remove ticks that were already posted.
        isStopCheckUpStatus = true;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private Timer timer;
    private TimerTask timerTask;
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (alertDialog != null) {
                        // Shows the remaining whole seconds next to the loading text before
                        // decrementing.
                        alertDialog.setText(getString(R.string.iqiyigame_up_biz_loading_msg) + " " + (int) (time / 1000) + "s");
                    }
                    time = time - 1000;
                    // On expiry, polling and the countdown stop, the dialog closes, and a fresh
                    // content request starts, followed by a long error toast.
                    if (time < 0) {
                        clearTimer();
                        dismissAlertDialog();
                        showGetContentLoadingView();
                        ToastGame.makeText(getActivity(), getString(R.string.iqiyigame_up_biz_error_msg), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    // 登录成功后 反馈包
    private void loginSuccessPB(HttpResponseEntity data) {
        // These values are read before the asynchronous IP lookup so that both callbacks report
        // the same fields.
        final String isHa = data.getIsHa();
        final String haFailCode = data.getHaFailCode();
        final String dnsIp = data.getDnsIp();
        final String haIp = data.getHaIp();
        // Only isHa "1" waits for the IP fetch before reporting success. Other values report
        // right away with an empty IP.
        if ("1".equals(isHa)) {
            NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
                @Override
                public void onResult(String ipAddress) {
                    GameActionController.getInstance().reportLoginSuccess(getActivity(), "6", "24", isHa, haFailCode, ipAddress,dnsIp,haIp);
                }

                @Override
                public void onApiError(ApiException e) {
                    GameActionController.getInstance().reportLoginSuccess(getActivity(), "6", "24", isHa, haFailCode, "",dnsIp,haIp);
                }
            });
        } else {
            GameActionController.getInstance().reportLoginSuccess(getActivity(), "6", "24", isHa, haFailCode, "",dnsIp,haIp);
        }
    }
}
