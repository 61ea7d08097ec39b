/*
 * Runs the payment screen: it reads the amount, role, server and product extras from the launching
 * Intent, asks PayPresenter to load the order and its pay channels, and then shows either the
 * order layout or a retry panel. The activity is the CreateOrderView that PayPresenter calls back.
 * onGetDataSuccess fills the channel list and order summary. The confirm button creates an order
 * by card, app, web page or the VIP createOrder path, depending on payFrom and the selected
 * channel. Order changes, discount clicks and close requests arrive as named events on mRxmanager,
 * and each step sends report events through GameActionController using counters and pay-type
 * strings kept in fields.
 */
package com.mimelin.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.core.order.Setting;
import com.iqiyi.gamesdk.core.order.coupon.OrderDiscount;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.log.SdkLog;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.openudid.DataVerification;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.PaymentBasePayChannelAdapter;
import com.mimelin.sdk.activity.adapter.PaymentLandPayChannelAdapter;
import com.mimelin.sdk.activity.adapter.PaymentPortraitPayChannelAdapter;
import com.mimelin.sdk.activity.fragment.PaymentDiscountListFragment;
import com.mimelin.sdk.activity.fragment.PaymentWebFragment;
import com.mimelin.sdk.activity.fragment.TitleWebviewFragment;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.NoTouchShadow;
import com.mimelin.sdk.activity.widget.PaymentInfoView;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.controller.PaymentController;
import com.mimelin.sdk.errors.CodedSdkException;
import com.mimelin.sdk.errors.DefaultSdkException;
import com.mimelin.sdk.presenter.CreateOrderView;
import com.mimelin.sdk.presenter.PayPresenter;
import com.mimelin.sdk.presenter.SdkRequestParams;
import com.mimelin.sdk.utils.common.ChannelCodes;
import com.mimelin.sdk.utils.common.EventDispatcher;

import java.util.List;

import rx.functions.Action1;

/**
 * The five callbacks from onCreateOrderAndPaySuccess to onPayFail return early once the activity
 * is destroyed or finishing, so a late result from the presenter changes nothing.
 */
public class PaymentCenterActivity extends BaseFragmentActivity implements View.OnClickListener, CreateOrderView {

    // 支付中心布局
    private ImageView ivBack, ivCustomService;
    private FrameLayout flDataError;
    private RelativeLayout rlDataSuccess;
    private Button btnRetry;
    private PaymentInfoView viewPaymentInfo;
    private TextView tvConfirm, tvActualPrice;
    private ListView lvPayChannels;
    /**
     * Holds either the landscape or the portrait adapter, chosen in initView; createOrderAction
     * also reads the typed card number and password from it.
     */
    private PaymentBasePayChannelAdapter mPayChannelAdapter;
    private LoadingAlertDialog dlgLoading;
    private NoTouchShadow vNotouchShadow;
    /**
     * Current order with its selected channel in getParent. It is null until onGetDataSuccess and
     * is replaced on each payment_changed event; the confirm, discount and web pay code read it.
     */
    private OrderDiscount mOrder;
    /**
     * Fragment container for the discount list: the side container in landscape, the fullscreen
     * container in portrait.
     */
    private int mDiscountsContainerId = 0;

    /**
     * Read from the money extra, default 0. It goes to openSdk, to createOrder as a string, and to
     * the dispatch calls on success or failure.
     */
    private int mTotalPrice;
    private String mCustomParameter;
    /**
     * Read from the isLeavePlatform extra; when true, confirming the quit dialog calls
     * leavePlatform before finishing.
     */
    private boolean mNeedLeavePlatform;
    private PayPresenter mPresenter = new PayPresenter(this);
    /**
     * Set when the retry panel is shown and never cleared, so every later page type is 33 instead
     * of 19.
     */
    private boolean mIsErrorPageShown = false;
    /**
     * mPrefWay4PB and mPayType4PB follow the current channel selection. mDefaultPayType4PB keeps
     * the icon from the latest load, so createOrderPingBack can report whether the user kept that
     * channel.
     */
    private String mPrefWay4PB = "";
    private String mPayType4PB = "";
    private String mDefaultPayType4PB = "";
    /**
     * Counts confirm presses, including presses later rejected by the login or install checks. It
     * is sent with quit, customer-service and prepare reports.
     */
    private int mConfirmTimes4PB = 0;
    private RxManager mRxmanager;
    /**
     * Set to "1" when AccountManager.isReady() at initData, otherwise "2"; sent with the start,
     * prepare, success and failure reports.
     */
    private String shiwan;

    /**
     * 标记支付失败次数，用于上报
     */
    private int mPayFailedTimes4PB = 0;

    /**
     * Read from the from extra, default 0. Compared with PayPresenter.DEFAULT_MODE to switch
     * between the product flow (createOrderForPayGameVIP, product name, formatted total) and the
     * channel flow (createOrderAction, game name, payable amount).
     */
    private int payFrom;
    private String productId;
    private String productName;
    /**
     * Taken from Setting.getUrl() in onCreateOrderSuccess; reports sent before an order exists
     * carry null.
     */
    private String orderId;
    private String entrance;
    private FrameLayout containPaymentInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager.getInstance().isLoginFinished()) {
            ToastGame.makeText(this, getString(R.string.mimelin_payment_notlogin), Toast.LENGTH_SHORT).show();
            finish();
        }
        mRxmanager = new RxManager();
        // getPaymentFrom must run before initView, because initView uses payFrom to set up the
        // info view and the adapter. initData then reads the remaining extras and starts the load.
        getPaymentFrom();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog, calls unsubscribe on mRxmanager, which holds the
        // subscriptions made in initView and onGetDataSuccess, and destroys the info view.
        dlgLoading.dismiss();
        mRxmanager.unsubscribe();
        viewPaymentInfo.destroy();
    }

    private void initView() {
        setContentView(R.layout.act_payment_center);
        ivBack = findViewById(R.id.iv_back);
        ivCustomService = findViewById(R.id.iv_custom_service);
        flDataError = findViewById(R.id.fl_data_error);
        btnRetry = findViewById(R.id.btn_retry);
        rlDataSuccess = findViewById(R.id.rl_data_success);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvActualPrice = findViewById(R.id.tv_actual_price);
        lvPayChannels = findViewById(R.id.lv_pay_channels);
        vNotouchShadow = findViewById(R.id.v_notouch_shadow);
        dlgLoading = new LoadingAlertDialog(this);
        // Built in code rather than taken from the layout; where it is attached depends on the
        // orientation check below.
        viewPaymentInfo = new PaymentInfoView(this);

        ivBack.setOnClickListener(this);
        ivCustomService.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // Only the DEFAULT_MODE flow passes payFrom to the info view.
        if (payFrom == PayPresenter.DEFAULT_MODE) {
            viewPaymentInfo.setPayFrom(payFrom);
        }
        // 横竖框判断展示的内容以及列表样式
        if (KeyboardUtils.isLandscape(this)) {
            // Landscape: the discount list opens in the side container, and the info view is added
            // to contain_payment_info.
            mDiscountsContainerId = R.id.contain_payment_fragment;
            mPayChannelAdapter = new PaymentLandPayChannelAdapter(this);
            mPayChannelAdapter.setPayFrom(payFrom);
            containPaymentInfo = findViewById(R.id.contain_payment_info);
            containPaymentInfo.addView(viewPaymentInfo);
        } else {
            // Portrait: the discount list opens fullscreen, and the info view is handed to the
            // adapter instead of being added to a container here.
            mDiscountsContainerId = R.id.container_fragment_fullscreen;
            mPayChannelAdapter = new PaymentPortraitPayChannelAdapter(this, viewPaymentInfo);
            mPayChannelAdapter.setPayFrom(payFrom);
        }
        lvPayChannels.setAdapter(mPayChannelAdapter);
        // 监听跳转优惠券
        mRxmanager.subscribe("payment_click_discount_title", new Action1<String>() {
            @Override
            public void call(String obj) {
                redirectDiscountFragment();
            }
        });
    }

    private void initData() {
        // Assumes getIntent().getExtras() is non-null, as does every extra read in this activity.
        // Role and server ids are checked and stored in AppConfig before the other extras are
        // read.
        verifyRoleAndServerId(getIntent().getExtras().getString("roleId"),
                getIntent().getExtras().getString("serverId"));
        mNeedLeavePlatform = getIntent().getExtras().getBoolean("isLeavePlatform", false);
        mTotalPrice = getIntent().getExtras().getInt("money", 0);
        mCustomParameter = getIntent().getExtras().getString("customParameter");
        // 用来上报使用
        entrance = getIntent().getExtras().getString("entrance", "");
        // 判断是游客还是平台账号
        if (AccountManager.getInstance().isReady()) {
            shiwan = "1";
        } else {
            shiwan = "2";
        }
        // The info view title is the product name in DEFAULT_MODE and the game name otherwise.
        if (payFrom == PayPresenter.DEFAULT_MODE) {
            viewPaymentInfo.setPaymentContent(productName);
        } else {
            viewPaymentInfo.setPaymentContent(AppConfig.getInstance().getGameName());
        }
        viewPaymentInfo.setTotalPrice(mTotalPrice);

        // Shows the loading dialog and starts the load; the result arrives in onGetDataSuccess or
        // onGetDataFail.
        getInitDatasAction();
        if (payFrom != PayPresenter.DEFAULT_MODE) {
            // 上报支付准备界面展示
            GameActionController.getInstance().reportVipAction(PaymentCenterActivity.this, "19");
        }
    }

    private void getPaymentFrom() {
        // Defaults when absent: payFrom 0, and empty strings for productId and productName.
        payFrom = getIntent().getExtras().getInt("from", 0);
        productId = getIntent().getExtras().getString("productId", "");
        productName = getIntent().getExtras().getString("productName", "");
    }

    /**
     * The role id is checked first, so a bad role id reports only the role error. In split mode
     * the verified server id goes to devServerId and serverId is blanked; otherwise it is the
     * reverse. DefaultSdkException is handled as a role id failure and CodedSdkException as a
     * server id failure. Each logs, shows a toast and finishes.
     */
    private void verifyRoleAndServerId(String roleId, String serverId) {
        try {
            DataVerification.verifyRoleId(roleId);
            AppConfig.getInstance().setRoleId(roleId);
            if (EventDispatcher.isSplitMode(this)) {
                AppConfig.getInstance().setServerId("");
                AppConfig.getInstance().setDevServerId(DataVerification.verifyServerId(serverId));
            } else {
                AppConfig.getInstance().setServerId(DataVerification.verifyServerId(serverId));
                AppConfig.getInstance().setDevServerId("");
            }
        } catch (DefaultSdkException e) {
            Log.e("PPSSDKPlatfrom", getString(R.string.mimelin_payment_roleid_invalid));
            GeneraryUsing.showToast(this, "payment:" + getString(R.string.mimelin_payment_roleid_invalid));
            finish();
        } catch (CodedSdkException e) {
            Log.e("PPSSDKPlatfrom", getString(R.string.mimelin_payment_serverid_invalid));
            GeneraryUsing.showToast(this, "payment:" + getString(R.string.mimelin_payment_serverid_invalid));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // btn_retry reloads and reports 33 directly. tv_confirm takes the VIP order path in
        // DEFAULT_MODE and the channel path otherwise.
        switch (v.getId()) {
            case R.id.iv_back:
                backAction();
                break;
            case R.id.iv_custom_service:
                redirectCustomServiceFragment();
                break;
            case R.id.btn_retry:
                getInitDatasAction();
                // 直接上报页面展示
                GameActionController.getInstance().reportVipAction(PaymentCenterActivity.this, "33");
                break;
            case R.id.tv_confirm:
                if (payFrom == PayPresenter.DEFAULT_MODE) {
                    createOrderForPayGameVIP();
                } else {
                    createOrderAction();
                }
                break;
        }
    }

    @Override
    public void onActivityBackPressed() {
        // Back closes the top fragment when one is stacked; with none, backAction shows the quit
        // dialog.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            backAction();
        } else {
            removeCurrentFragmentDirectly();
        }
    }

    @Override
    public void onGetDataSuccess(OrderDiscount order) {
        this.mOrder = order;
        // recalculate runs before the adapter, report fields and views read the order.
        this.mOrder.recalculate();
        mPrefWay4PB = GameActionController.getInstance().mapPayMode(mOrder.isManualMode(), mOrder.getState());
        // Both pay type fields start from the same icon. Only mPayType4PB follows later
        // payment_changed events, so comparing the two tells whether the default channel was kept.
        mPayType4PB = mOrder.getParent().getIcon();
        mDefaultPayType4PB = mOrder.getParent().getIcon();
        mPayChannelAdapter.setDatas(mOrder);
        mPayChannelAdapter.notifyDataSetChanged();
        dlgLoading.dismiss();
        // showDataSuccessView reads mOrder and mPayType4PB, so it must come after they are set.
        showDataSuccessView();
        updateOrderViews(mOrder);
        // 变更订单信息回调
        mRxmanager.subscribe("payment_changed", new Action1<OrderDiscount>() {
            @Override
            public void call(OrderDiscount obj) {
                mOrder = obj;
                mPrefWay4PB = GameActionController.getInstance().mapPayMode(mOrder.isManualMode(), mOrder.getState());
                mPayType4PB = mOrder.getParent().getIcon();
                updateOrderViews(mOrder);
            }
        });
        // 关闭界面监听
        mRxmanager.subscribe("payment_close_activity", new Action1<String>() {
            @Override
            public void call(String obj) {
                // In DEFAULT_MODE a close request is handled as a failed payment with an empty
                // message, which onPayFail replaces with the default text. Other modes simply
                // finish.
                if (payFrom == PayPresenter.DEFAULT_MODE) {
                    dlgLoading.dismiss();
                    onPayFail("");
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onGetDataFail(int code) {
        dlgLoading.dismiss();
        String method = "";
        String description = "";
        String network = "";
        // Code -4 finishes the activity. Every other code reports and shows the retry panel.
        // Example: -1 reports method 2, description 1007 and the net_fail string; -2 reports
        // method 2, 1006 and the timeout string; -5 reports method 23 with empty description and
        // network; any other code reports three empty strings.
        if (code == -4) { // 当前游戏无支付渠道
            GameActionController.getInstance().reportPhoneBindError(PaymentCenterActivity.this, "19", "23",
                    description, network);
            ToastGame.makeText(this, "当前游戏无支付渠道 ", Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (code == -1) {
                method = "2";
                description = 1007 + "";
                network = getString(R.string.net_fail);
            } else if (code == -2) {
                method = "2";
                description = 1006 + "";
                network = getString(R.string.net_time_out);
            } else if (code == -5) {
                method = "23";
            }
            // 上报数据失败
            String tempPageType = mIsErrorPageShown ? "33" : "19";
            GameActionController.getInstance().reportPhoneBindError(PaymentCenterActivity.this, tempPageType,
                    method, description, network);
            showDataErrorView();
            GameActionController.getInstance().reportVipTip(PaymentCenterActivity.this);
        }
    }

    @Override
    public void onGetMsgListSuccess(List<Message2> msgList) {
        // Message list results only fill and show, or hide, the message area of the info view.
        viewPaymentInfo.setMsgList(msgList);
        viewPaymentInfo.showMsg();
    }

    @Override
    public void onGetMsgListFail() {
        viewPaymentInfo.hideMsg();
    }

    @Override
    public void onCreateOrderSuccess(Setting order) {
        SdkLog.logDone("创建订单");
        // The order id comes from getUrl, and the same value is passed to payByChannel. When
        // isVisible is true, onPaySuccess runs directly and payByChannel is not called.
        orderId = order.getUrl();
        GameActionController.getInstance().reportPayStart(PaymentCenterActivity.this, mPayType4PB, getPaymentLPChoice(),
                orderId, productId, entrance, shiwan);
        if (order.isVisible()) {
            onPaySuccess();
        } else {
            mPresenter.payByChannel(PaymentCenterActivity.this, mOrder, order.getUrl(), order.getSubtitle());
        }
    }

    @Override
    public void onCreateOrderAndPaySuccess() {
        SdkLog.logDone("创建订单");
        // After destroy or finish the method returns before reporting or showing the dialog.
        if (this != null && !isDestroyed() && !isFinishing()) {
            dlgLoading.dismiss();
        } else {
            return;
        }
        // 上报支付开始
        GameActionController.getInstance().reportPayStart(PaymentCenterActivity.this, mPayType4PB, getPaymentLPChoice(), orderId,
                productId, entrance, shiwan);
        // Only the dialog's confirm dispatches event 2 with the total, shows the toast and
        // finishes; cancel leaves the screen open.
        PaymentController.getInstance().showPaySuccessDialog(this, new PaymentController.DialogCallBack() {
            @Override
            public void onConfirm() {
                EventDispatcher.getInstance().dispatch(2, mTotalPrice);
                PaymentController.getInstance().showPaySuccessToast(PaymentCenterActivity.this);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onCreateOrderFail(String result) {
        if (this != null && !isDestroyed() && !isFinishing()) {
            dlgLoading.dismiss();
        } else {
            return;
        }
        ToastGame.makeText(this, getString(R.string.iqiyigame_payment_createorder_fail),
                Toast.LENGTH_SHORT).show();
        // 上报支付错误
        GameActionController.getInstance().reportPayError(PaymentCenterActivity.this, mPayType4PB, "9", result,
                getPaymentLPChoice(), productId, entrance);
        // After a create failure the order state is refreshed and reposted as payment_changed, so
        // the subscriber set in onGetDataSuccess updates the views and report fields.
        mOrder.updateState();
        mRxmanager.post("payment_changed", mOrder);
    }

    @Override
    public void onCreateOrderNetworkFail(String message) {
        if (this != null && !isDestroyed() && !isFinishing()) {
            dlgLoading.dismiss();
        } else {
            return;
        }
        // The toast shows the presenter's message. The report uses code 2 with an empty result,
        // while onCreateOrderFail reports 9 with the result it received.
        ToastGame.makeText(this, message, Toast.LENGTH_SHORT).show();
        // 上报支付错误
        GameActionController.getInstance().reportPayError(PaymentCenterActivity.this, mPayType4PB, "2", "",
                getPaymentLPChoice(), productId, entrance);
    }

    @Override
    public void onPaySuccess() {
        if (this != null && !isDestroyed() && !isFinishing()) {
            dlgLoading.dismiss();
        } else {
            return;
        }
        // Each operand is 0 or 1, so the bitwise AND is nonzero only in DEFAULT_MODE. That branch
        // skips the toast when entrance is "2", sets result 2048, saves the channel sequence,
        // reports 69 if a payment failed earlier (else 64) and finishes. The other branch reports
        // an order query, dispatches event 2 with the total and finishes.
        if (((this != null ? 1 : 0) & (payFrom == PayPresenter.DEFAULT_MODE ? 1 : 0)) != 0) {
            if (!"2".equals(entrance)) {
                ToastGame.makeText(this, getString(R.string.iqiyigame_vip_pay_success), Toast.LENGTH_SHORT).show();
            }
            setResult(2048);
            mPresenter.saveChannelSequence(this, ChannelCodes.channelSequence);
            String reportType = mPayFailedTimes4PB > 0 ? "69" : "64";
            GameActionController.getInstance().reportGiftOrder(this, reportType, mPayType4PB, productId, orderId, entrance, shiwan);
            finish();
        } else {
            GameActionController.getInstance().reportOrderQuery(PaymentCenterActivity.this, mPayType4PB, orderId);
            EventDispatcher.getInstance().dispatch(2, mTotalPrice);
            PaymentController.getInstance().showPaySuccessToast(this);
            finish();
        }
    }

    @Override
    public void onPayFail(String failResult) {
        if (this != null && !isDestroyed() && !isFinishing()) {
            dlgLoading.dismiss();
        } else {
            return;
        }
        // TextUtils.isEmpty also covers null, so a missing message is reported as the default
        // failure text.
        if (TextUtils.isEmpty(failResult)) {
            failResult = getResources().getString(R.string.mimelin_payment_failed);
        }
        GameActionController.getInstance().reportPayFailWithOrder(PaymentCenterActivity.this, mPrefWay4PB, mPayType4PB, "5",
                failResult, getPaymentLPChoice(), productId, orderId, entrance, shiwan);
        // Incremented after the report, so the first failure reports choice 64 in DEFAULT_MODE and
        // every later report there carries 69.
        mPayFailedTimes4PB++;
        // DEFAULT_MODE only shows a toast and stays open for another try. Other modes show the
        // failed dialog, whose confirm dispatches event 3 with the total and finishes.
        if (this != null && payFrom == PayPresenter.DEFAULT_MODE) {
            ToastGame.makeText(this, getString(R.string.iqiyigame_retry_to_pay), Toast.LENGTH_SHORT).show();
        } else {
            PaymentController.getInstance().showPayFailedDialog(this, new PaymentController.DialogCallBack() {
                @Override
                public void onConfirm() {
                    if (payFrom != PayPresenter.DEFAULT_MODE) {
                        EventDispatcher.getInstance().dispatch(3, mTotalPrice);
                    }
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 返回
     */
    private void backAction() {
        // 退出
        String reportType = payFrom == PayPresenter.DEFAULT_MODE ? "64" : "19";
        // Reported before the dialog opens, with 64 in DEFAULT_MODE and 19 otherwise.
        GameActionController.getInstance().reportPayClick(PaymentCenterActivity.this, reportType);

        PaymentController.getInstance().showQuitPaymentDialog(this, new PaymentController.DialogCallBack() {

            @Override
            public void onConfirm() {
                // Confirm reports 21 and cancel reports 20. Both carry the confirm count and a
                // page type of 64 in DEFAULT_MODE, otherwise 33 or 19 depending on
                // mIsErrorPageShown.
                String tempPageType = mIsErrorPageShown ? "33" : "19";
                String reportType = payFrom == PayPresenter.DEFAULT_MODE ? "64" : tempPageType;
                // 上报退出弹窗选择
                GameActionController.getInstance().reportEvent(PaymentCenterActivity.this, "21", mConfirmTimes4PB, reportType);
                // leavePlatform runs before finish only when the isLeavePlatform extra was true.
                if (mNeedLeavePlatform) {
                    EventDispatcher.getInstance().leavePlatform();
                }
                finish();
            }

            @Override
            public void onCancel() {
                String tempPageType = mIsErrorPageShown ? "33" : "19";
                String reportType = payFrom == PayPresenter.DEFAULT_MODE ? "64" : tempPageType;
                // 上报退出弹窗选择
                GameActionController.getInstance().reportEvent(PaymentCenterActivity.this, "20", mConfirmTimes4PB, reportType);
            }

        });
    }

    /**
     * 初始化数据
     */
    private void getInitDatasAction() {
        // Hides the retry panel so a retry shows only the loading dialog. setMode is applied
        // before openSdk on every load, including retries.
        flDataError.setVisibility(View.GONE);
        dlgLoading.show();
        mPresenter.setMode(payFrom);
        mPresenter.openSdk(this, mTotalPrice);
    }

    /**
     * 初始化底部消息列表
     */
    private void getMsgListAction() {
        mPresenter.loadPaymentMessages();
    }

    /**
     * 创建订单
     */
    private void createOrderAction() {
        // Counted even when the login check below rejects the press.
        mConfirmTimes4PB++;
        UserInfo userInfo = AccountManager.getInstance().getUserSession();
        // A missing session or uid stops here with a toast and no report.
        if (!AccountManager.getInstance().isLoginFinished() || userInfo == null || userInfo.getUid() == null) {
            ToastGame.makeText(this, getString(R.string.mimelin_payment_notlogin), Toast.LENGTH_SHORT).show();
            return;
        }
        SdkLog.logDebug("创建订单");
        // 保存当前支付渠道
        ChannelCodes.channelSequence = mOrder.getParent().getIcon();
        // The channel kind comes from getRemark. payment_card and game_card pay by card,
        // client_plugin pays through an app, and any other value loads a web page in
        // PaymentWebFragment.
        if ("payment_card".equals(mOrder.getParent().getRemark()) || "game_card".equals(mOrder.getParent().getRemark())) {
            mPayChannelAdapter.clearPayCardFocus();
            // When the adapter flags a card error, nothing is sent and this method shows no
            // message.
            if (!mPayChannelAdapter.isPayCardErrorWarning()) {
                createOrderPingBack();
                dlgLoading.show();
                mPresenter.payByCard(PaymentCenterActivity.this, mCustomParameter, mOrder,
                        mPayChannelAdapter.getPayCardNum(), mPayChannelAdapter.getPayCardPwd());
            }
        } else if (mOrder.getParent().getRemark().equals("client_plugin")) {

            // 微信支付,需要微信安装
            if (mOrder.getParent().getIcon().equals("NOW_WECHAT_SDK")
                    || mOrder.getParent().getIcon().equals("WECHATH5")) {
                // 没安装微信,进行提示,return
                if (!PaymentController.getInstance().isWXInstalled(this)) {
                    // 上报支付错误
                    GameActionController.getInstance().reportPayError(PaymentCenterActivity.this, mPayType4PB, "18", "",
                            getPaymentLPChoice(), productId, entrance);
                    // Reached only for the icons NOW_WECHAT_SDK and WECHATH5 when isWXInstalled is
                    // false. Error 18 is reported and no prepare report or order follows.
                    PaymentController.getInstance().showWXNotInstallDialog(PaymentCenterActivity.this);
                    return;
                }
            }

            createOrderPingBack();
            dlgLoading.show();
            mPresenter.payByApp(PaymentCenterActivity.this, mCustomParameter, mOrder);
        } else { // 其他支付渠道
            // The web path shows no loading dialog; payByWap returns the URL that the web fragment
            // loads.
            createOrderPingBack();
            redirectWebPayFragment(mPresenter.payByWap(PaymentCenterActivity.this, mCustomParameter,
                    mOrder));
        }
    }

    /**
     * 游戏内VIP购买
     */
    private void createOrderForPayGameVIP() {
        mConfirmTimes4PB++;
        // The selected icon is sent as the last createOrder argument; only WECHAT_H5_MOBILE
        // requires isWXInstalled.
        String sonState = mOrder.getParent().getIcon();
        if ("WECHAT_H5_MOBILE".equals(sonState) && !PaymentController.getInstance().isWXInstalled(this)) {
            // 上报支付错误
            GameActionController.getInstance().reportPayError(PaymentCenterActivity.this, mPayType4PB, "18", "",
                    getPaymentLPChoice(), productId, entrance);
            PaymentController.getInstance().showWXNotInstallDialog(this);
            return;
        }
        ChannelCodes.channelSequence = mOrder.getParent().getIcon();
        createOrderPingBack();
        dlgLoading.show();
        // Example: mTotalPrice 600 is sent as "600" with type vip and the productId extra. Results
        // return through the CreateOrderView callbacks above.
        mPresenter.createOrder(this, "vip", productId,
                String.valueOf(mTotalPrice),
                sonState);
    }

    /**
     * 在线客服界面
     */
    private void redirectCustomServiceFragment() {
        // Reports the confirm count with page type 64 in DEFAULT_MODE, otherwise 33 or 19.
        String tempPageType = mIsErrorPageShown ? "33" : "19";
        String reportType = payFrom == PayPresenter.DEFAULT_MODE ? "64" : tempPageType;
        GameActionController.getInstance().reportConfirmTimes(PaymentCenterActivity.this, reportType, mConfirmTimes4PB);

        TitleWebviewFragment fragment = new TitleWebviewFragment();
        Bundle bundle = new Bundle();
        // The page URL is produced by SdkRequestParams.buildSignedParams for this activity.
        bundle.putString("url", SdkRequestParams.buildSignedParams(this));
        bundle.putString("title", getString(R.string.payment_server));
        bundle.putBoolean("isFromPay", true);
        // In landscape the screen is forced to portrait, and the fragment is told so through
        // isChangeOrientation2Portrait.
        if (KeyboardUtils.isLandscape(this)) {
            KeyboardUtils.setPortrait(this);
            bundle.putBoolean("isChangeOrientation2Portrait", true);
        }
        fragment.setArguments(bundle);
        switchFragment(null, fragment, true, R.id.container_fragment_fullscreen);
    }

    /**
     * 优惠卷界面
     */
    private void redirectDiscountFragment() {
        PaymentDiscountListFragment fragment = new PaymentDiscountListFragment();
        fragment.setOrder(mOrder);
        // The shadow stays visible for 500 ms while the list slides in. The same two slide
        // animations fill all four animation slots.
        vNotouchShadow.setVisibility(View.VISIBLE);
        // 出现阴影遮罩层，500毫秒后消失
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vNotouchShadow.setVisibility(View.GONE);
            }
        }, 500);
        // Uses the container chosen by orientation in initView, unlike the other fragments, which
        // always go fullscreen.
        switchFragment(null, fragment, true, mDiscountsContainerId,
                new int[]{R.anim.frag_slide_right_in, R.anim.frag_slide_right_out, R.anim.frag_slide_right_in,
                        R.anim.frag_slide_right_out});
    }

    /**
     * 网页支付界面
     */
    private void redirectWebPayFragment(String loadUrl) {
        PaymentWebFragment fragment = new PaymentWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("loadUrl", loadUrl);
        // Passes the URL with the order amount and the current mPrefWay4PB and mPayType4PB values.
        bundle.putInt("money", mOrder.getAmount());
        bundle.putString("pref_way", mPrefWay4PB);
        bundle.putString("p_type", mPayType4PB);
        fragment.setArguments(bundle);
        switchFragment(null, fragment, true, R.id.container_fragment_fullscreen);
    }

    /**
     * 数据请求失败界面展示
     */
    private void showDataErrorView() {
        flDataError.setVisibility(View.VISIBLE);
        rlDataSuccess.setVisibility(View.GONE);
        mIsErrorPageShown = true;
    }

    /**
     * 数据请求成功界面展示
     */
    private void showDataSuccessView() {
        flDataError.setVisibility(View.GONE);
        rlDataSuccess.setVisibility(View.VISIBLE);
        // Channel and category codes are built from the loaded order and reported only outside
        // DEFAULT_MODE, with page type 33 after a retry.
        String s = GameActionController.getInstance().buildChannelCodes(mOrder.getChildren());
        String reportType = mIsErrorPageShown ? "33" : "19";
        String s2 = GameActionController.getInstance().buildCategoryCodes(mOrder);
        if (payFrom != PayPresenter.DEFAULT_MODE) {
            GameActionController.getInstance().reportPayType(PaymentCenterActivity.this, s2, mPayType4PB, s, mPrefWay4PB,
                    reportType);
        }
    }

    /**
     * 刷新订单信息界面
     */
    private void updateOrderViews(OrderDiscount order) {
        // Discount and channel rows always follow the order.
        viewPaymentInfo.setDiscountPrice(order.isManualMode(), order.getState(), order.getDiscount());
        viewPaymentInfo.setPaymentChannel(order.getParent().getUrl());
        // DEFAULT_MODE shows the formatted total from the intent whatever the discount is. Other
        // modes show the order's payable amount after the U+FFE5 sign.
        if (payFrom == PayPresenter.DEFAULT_MODE) {
            tvActualPrice.setText(PayPresenter.formatPrice(mTotalPrice));
        } else {
            tvActualPrice.setText("\uffe5" + order.getPayable());
        }
    }

    /**
     * 创建订单时上报支付pingback
     */
    private void createOrderPingBack() {
        // The boolean is true when the selected channel icon still equals the one from the latest
        // load.
        GameActionController.getInstance().reportPayPrepare(
                PaymentCenterActivity.this,
                mPrefWay4PB,
                mPayType4PB,
                mDefaultPayType4PB.equals(mPayType4PB),
                mConfirmTimes4PB,
                getPaymentLPChoice(),
                productId, entrance, shiwan);
    }

    // 上报支付入口的标记
    private String getPaymentLPChoice() {
        // Example: DEFAULT_MODE with no failed payment gives 64, and after one failure gives 69;
        // any other mode always gives 19.
        return payFrom == PayPresenter.DEFAULT_MODE ? (mPayFailedTimes4PB > 0 ? "69" : "64") : "19";
    }
}
