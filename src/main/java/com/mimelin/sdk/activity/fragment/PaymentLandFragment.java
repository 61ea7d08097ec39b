/*
 * Runs the landscape top-up screen, where the user picks an amount, a payment channel and at most
 * one discount (voucher, points or channel rate), then places an order. onCreateView binds the
 * views and starts the shared channel loader with the amount and a DiscountListener. That listener
 * fills the channel grid and picks the default channel; later OrderChangeListener.onChange pushes
 * each recalculated order into showDiscount. The leftSelected field (1 amount, 2 discount, 3
 * channel) decides which left row is highlighted and which right panel is shown. Discount picks go
 * back to the loader through applyDiscount, gated by the static
 * PaymentDiscountActivity.PayDiscountItem, and createOrder checks the input before sending it to
 * card, in-app or web payment.
 */
package com.mimelin.sdk.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.core.order.coupon.OrderChangeListener;
import com.iqiyi.gamesdk.core.order.coupon.DiscountListener;
import com.iqiyi.gamesdk.core.order.Voucher;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PaymentDiscountActivity;
import com.mimelin.sdk.activity.adapter.PaymentChannelAdapter;
import com.mimelin.sdk.activity.adapter.PaymentMoneyAdapter;
import com.mimelin.sdk.activity.adapter.PaymentSpinnerAdapter;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GameGridView;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.activity.widget.MarqueeTextView;
import com.mimelin.sdk.activity.widget.ProgressDialog;
import com.mimelin.sdk.controller.PaymentController;
import com.mimelin.sdk.presenter.PaymentPresenter;
import com.mimelin.sdk.utils.config.PaymentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 横版方向充值界面
 */
public class PaymentLandFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        OrderChangeListener, PaymentChannelDiscountFragment.ChannelDiscountListener,
        PaymentVoucherLandFragment.VoucherListener {

    /**
     * Bundle key for the page title handed to PaymentWebFragment in startWapPay.
     */
    private static final String TITLE = "title";
    /**
     * Receives pref_way and the channel codes, but only in the UPMP branch of startAppPay. That
     * branch calls it without a null check, so it must be set through setPrefWayListener before
     * that path can run.
     */
    private PaymentPresenter.PrefWayListener prefWayCallBack;

    /**
     * The caller sets this after creating the fragment; nothing inside the class assigns it.
     */
    public void setPrefWayListener(PaymentPresenter.PrefWayListener callBack) {
        this.prefWayCallBack = callBack;
    }

    /**
     * Latest discount state for the order. It is set by the loader callback in onValue and by
     * onChange. showDiscountView and the three tab-background methods read it without a null
     * check, so they expect a loader result to have arrived first.
     */
    private com.iqiyi.gamesdk.core.order.coupon.OrderDiscount mOrder;

    /**
     * One progress dialog field is shared by card and in-app payment; each start replaces it, and
     * the callbacks dismiss whichever dialog it holds at that moment.
     */
    private ProgressDialog dialog;

    /**
     * Passed to the loader in onCreateView. The errorCode argument is not read; the result is
     * always pulled again from the loader singleton.
     */
    private DiscountListener listener = new DiscountListener() {

        @Override
        public void onValue(int errorCode) {
            // Takes the order from the loader rather than from the callback. Its children become
            // the channel list and its parent is treated as the default channel.
            mOrder = com.mimelin.sdk.payment.PayChannelLoader.getInstance().getChannelInfo();
            // 支付渠道信息
            mChannelList = mOrder.getChildren();
            // showDiscount runs before the report below, so the pref_way it sets is the one that
            // gets reported.
            showDiscount(mOrder);
            // With no channels the loading view stays visible, a failure toast appears and
            // mPayChannel is left as it was. On first load that is null, so the report below sends
            // an empty channel id.
            if (mChannelList.size() > 0) {
                loading.setVisibility(View.GONE);
                mChannelAdapter.setDataSource(mChannelList);
                mChannelAdapter.notifyDataSetChanged();
                // 默认选中支付渠道
                mPayChannel = mOrder.getParent();
                // Selecting the default channel also refreshes the right-hand panel for the
                // current leftSelected and tells the loader which channel is active.
                chooseChannel(mPayChannel);
            } else {
                GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_payment_qudao_loadfailed));
            }

            // Reports the offered categories, the default channel id, every channel code and the
            // current pref_way, with the fixed page code passed as the last argument.
            String mChannelInfo = GameActionController.getInstance().buildCategoryCodes(mOrder);
            GameActionController.getInstance().reportPayType(getActivity(), mChannelInfo, mPayChannel != null ? mPayChannel.getIcon() : "",
                    GameActionController.getInstance().buildChannelCodes(mChannelList), pref_way, "19");
        }

    };
    /**
     * Top-up amount shown with a ￥ prefix. Zero means no amount is fixed yet and the user must
     * choose one. It is saved across instance state and sent with every order.
     */
    private int money = 0;
    /**
     * Which left row is active: 1 for amount entry, 2 for the discount panel, 3 for the channel
     * grid. showLeftBackGroundColor and chooseChannel branch on it.
     */
    private int leftSelected = 1;
    /**
     * Stays -1 until the point field is cleared to a value of 0, when the watcher sets it to 0. It
     * is passed to the voucher fragment as "inputGold".
     */
    private int inputGold = -1;
    /**
     * Id of the voucher in effect, or empty. It is sent with in-app and web orders.
     */
    private String voucher_id = "";
    /**
     * Discount factor sent with orders as text. The voucher, points and reset paths set it to "1";
     * the channel path sets it to the channel ratio as text.
     */
    private String discount = "";

    private PaymentSpinnerAdapter typeAdapter;

    /**
     * Card sub-channels of the current card channel. Indexes in this list match the rows of
     * cardNameList and of the popup list.
     */
    private List<com.iqiyi.gamesdk.core.order.Category> cardChannelList;
    private List<String> cardNameList;

    /**
     * Card type (from getIcon), id (from getTitle) and display name (from getUrl) of the chosen
     * card sub-channel. They drive the input hints, the card checks and payWithCard.
     */
    private String cardChannelType;
    private String cardChannelId;
    private String cardChannelName;

    /**
     * Sort order and label ("0", "1" or "2") of the last limit entry that has a non-empty label.
     * showDiscount and showDiscountView refresh them, and the tab clicks read them.
     */
    private int position = -1;
    private String chooseItem = "";
    /**
     * Set in showDiscountView from whether the order limits contain keys "0", "1" and "2"; they
     * decide which discount tab buttons are visible.
     */
    private boolean isShowVoucher = false;
    private boolean isShowCredit = false;
    private boolean isShowScale = false;
    /**
     * Discount mode sent to analytics and the web page: "1" points, "2" voucher, "3" channel rate,
     * "4" none. It is rewritten by showDiscount and by each applyDiscount caller.
     */
    private String pref_way = "4";

    //  定义popupwindow
    private PopupWindow mCardPopupWindow;
    /**
     * Popup content for choosing a card type. It is rebuilt on every showCardType call.
     */
    private View mCardView;
    private ListView mCardListView;
    /**
     * Non-null while a voucher from the order is in effect. The points watcher clears it, and
     * startAppPay uses it to decide whether to show the closing dialog when the order is fully
     * covered.
     */
    public Voucher voucherModel;

    private EditText mPointEditText;
    private TextView goldWarningText;
    private TextView goldActualCountText;
    private TextView goldTipText;
    /**
     * Points per one yuan, taken from the quota period. Every points calculation in the watcher
     * divides by it.
     */
    private int gold_ratio;
    private LinearLayout channelDiscountFragment;
    private LinearLayout voucherFragment;
    private RelativeLayout rightPointLayout;
    /**
     * The user's point balance, taken from the quota limit.
     */
    private int userCredit;

    /**
     * Channel currently selected. It is null until the loader reports, and createOrder,
     * showInputView and chooseChannel return early while it is null.
     */
    private com.iqiyi.gamesdk.core.order.Category mPayChannel;
    private List<com.iqiyi.gamesdk.core.order.Category> mChannelList;
    private PaymentChannelAdapter mChannelAdapter;
    /**
     * gold_counts is the number of points spent and gold_money the yuan they deduct. The watcher
     * keeps gold_counts equal to gold_money * gold_ratio. Example: 2550 points at ratio 100 give
     * gold_money 25 and gold_counts 2500.
     */
    public int gold_counts;
    public int gold_money;
    private String customParameter;
    /**
     * Coupons of the latest order, filled only by onChange. showVoucherView iterates over it.
     */
    private List<Voucher> voucherList;
    /**
     * When true, a successful or cancelled payment also tells the event dispatcher to leave the
     * platform before the activity finishes.
     */
    private boolean isLeavePlatform;

    private Button voucher_btn, point_btn, channelDiscount_btn;
    private ImageView closeBtn, msgCloseImage;
    private LinearLayout payment_card;
    private TextView cardTypeTextView, cardInfoTextView;
    private EditText et_card_no, et_card_pwd;
    private View loading;
    private MarqueeTextView marqueeView;
    private RelativeLayout msgLayout;

    private TextView serverText, paymentTextView, channelTextView, voucherAndCreditLayoutTextView, discountNoTextView;
    private TextView myPoint, ratioText, alreadyCount;
    private GameGridView gGridView;
    private TextView rightText;
    private RelativeLayout rightInputMoneyLayout;
    private RelativeLayout putMoneyLayout, paymentChannelChooseLayout, voucherAndCreditLayout;

    private TextView moneyEditText;

    private EditText inputEditText;
    private Button inputButton;
    private Button moneyButton;
    private Button orderButton;

    private LinearLayout inputLayout;

    private LinearLayout rightDisountLayout;
    private TextView discountTextView;
    private GameGridView moneyGridView;
    private PaymentMoneyAdapter moneyAdapter;

    private PaymentPresenter presenter;

    /**
     * Arguments come first. The saved money is used only when the arguments gave 0, e.g. arguments
     * 0 and saved 50 give 50. The loader is reset so no channel or discount state from an earlier
     * screen survives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            money = getArguments().getInt("money");
            customParameter = getArguments().getString("customParameter");
            isLeavePlatform = getArguments().getBoolean("isLeavePlatform");
        }
        if (savedInstanceState != null && money == 0) {
            money = savedInstanceState.getInt("money");
        }

        // Discount and channel state start empty. The adapter is given the same list instance that
        // onValue later replaces through setDataSource.
        voucherModel = null;
        mChannelList = new ArrayList<com.iqiyi.gamesdk.core.order.Category>();
        mChannelAdapter = new PaymentChannelAdapter(getActivity(), mChannelList);
        gold_counts = 0;
        gold_money = 0;
        com.mimelin.sdk.payment.PayChannelLoader.getInstance().reset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("money", money);
    }

    /**
     * The order matters. Views are bound before listeners are attached and before showInputMoney
     * and showRightView read money. The loader starts only after that, because its callback writes
     * into these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.game_payment,
                container, false);
        initView(mainView);
        clickEvent();

        // At this point mPayChannel is still null, so the chooseChannel call inside showRightView
        // returns at once. The real channel selection waits for onValue.
        showInputMoney();
        showRightView();
        showLeftBackGroundColor();

        // Any exception from init is caught and dropped. The loading view is then hidden only if
        // onValue is called.
        try {
            com.mimelin.sdk.payment.PayChannelLoader.getInstance().init(getActivity(), money, listener);
        } catch (Exception ex) {
        }

        // The adapter and the OrderChangeListener are attached after init. Discount changes raised
        // through setOrderChangeListener then reach onChange.
        gGridView.setAdapter(mChannelAdapter);
        com.mimelin.sdk.payment.PayChannelLoader.getInstance().setOrderChangeListener(this);

        // The presenter fills the top message bar with the scrolling text. Closing it is handled
        // in onClick.
        presenter = new PaymentPresenter();
        presenter.loadPaymentMessages(getActivity(), msgLayout, marqueeView);
        return mainView;
    }

    /**
     * Every later method uses these fields, so this must run before any listener or view update.
     */
    private void initView(View mainView) {
        msgLayout = (RelativeLayout) mainView.findViewById(R.id.game_payment_top_msg_layout);
        marqueeView = (MarqueeTextView) mainView.findViewById(R.id.marquee_view);
        msgCloseImage = (ImageView) mainView.findViewById(R.id.game_payment_top_msg_close);

        loading = mainView.findViewById(R.id.loading);
        closeBtn = (ImageView) mainView.findViewById(R.id.payment_close);
        serverText = (TextView) mainView.findViewById(R.id.payment_server);
        putMoneyLayout = (RelativeLayout) mainView.findViewById(R.id.payment_order_layout);
        paymentChannelChooseLayout = (RelativeLayout) mainView.findViewById(R.id.payment_channel_choose_layout);
        channelTextView = (TextView) mainView.findViewById(R.id.payment_channel);
        discountTextView = (TextView) mainView.findViewById(R.id.payment_channel_discount_red);
        moneyEditText = (TextView) mainView.findViewById(R.id.payment_money);
        moneyButton = (Button) mainView.findViewById(R.id.payment_change_money);

        voucherAndCreditLayout = (RelativeLayout) mainView.findViewById(R.id.payment_discount);
        voucherAndCreditLayoutTextView = (TextView) mainView.findViewById(R.id.game_payment_discount_middle);
        discountNoTextView = (TextView) mainView.findViewById(R.id.game_discount_count);

        paymentTextView = (TextView) mainView.findViewById(R.id.payment_bottom_money);
        orderButton = (Button) mainView.findViewById(R.id.payment_bottom_pay);
        gGridView = (GameGridView) mainView.findViewById(R.id.payment_channel_gridview);

        rightText = (TextView) mainView.findViewById(R.id.game_payment_land_right_msg);
        rightInputMoneyLayout = (RelativeLayout) mainView.findViewById(R.id.game_payment_land_input_money_layout);
        rightDisountLayout = (LinearLayout) mainView.findViewById(R.id.game_payment_right_discount_layout);

        // Each helper below binds one right-hand panel: amount entry, card entry and discount
        // tabs.
        initInputMoneyView(mainView);
        initCardView(mainView);
        initDiscountView(mainView);
    }

    /**
     * The preset-amount grid and the custom-amount button share this fragment as listener.
     * onItemClick tells the grids apart by parent id.
     */
    private void initInputMoneyView(View mainView) {
        inputLayout = (LinearLayout) mainView.findViewById(R.id.game_payment_right_input_bottom);
        inputEditText = (EditText) mainView.findViewById(R.id.payment_input_edittext);
        inputButton = (Button) mainView.findViewById(R.id.payment_input_btn);
        moneyGridView = (GameGridView) mainView.findViewById(R.id.payment_input_moneygridview);
        moneyAdapter = new PaymentMoneyAdapter(getActivity());
        moneyGridView.setOnItemClickListener(this);
        inputButton.setOnClickListener(this);
    }

    /**
     * The card name list and the adapter are created empty here. showCardView fills them once a
     * card channel is chosen.
     */
    private void initCardView(View mainView) {
        cardNameList = new ArrayList<String>();
        // 初始化
        typeAdapter = new PaymentSpinnerAdapter(getActivity());
        payment_card = (LinearLayout) mainView.findViewById(R.id.payment_card);
        cardTypeTextView = (TextView) mainView.findViewById(R.id.payment_choose_card_type);
        cardTypeTextView.setOnClickListener(this);
        cardInfoTextView = (TextView) mainView.findViewById(R.id.mimelin_payment_card_info);
        cardInfoTextView.setOnClickListener(this);
        et_card_no = (EditText) mainView.findViewById(R.id.payment_card_number);
        et_card_pwd = (EditText) mainView.findViewById(R.id.mimelin_payment_card_pwd);

    }

    /**
     * Binds the three discount tab buttons, the points panel and the two containers that later
     * hold the voucher and channel-discount fragments.
     */
    private void initDiscountView(View mainView) {
        voucher_btn = (Button) mainView.findViewById(R.id.payment_dicount_voucher);
        point_btn = (Button) mainView.findViewById(R.id.payment_discount_point);
        channelDiscount_btn = (Button) mainView.findViewById(R.id.payment_discount_channel);

        voucher_btn.setOnClickListener(this);
        point_btn.setOnClickListener(this);
        channelDiscount_btn.setOnClickListener(this);

        rightPointLayout = (RelativeLayout) mainView.findViewById(R.id.game_payment_right_point_layout);

        mPointEditText = (EditText) mainView.findViewById(R.id.payment_point_edittext);
        ratioText = (TextView) mainView.findViewById(R.id.payment_point_scale);
        myPoint = (TextView) mainView.findViewById(R.id.payment_point_mypoint);
        alreadyCount = (TextView) mainView.findViewById(R.id.payment_point_alreadycount);

        // Every edit to the point field is handled by pointTextWatcher, including the text this
        // fragment sets itself.
        mPointEditText.addTextChangedListener(pointTextWatcher);

        voucherFragment = (LinearLayout) mainView.findViewById(R.id.game_payment_voucher_fragment);

        goldWarningText = (TextView) mainView.findViewById(R.id.payment_point_msg);
        goldActualCountText = (TextView) mainView.findViewById(R.id.payment_point_actual_count);
        goldTipText = (TextView) mainView.findViewById(R.id.payment_point_tip);

        channelDiscountFragment = (LinearLayout) mainView.findViewById(R.id.game_payment_channel_discount_fragment);
    }

    /**
     * Every clickable view on the left side routes to onClick, and the channel grid routes to
     * onItemClick.
     */
    private void clickEvent() {
        msgCloseImage.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        serverText.setOnClickListener(this);
        paymentChannelChooseLayout.setOnClickListener(this);
        moneyEditText.setOnClickListener(this);
        moneyButton.setOnClickListener(this);
        voucherAndCreditLayout.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        gGridView.setOnItemClickListener(this);

        // The discount row stays disabled until chooseChannel selects a non-card channel.
        voucherAndCreditLayout.setEnabled(false);
    }

    /**
     * With money <= 0 the amount can be edited; otherwise it is fixed and shown, e.g. money 30
     * shows ￥30 and hides the change button.
     */
    private void showInputMoney() {

        if (money <= 0) {
            moneyEditText.setEnabled(true);
            moneyButton.setVisibility(View.VISIBLE);
        } else {
            moneyEditText.setEnabled(false);
            moneyButton.setVisibility(View.GONE);
            moneyEditText.setText("￥" + money);
        }
    }

    /**
     * Money 0 opens the amount panel (leftSelected 1). Any other value opens the channel grid
     * (leftSelected 3).
     */
    private void showRightView() {
        if (money == 0) {
            leftSelected = 1;
            rightInputMoneyLayout.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.game_payment_land_right_input_msg));
            gGridView.setVisibility(View.GONE);
            payment_card.setVisibility(View.GONE);
            rightDisountLayout.setVisibility(View.GONE);
        } else {
            leftSelected = 3;
            rightInputMoneyLayout.setVisibility(View.GONE);
            gGridView.setVisibility(View.VISIBLE);
            rightDisountLayout.setVisibility(View.GONE);
            chooseChannel(mPayChannel);
        }
    }

    /**
     * Collects each sub-channel's getUrl() value as its display label. The first sub-channel
     * becomes the default type, id and name. If there are no children, the previous card fields
     * and hints are kept.
     */
    private void showCardView(com.iqiyi.gamesdk.core.order.Category payChannle) {
        cardNameList.clear();
        cardChannelList = payChannle.getChildren();

        if (cardChannelList != null && cardChannelList.size() > 0) {
            for (int i = 0; i < cardChannelList.size(); i++) {
                com.iqiyi.gamesdk.core.order.Category cardChannelInfo = cardChannelList.get(i);
                cardNameList.add(cardChannelInfo.getUrl());
            }
            if (cardNameList != null && cardNameList.size() > 0) {
                cardTypeTextView.setText(cardNameList.get(0));
            }
            typeAdapter.setDataSource(cardNameList);
            typeAdapter.notifyDataSetChanged();
            //默认第一个渠道
            cardChannelType = cardChannelList.get(0).getIcon();
            cardChannelId = cardChannelList.get(0).getTitle();
            cardChannelName = cardChannelList.get(0).getUrl();
            setCardPayEditHint();
        }
    }

    /**
     * Clears both card fields, then sets length hints by card type. Example: type "LTCZKHT" puts
     * "15" into the number hint and "19" into the password hint. An unlisted type keeps whatever
     * hints were already there.
     */
    private void setCardPayEditHint() {
        et_card_no.setText("");
        et_card_pwd.setText("");
        if ("YDCZKHT".equals(cardChannelType)) {
            et_card_no.setHint(String.format(getString(R.string.mimelin_payment_card_number_hint), "10-17"));
            et_card_pwd.setHint(String.format(getString(R.string.mimelin_payment_card_pwd_hint), "8-21"));
        } else if ("LTCZKHT".equals(cardChannelType)) {
            et_card_no.setHint(String.format(getString(R.string.mimelin_payment_card_number_hint), "15"));
            et_card_pwd.setHint(String.format(getString(R.string.mimelin_payment_card_pwd_hint), "19"));
        } else if ("JKCARDWAP".equals(cardChannelType)) {
            et_card_no.setHint(String.format(getString(R.string.mimelin_payment_card_number_hint), "16"));
            et_card_pwd.setHint(String.format(getString(R.string.mimelin_payment_card_pwd_hint), "16"));
        } else if ("SDOCARD".equals(cardChannelType)) {
            et_card_no.setHint(String.format(getString(R.string.mimelin_payment_card_number_hint), "16"));
            et_card_pwd.setHint(String.format(getString(R.string.mimelin_payment_card_pwd_hint), "8"));
        }
    }

    /**
     * Exactly one of the three left rows gets the highlight colour for the values 1, 2 and 3; any
     * other value leaves the colours unchanged.
     */
    private void showLeftBackGroundColor() {
        if (leftSelected == 1) {
            putMoneyLayout.setBackgroundColor(getResources().getColor(R.color.game_payment_landscape_right_bg));
            voucherAndCreditLayout.setBackgroundColor(getResources().getColor(R.color.text_color_white));
            paymentChannelChooseLayout.setBackgroundColor(getResources().getColor(R.color.text_color_white));
        } else if (leftSelected == 2) {
            putMoneyLayout.setBackgroundColor(getResources().getColor(R.color.text_color_white));
            voucherAndCreditLayout.setBackgroundColor(getResources().getColor(R.color.game_payment_landscape_right_bg));
            paymentChannelChooseLayout.setBackgroundColor(getResources().getColor(R.color.text_color_white));
        } else if (leftSelected == 3) {
            putMoneyLayout.setBackgroundColor(getResources().getColor(R.color.text_color_white));
            voucherAndCreditLayout.setBackgroundColor(getResources().getColor(R.color.text_color_white));
            paymentChannelChooseLayout.setBackgroundColor(getResources().getColor(R.color.game_payment_landscape_right_bg));
        }
    }

    // 显示金额选择
    private void showInputView() {
        // Fills the amount grid only once a channel is known.
        if (mPayChannel == null) {
            return;
        }

        // Options are a comma list. If the channel's own list is empty, the first child's list is
        // used; if there is no child either, the grid is left untouched.
        String moneyOptions = mPayChannel.getCategories();
        if (moneyOptions == null || moneyOptions.equals("")) {
            // 如果没有单独做配置，使用卡的配置
            if (mPayChannel.getChildren() != null && mPayChannel.getChildren().size() > 0) {
                moneyOptions = mPayChannel.getChildren().get(0).getCategories();
            } else {
                return;
            }
        }

        // Example: "10,50,100" becomes three buttons.
        String[] moneyArray = moneyOptions.split(",");
        rightInputMoneyLayout.setVisibility(View.VISIBLE);

        List<String> moneyList = new ArrayList<String>();
        for (String item : moneyArray) {
            moneyList.add(item);
        }

        // Channels with the "czk" or "yxk" id only offer the listed amounts.
        if (mPayChannel.getIcon().equals("czk") || mPayChannel.getIcon().equals("yxk")) {
            // 不显示自定义金额输入
            inputLayout.setVisibility(View.GONE);
        } else {
            inputLayout.setVisibility(View.VISIBLE);
        }

        moneyAdapter.setDataSource(moneyList);
        // Highlights the button matching the current money. Example: money 50 selects index 1 of
        // "10,50,100", while money 30 gives indexOf -1 and nothing is highlighted.
        moneyAdapter.setSelectItem(moneyList.indexOf(String.valueOf(money)));
        moneyAdapter.notifyDataSetChanged();
        moneyGridView.setAdapter(moneyAdapter);
    }

    // 扣除优惠
    private void showDiscount(com.iqiyi.gamesdk.core.order.coupon.OrderDiscount order) {

        // Returns if the fragment is detached, since the string lookups below need an activity.
        // Otherwise it copies the quota into userCredit and gold_ratio, then lets each limit entry
        // with a label set the discount text, its fields and pref_way.
        if (getActivity() == null) {
            return;
        }
        //积分抵扣
        if (order.getQuota() != null) {
            // The quota's limit is the point balance and its period is the points-per-yuan ratio;
            // onPointSelected writes the same pair back.
            userCredit = order.getQuota().getLimit();
            gold_ratio = order.getQuota().getPeriod();
        }

        // Keys "0", "1" and "2" select the voucher, points and channel handlers. If several
        // entries carry labels, the one visited last sets pref_way.
        for (String key : order.getLimits().keySet()) {
            if (!StringUtils2.isEmpty(order.getLimits().get(key).label)) {
                //优惠券0
                if (key.equals("0")) {
                    showVoucherDiscountMoney(order);
                    pref_way = "2";
                }
                //积分1
                if (key.equals("1")) {
                    getIntegralDiscountMoney(order);
                    pref_way = "1";
                }
                //渠道2
                if (key.equals("2")) {
                    showChannelDiscountMoney(order);
                    pref_way = "3";
                }
            }
        }

        // Shows the deduction from getDiscount, e.g. 5 shows -￥5.
        discountNoTextView.setText("-￥" + order.getDiscount());
        // When the order's discount total getDiscount() is 0, every discount selection is reset and pref_way
        // falls back to 4, overriding the value set by the loop above.
        if (order.getDiscount() == 0) {
            gold_counts = 0;
            gold_money = 0;
            discount = "1";
            voucher_id = "";
            voucherAndCreditLayoutTextView.setText("");
            pref_way = "4";
        }
        // The payable amount always comes from the loader's recalculated order, not from money
        // minus the local discount.
        paymentTextView.setText("￥" + order.getPayable());

        // Records the last labelled entry so showDiscountView and the tab clicks can reopen the
        // same choice.
        for (String key : order.getLimits().keySet()) {
            if (!StringUtils2.isEmpty(order.getLimits().get(key).label)) {
                position = order.getLimits().get(key).sortOrder;
                chooseItem = order.getLimits().get(key).label;
            }
        }
    }

    /**
     * A channel rate excludes a voucher or points, so the voucher id and point count are cleared.
     */
    private void showChannelDiscountMoney(com.iqiyi.gamesdk.core.order.coupon.OrderDiscount order) {
        voucher_id = "";

        gold_counts = 0;
        //渠道减折扣
        if (mPayChannel != null) {
            // The ratio float is turned into text, e.g. 0.9 becomes "0.9".
            discount = mPayChannel.getRatio() + "";
        }
        // 优惠金额为0且渠道折扣已选中时弹出警告
        if (order.getDiscount() == 0) {
            // The warning appears only when the channel discount entry has a real position (not
            // -1) and still produces no saving. order.getLimits() must contain key "2" whenever this runs.
            if (order.getLimits().get("2").sortOrder != -1) {
                GeneraryUsing.showToast(getActivity(), getString(R.string.game_payment_channel_discount_warning));
            }
        }
        voucherAndCreditLayoutTextView.setText(getString(R.string.game_payment_discount));
    }

    /**
     * Takes the order's coupon as the active voucher. If the order has none, the previous discount
     * and voucher id are left as they were.
     */
    private void showVoucherDiscountMoney(com.iqiyi.gamesdk.core.order.coupon.OrderDiscount order) {
        voucherModel = order.getCoupon();
        if (voucherModel != null) {
            discount = "1";
            gold_counts = 0;
            voucher_id = voucherModel.getId();
        }
        voucherAndCreditLayoutTextView.setText(getString(R.string.game_payment_voucher_discount));
    }

    /**
     * Only the balance and ratio are read here; the points actually spent come from the watcher
     * through gold_counts.
     */
    private void getIntegralDiscountMoney(com.iqiyi.gamesdk.core.order.coupon.OrderDiscount order) {
        voucher_id = "";
        discount = "1";
        userCredit = order.getQuota().getLimit();
        gold_ratio = order.getQuota().getPeriod();
        voucherAndCreditLayoutTextView.setText(getString(R.string.game_payment_point_discount));
    }

    // 支付渠道选择
    private void chooseChannel(com.iqiyi.gamesdk.core.order.Category payChannle) {
        // Safe to call early: it does nothing until a channel exists and the fragment is attached.
        if (payChannle == null || getActivity() == null) {
            return;
        }

        // 选中当前的渠道信息
        com.mimelin.sdk.payment.PayChannelLoader.getInstance().selectChannel(payChannle);

        // The loader is told about the selection first, so discounts can be recalculated for the
        // new channel.
        String mChannelId = payChannle.getIcon();
        channelTextView.setText(payChannle.getUrl());
        // Card channels replace the right panel with card entry and clear the discount text. They
        // do not enable the discount row.
        if (mChannelId.equals("czk") || mChannelId.equals("yxk")) {
            rightText.setText(getString(R.string.game_payment_land_right_card_msg));
            payment_card.setVisibility(View.VISIBLE);
            gGridView.setVisibility(View.GONE);
            rightDisountLayout.setVisibility(View.GONE);

            voucherAndCreditLayoutTextView.setText("");
            // 充值卡
            showCardView(payChannle);
            // With no amount chosen, the payable text is blanked, because card amounts are only
            // known from the card.
            if (money == 0) {
                paymentTextView.setText("");
            }

        } else {
            // Non-card channels enable the discount row and keep the current left row. In amount
            // mode the grid is refilled with this channel's options.
            voucherAndCreditLayout.setEnabled(true);
            rightText.setText(getString(R.string.game_payment_land_right_choose_channel));
            payment_card.setVisibility(View.GONE);
            showLeftBackGroundColor();
            if (leftSelected == 1) {
                rightText.setText(getString(R.string.game_payment_land_right_input_msg));
                rightInputMoneyLayout.setVisibility(View.VISIBLE);
                gGridView.setVisibility(View.GONE);
                rightDisountLayout.setVisibility(View.GONE);
                showInputView();
            } else {
                rightDisountLayout.setVisibility(View.GONE);
                gGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 折扣信息变动
    @Override
    public void onChange(com.iqiyi.gamesdk.core.order.coupon.OrderDiscount order) {
        // Keeps the new order and its coupon list before redrawing, because showVoucherView and
        // the tab methods read these fields.
        mOrder = order;
        voucherList = mOrder.getCoupons();
        showDiscount(order);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The channel grid, the amount grid and the card popup list all share this listener; the
        // parent view id picks the handler.
        switch (parent.getId()) {
            case R.id.payment_channel_gridview:
                channelItemClickEvent(position);
                break;
            case R.id.payment_input_moneygridview:
                moneyItemClickEvent(position);
                break;
            case R.id.new_payment_card_channel_listview:
                cardChannelItemClickEvent(position);
                break;
        }
    }

    // 卡类型
    private void cardChannelItemClickEvent(int position) {
        // The position indexes cardChannelList directly, which works because the popup adapter
        // shows cardNameList in the same order.
        cardChannelType = cardChannelList.get(position).getIcon();
        cardChannelId = cardChannelList.get(position).getTitle();
        cardChannelName = cardChannelList.get(position).getUrl();
        // Closes the popup before updating the label and hints.
        if (mCardPopupWindow != null && mCardPopupWindow.isShowing()) {
            mCardPopupWindow.dismiss();
        }
        cardTypeTextView.setText(cardChannelName);
        setCardPayEditHint();
    }

    // 选择渠道
    private void channelItemClickEvent(int position) {

        // The grid highlight is updated before chooseChannel rebuilds the right panel.
        mChannelAdapter.setSelectIndex(position);
        mPayChannel = mChannelList.get(position);
        chooseChannel(mPayChannel);
    }

    private void moneyItemClickEvent(int position) {
        // Choosing a preset clears any typed custom amount and updates both amount labels.
        moneyAdapter.setSelectItem(position);
        inputEditText.setText("");
        moneyEditText.setText("￥" + moneyAdapter.getItem(position));
        paymentTextView.setText("￥" + moneyAdapter.getItem(position));
        // Example: item "100" sets money to 100. setAmount lets the loader recalculate discounts,
        // which can come back through onChange.
        money = Integer.valueOf(moneyAdapter.getItem(position));
        com.mimelin.sdk.payment.PayChannelLoader.getInstance().setAmount(money);
    }


    /**
     * Runs when exit is confirmed: reports the event, optionally leaves the platform, then
     * finishes the activity.
     */
    private GameDailog.MimeLinDialogListener closePaymentListener = new GameDailog.MimeLinDialogListener() {
        @Override
        public void onclick() {
            GameActionController.getInstance().reportEvent(getActivity(), "21", 0, "");
            if (isLeavePlatform) {
                com.mimelin.sdk.utils.common.EventDispatcher.getInstance().leavePlatform();
            }
            getActivity().finish();
        }
    };

    @Override
    public void onClick(View v) {
        // Each case is a left row, a right panel control or a discount tab.
        switch (v.getId()) {
            // 关闭页面
            case R.id.payment_close:
                // Exit needs confirmation: confirming runs closePaymentListener and cancelling
                // only reports the cancel event.
                GameActionController.getInstance().reportPayClick(getActivity(), "19");
                GeneraryUsing.createPaymentDialog(getActivity(), getString(R.string.payment_dialog_exit_msg), true,
                        closePaymentListener, new GameDailog.CancelListener() {
                            @Override
                            public void onCancel() {
                                GameActionController.getInstance().reportEvent(getActivity(), "20", 0, "");
                            }
                        });
                break;

            // 客服
            case R.id.payment_server:
                // Opens the service page on top of this screen.
                toServerFragment();
                break;

            //关闭消息
            case R.id.game_payment_top_msg_close:
                marqueeView.stopScroll();
                msgLayout.setVisibility(View.GONE);
                break;

            // 修改充值金额
            case R.id.payment_money:
            case R.id.payment_change_money:
                // Tapping either the amount text or its change button reopens the amount panel.
                showChangeMoneyLayout();
                break;
            case R.id.payment_discount:
                // isFastDoubleClick() guards this click and the pay click below. The action runs only when it
                // returns false.
                if (!StringUtils2.isFastDoubleClick()) {
                    showDiscountView();
                }
                break;
            // 更换充值渠道
            case R.id.payment_channel_choose_layout:
                // Reopens the channel grid; a card channel is swapped for the first channel in the
                // list.
                showChannelGridViewLayout();
                break;
            // choose_card_type
            case R.id.payment_choose_card_type:
                showCardType();
                break;

            case R.id.mimelin_payment_card_info:
                // The info dialog fills the channel's getUrl() value into the card-info text.
                // mPayChannel is read without a null check.
                GeneraryUsing.createMimeLinDialog(getActivity(),
                        String.format(getString(R.string.mimelin_payment_card_info), mPayChannel.getUrl()), false, null);
                break;
            // 创建订单
            case R.id.payment_bottom_pay:
                // The analytics call after createOrder runs only when a channel exists, whatever
                // createOrder decided.
                if (!StringUtils2.isFastDoubleClick()) {
                    createOrder();
                    if (mPayChannel != null) {
                        GameActionController.getInstance().reportPayPrepare(getActivity(), pref_way, mPayChannel.getIcon(), true, 0);
                    }
                }
                break;
            case R.id.payment_dicount_voucher:
                // Clicking the voucher tab while its panel is already visible does nothing, so the
                // voucher fragment is not replaced again.
                if (voucherFragment.getVisibility() != View.VISIBLE) {
                    showVoucherView(chooseItem, position);
                }
                break;
            case R.id.payment_discount_point:
                // The points tab passes the stored voucher and channel flags so the button shapes
                // match the number of tabs.
                showPointView(isShowVoucher, isShowScale);
                break;
            case R.id.payment_discount_channel:
                showChannelDiscountView(chooseItem, position);
                break;
            case R.id.payment_input_btn:
                getCustomInputMoney();
                break;
        }
    }

    /**
     * Added rather than replaced and put on the back stack, so Back returns to this screen with
     * its state kept.
     */
    private void toServerFragment() {
        GameActionController.getInstance().reportConfirmTimes(getActivity(), "19", 0);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.mimelin_fragment_container, new PaymentServerFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // 优惠信息
    private void showDiscountView() {

        // The discount panel needs a chosen amount and is skipped when it is already open.
        if (money == 0) {
            GeneraryUsing.showToast(getActivity(), getString(R.string.payment_hint));
            return;
        }
        if (leftSelected == 2) {
            return;
        }

        // An order without limit entries only shows a toast; otherwise the panel takes over the
        // right side.
        if (mOrder.getLimits().size() == 0) {
            GeneraryUsing.showToast(getActivity(), getString(R.string.game_payment_no_discount));
        } else {
            leftSelected = 2;
            showLeftBackGroundColor();
            rightInputMoneyLayout.setVisibility(View.GONE);
            gGridView.setVisibility(View.GONE);
            payment_card.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            rightDisountLayout.setVisibility(View.VISIBLE);

            // Each flag mirrors whether its key exists in the limits, whatever its label.
            if (mOrder.getLimits().containsKey("0")) {
                isShowVoucher = true;
            } else {
                isShowVoucher = false;
            }

            if (mOrder.getLimits().containsKey("1")) {
                isShowCredit = true;
            } else {
                isShowCredit = false;
            }

            if (mOrder.getLimits().containsKey("2")) {
                isShowScale = true;
            } else {
                isShowScale = false;
            }

            if (isShowVoucher) {
                voucher_btn.setVisibility(View.VISIBLE);
                voucher_btn.setBackgroundResource(R.drawable.game_payment_custom_button_selected_bg);
            } else {
                voucher_btn.setVisibility(View.GONE);
            }

            if (isShowCredit) {
                point_btn.setVisibility(View.VISIBLE);
                point_btn.setBackgroundResource(R.drawable.game_payment_custom_button_selected_bg);
            } else {
                point_btn.setVisibility(View.GONE);
            }

            if (isShowScale) {
                channelDiscount_btn.setVisibility(View.VISIBLE);
                channelDiscount_btn.setBackgroundResource(R.drawable.game_payment_custom_button_selected_bg);
            } else {
                channelDiscount_btn.setVisibility(View.GONE);
            }


            // Re-reads the labelled entry, as showDiscount does, because the order may have
            // changed since.
            for (String key : mOrder.getLimits().keySet()) {
                if (!StringUtils2.isEmpty(mOrder.getLimits().get(key).label)) {
                    position = mOrder.getLimits().get(key).sortOrder;
                    chooseItem = mOrder.getLimits().get(key).label;
                }
            }

            // Example: limits holding only key "1" with an empty label leave chooseItem unset by
            // the loop, so points is forced as the open tab.
            if (isShowCredit && mOrder.getLimits().size() == 1) {
                chooseItem = "1";
            }

            // The chosen tab and position are published to PaymentDiscountActivity's static
            // fields, which the apply methods check.
            if (!StringUtils2.isEmpty(chooseItem)) {
                PaymentDiscountActivity.PayDiscountItem = chooseItem;
                PaymentDiscountActivity.PayDiscountPosition = position;
            }

            // Opens the tab matching chooseItem. An empty or unknown chooseItem leaves the panel
            // with no tab content.
            if (!StringUtils2.isEmpty(chooseItem) && chooseItem.equals("0")) {
                setVoucherButtonBackground();
                showVoucherView(chooseItem, position);
            } else if (!StringUtils2.isEmpty(chooseItem) && chooseItem.equals("1")) {
                setPointButtonBackground(isShowVoucher, isShowScale);
                showPointView(isShowVoucher, isShowScale);
            } else if (!StringUtils2.isEmpty(chooseItem) && chooseItem.equals("2")) {
                setChannelDiscountButtonBackground();
                showChannelDiscountView(chooseItem, position);
            }
        }
    }

    // 检测充值数据
    private void createOrder() {
        // Nothing happens without a selected channel.
        if (mPayChannel == null) {
            return;
        }
        // The channel type is stored before validation, so it is updated even when the order is
        // then refused.
        PaymentManager.paymentSuccessChannelType = mPayChannel.getIcon();

        // Validation order: amount present, then the minimum and maximum from PAYMENT_MIN_MONEY and PAYMENT_MAX_MONEY, then
        // login, then the payment route. Only the first failing check shows a dialog.
        if (money > 0) {
            // Example with a minimum of "10": money 5 shows the minimum dialog with 10 and stops.
            if (money < Integer.valueOf(PaymentManager.PAYMENT_MIN_MONEY)) {
                String errorMsg = String.format(getResources().getString(R.string.mimelin_payment_min_money),
                        Integer.valueOf(PaymentManager.PAYMENT_MIN_MONEY));
                GeneraryUsing.createMimeLinDialog(getActivity(), errorMsg, false, null);
            } else if (money > Integer.valueOf(PaymentManager.PAYMENT_MAX_MONEY)) {
                String errorMsg = String.format(getResources().getString(R.string.mimelin_payment_max_money),
                        Integer.valueOf(PaymentManager.PAYMENT_MAX_MONEY));
                GeneraryUsing.createMimeLinDialog(getActivity(), errorMsg, false, null);
            } else {
                // Payment needs a finished login with a user whose uid is non-null.
                com.iqiyi.gamesdk.account.AccountManager sdk =
                        com.iqiyi.gamesdk.account.AccountManager.getInstance();
                com.iqiyi.gamesdk.account.UserInfo user = sdk.getUserSession();
                if (!sdk.isLoginFinished() || user == null || user.getUid() == null) {
                    // 提示需要登录
                    GeneraryUsing.createMimeLinDialog(getActivity(),
                            getString(R.string.mimelin_payment_need_login), false,
                            null);
                } else {
                    // 不同渠道处理
                    if (mPayChannel.getIcon().equals("yxk") || mPayChannel.getIcon().equals("czk")) {
                        // 充值卡充值
                        String mCardNumberStr = et_card_no.getEditableText().toString().trim();
                        // Card orders send only the trimmed number and password, and only after
                        // checkCardIdAndCardPwd accepts them for the chosen card type.
                        String mCardPwdStr = et_card_pwd.getEditableText().toString().trim();
                        // Non-card channels go to in-app payment when isDlink() is false and to
                        // the web page when it is true.
                        if (GeneraryUsing.checkCardIdAndCardPwd(getActivity(), cardChannelType, mCardNumberStr,
                                mCardPwdStr))
                            startCardPay(mCardNumberStr, mCardPwdStr);
                    } else if (!mPayChannel.isDlink()) {
                        // 应用内充值
                        startAppPay(voucher_id);
                    } else {
                        // H5充值
                        startWapPay(voucher_id);
                    }
                }
            }
        } else {
            GeneraryUsing.createMimeLinDialog(getActivity(), getString(R.string.payment_input_msg), false,
                    null);
        }
    }

    // 充值卡充值
    private void startCardPay(String cardNumber, String cardPwd) {
        // A modal dialog that cannot be cancelled blocks input until the callback dismisses it.
        dialog = ProgressDialog.createDialog(getActivity(), R.layout.mimelin_loading_progress);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.mimelin_payment_loading));
        dialog.show();

        // Card orders send the card sub-channel id and name, not the parent channel's.
        PaymentController.getInstance().payWithCard(getActivity(), cardChannelId, cardChannelName,
                money, customParameter, cardNumber, cardPwd, new com.iqiyi.gamesdk.callback.ResultCallback<com.iqiyi.gamesdk.entity.HttpResponseEntity>() {

                    @Override
                    public void onResult(com.iqiyi.gamesdk.entity.HttpResponseEntity value) {
                    	// orderOf parses the response. A null result is treated as bad data and
                    	// reported as a failure.
                    	com.iqiyi.gamesdk.core.order.Setting t = PaymentController.orderOf(value);
                        dialog.dismiss();
                        // isEnabled() marks success. Success shows the returned title, and
                        // confirming dispatches event 2 with the amount and finishes. Failure
                        // reports and shows the title.
                        if (t != null) {
                            if (t.isEnabled()) {
                                GeneraryUsing.createMimeLinDialog(getActivity(), t.getTitle(), false, new GameDailog.MimeLinDialogListener() {
                                    @Override
                                    public void onclick() {
                                        com.mimelin.sdk.utils.common.EventDispatcher.getInstance().dispatch(2, money);
                                        if (isLeavePlatform) {
                                            com.mimelin.sdk.utils.common.EventDispatcher.getInstance().leavePlatform();
                                        }
                                        getActivity().finish();
                                    }
                                });
                            } else {
                                GameActionController.getInstance().reportPayFail(getActivity(), pref_way, GameActionController.getInstance().buildChannelCodes(mChannelList), "3", t.getTitle());
                                GeneraryUsing.createMimeLinDialog(getActivity(), t.getTitle(), false, null);
                            }
                        } else {
                            GameActionController.getInstance().reportPayFail(getActivity(), pref_way, GameActionController.getInstance().buildChannelCodes(mChannelList), "3", getString(R.string.mimelin_payment_data_wrong));
                            GeneraryUsing.createMimeLinDialog(getActivity(), getString(R.string.mimelin_payment_data_wrong), false, null);
                        }
                    }

                    @Override
                    public void onApiError(com.iqiyi.gamesdk.net.ApiExceptions.ApiException apiError) {
                    	final String msg = apiError.message;
                        // API errors are reported with the exception message, which is also shown
                        // to the user.
                        GameActionController.getInstance().reportPayFail(getActivity(), pref_way, GameActionController.getInstance().buildChannelCodes(mChannelList), "3", msg);
                        dialog.dismiss();
                        GeneraryUsing.createMimeLinDialog(getActivity(), msg, false, null);
                    }
                });
    }

    // 应用内充值
    private void startAppPay(String voucher_id) {
        // Same blocking progress dialog as for card payment.
        dialog = ProgressDialog.createDialog(getActivity(), R.layout.mimelin_loading_progress);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.mimelin_payment_loading));
        dialog.show();
        // Sends the voucher id, points spent and discount factor collected from the discount
        // panels.
        PaymentController.getInstance().payWithApp(getActivity(), mPayChannel.getTitle(),
                mPayChannel.getUrl(), money, customParameter, voucher_id, String.valueOf(gold_counts), discount,
                new com.iqiyi.gamesdk.callback.ResultCallback<com.iqiyi.gamesdk.entity.HttpResponseEntity>() {

                    @Override
                    public void onResult(com.iqiyi.gamesdk.entity.HttpResponseEntity value) {
                    	com.iqiyi.gamesdk.core.order.Setting t = PaymentController.orderOf(value);
                        // Dismissal is wrapped so a dialog in a bad window state cannot stop the
                        // result from being handled.
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        if (t != null) {
                            if (t.isEnabled()) {
                                // A success result with getSubtitle() present means a payment still has to
                                // be made through the channel's own SDK, picked by the channel id.
                                // An unmatched id does nothing.
                                if (t.getSubtitle() != null) {
                                    // 订单生成成功
                                    if ("ALIPAYSECURE".equals(mPayChannel.getIcon())) {

                                        // Each matching handler receives the payload from
                                        // getSubtitle() and the amount.
                                        com.mimelin.sdk.payment.alipay.AlipayHandler.getInstance()
                                                .pay(getActivity(), t.getSubtitle(), money, null);
                                    }
                                    else if ("UPMP".equals(mPayChannel.getIcon())) {
                                        com.mimelin.sdk.payment.unionpay.UnionPayHandler.getInstance()
                                                .pay(getActivity(), t.getSubtitle(), money, null);
                                        // Only this channel branch passes pref_way and the channel
                                        // codes to prefWayCallBack.
                                        prefWayCallBack.getPrefWay(pref_way);
                                        prefWayCallBack.getAllChannel(GameActionController.getInstance().buildChannelCodes(mChannelList));
                                    }
                                    else if ("NOW_WECHAT_SDK".equals(mPayChannel.getIcon())) {
                                        com.mimelin.sdk.payment.wechat.WechatSdkHandler.getInstance()
                                                .pay(getActivity(), t.getSubtitle(), money, null);
                                    }
                                    else if ("WECHATH5".equals(mPayChannel.getIcon())) {
                                        com.mimelin.sdk.payment.wechat.WechatH5Handler.getInstance()
                                                .pay(getActivity(), t.getSubtitle(), money, t.getUrl(),
                                                        mPayChannel.getTitle(), "", null);
                                    }
                                } else {
                                    // A success without getSubtitle() means the order was fully covered by a
                                    // discount. The closing dialog is shown only when a voucher or
                                    // points were used.
                                    if (voucherModel != null || gold_counts != 0) {
                                        // The success event is sent before the dialog is shown, so
                                        // it fires even if the user never confirms.
                                        com.mimelin.sdk.utils.common.EventDispatcher.getInstance().dispatch(2, money);
                                        GeneraryUsing.createMimeLinDialog(getActivity(), t.getTitle(), false, new GameDailog.MimeLinDialogListener() {
                                            @Override
                                            public void onclick() {
                                                if (isLeavePlatform) {
                                                    com.mimelin.sdk.utils.common.EventDispatcher.getInstance().leavePlatform();
                                                }
                                                getActivity().finish();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // A failure with a title shows that title; without one the generic
                                // bad-data text is used.
                                if (!TextUtils.isEmpty(t.getTitle())) {
                                    GameActionController.getInstance().reportPayFail(getActivity(), pref_way, GameActionController.getInstance().buildChannelCodes(mChannelList), "3", t.getTitle());
                                    GeneraryUsing.createMimeLinDialog(getActivity(), t.getTitle(), false, null);
                                } else {
                                    GameActionController.getInstance().reportPayFail(getActivity(), pref_way, GameActionController.getInstance().buildChannelCodes(mChannelList), "3", getResources().getString(R.string.mimelin_payment_data_wrong));
                                    GeneraryUsing.createMimeLinDialog(getActivity(),
                                            getActivity().getResources().getString(R.string.mimelin_payment_data_wrong), false,
                                            null);
                                }
                            }
                        } else {
                            GameActionController.getInstance().reportPayFail(getActivity(), pref_way, GameActionController.getInstance().buildChannelCodes(mChannelList), "3", getString(R.string.mimelin_payment_data_wrong));
                            GeneraryUsing.createMimeLinDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.mimelin_payment_data_wrong), false,
                                    null);
                        }
                    }

                    @Override
                    public void onApiError(com.iqiyi.gamesdk.net.ApiExceptions.ApiException apiError) {
                    	final String msg = apiError.message;
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }

                        // Despite its name, pref_way_catch holds the channel codes, which are
                        // reported next to pref_way.
                        String pref_way_catch = GameActionController.getInstance().buildChannelCodes(mChannelList);
                        GameActionController.getInstance().reportPayFail(getActivity(), pref_way, pref_way_catch, "3", msg);
                        GeneraryUsing.createMimeLinDialog(getActivity(), msg, false, null);
                    }
                });

    }

    // h5充值
    private void startWapPay(String voucher_id) {
        // The payment URL is built at once from the same fields as an in-app order, then handed to
        // the web page.
        String linkUrl = PaymentController.getInstance().payWithWap(
                getActivity(), mPayChannel.getTitle(),
                mPayChannel.getUrl(), money, customParameter, voucher_id, String.valueOf(gold_counts), discount);

        // The bundle carries what the web page needs to finish the flow itself: amount, leave
        // flag, title, pref_way and channel codes.
        Bundle bundle = new Bundle();
        bundle.putString("loadUrl", linkUrl);
        bundle.putInt("money", money);
        bundle.putBoolean("isLeavePlatform", isLeavePlatform);
        bundle.putBoolean("isShowTile", true);
        bundle.putString(TITLE, getResources().getString(R.string.pps_rechargecenter));
        bundle.putString("pref_way", pref_way);
        bundle.putString("mChannelList", GameActionController.getInstance().buildChannelCodes(mChannelList));

        PaymentWebFragment fragment = new PaymentWebFragment();
        fragment.setArguments(bundle);

        // The fragment was created just above, so isAdded() is false and the replace branch runs,
        // putting this screen on the back stack.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.replace(R.id.mimelin_fragment_container, fragment);
        } else {
            transaction.hide(this).show(fragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // 充值渠道
    private void showChannelGridViewLayout() {
        // Switches the left row to channels and shows only the grid on the right.
        leftSelected = 3;
        showLeftBackGroundColor();
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.game_payment_land_right_choose_channel));

        rightInputMoneyLayout.setVisibility(View.GONE);
        payment_card.setVisibility(View.GONE);
        rightDisountLayout.setVisibility(View.GONE);
        gGridView.setVisibility(View.VISIBLE);

        // If the current channel is a card type, the first channel is selected again.
        // mPayChannel.getIcon() is read here without a null check when the list is non-empty.
        if (mChannelList != null && mChannelList.size() > 0
                && (mPayChannel.getIcon().equals("yxk") || mPayChannel.getIcon().equals("czk"))) {

            mChannelAdapter.setSelectIndex(0);
            mPayChannel = mChannelList.get(0);
            chooseChannel(mPayChannel);
        }
    }

    // 充值卡列表
    @SuppressLint("InflateParams")
    private void showCardType() {

        // The view and popup are built anew on each tap; the list reuses typeAdapter, which
        // showCardView filled.
        mCardView = LayoutInflater.from(getActivity()).inflate(R.layout.new_payment_card_channel, null);
        mCardListView = (ListView) mCardView.findViewById(R.id.new_payment_card_channel_listview);
        // Row taps come back to onItemClick under the list view's id.
        mCardListView.setOnItemClickListener(this);
        mCardListView.setAdapter(typeAdapter);

        // The popup matches the width of the card-type label and drops down beneath it.
        mCardPopupWindow = new PopupWindow();
        mCardPopupWindow.setWidth(cardTypeTextView.getWidth());
        mCardPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mCardPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCardPopupWindow.setTouchable(true);
        // A focusable popup with a background drawable closes on an outside touch.
        mCardPopupWindow.setFocusable(true);
        mCardPopupWindow.setContentView(mCardView);
        mCardPopupWindow.showAsDropDown(cardTypeTextView, 0, 0);

    }

    // 更换充值金额
    private void showChangeMoneyLayout() {
        // Returns the screen to amount mode (leftSelected 1) and refills the amount grid for the
        // current channel.
        leftSelected = 1;
        showLeftBackGroundColor();
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.game_payment_land_right_input_msg));
        rightInputMoneyLayout.setVisibility(View.VISIBLE);
        gGridView.setVisibility(View.GONE);
        payment_card.setVisibility(View.GONE);
        rightDisountLayout.setVisibility(View.GONE);
        showInputView();
    }

    // 获取自定义金额
    private void getCustomInputMoney() {
        // Only a non-empty entry is used; an empty one shows the no-amount toast.
        String temp = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(moneyEditText.toString()) || temp == null || temp.length() != 0) {
            if (temp != null && temp.length() != 0) {
                long newMoney = Math.round(Long.parseLong(temp));

                // Out-of-range amounts are clamped with a toast. Example with limits "10" and
                // "5000": 3 becomes 10 and 9000 becomes 5000.
                if (newMoney < Integer.valueOf(PaymentManager.PAYMENT_MIN_MONEY)) {
                    newMoney = Integer.valueOf(PaymentManager.PAYMENT_MIN_MONEY);
                    String toastMsg = String.format(getString(R.string.mimelin_payment_min_money),
                            Integer.valueOf(PaymentManager.PAYMENT_MIN_MONEY));
                    GeneraryUsing.showToast(getActivity(), toastMsg);
                }

                if (newMoney > Integer.valueOf(PaymentManager.PAYMENT_MAX_MONEY)) {
                    newMoney = Integer.valueOf(PaymentManager.PAYMENT_MAX_MONEY);
                    String toastMsg = String.format(getString(R.string.mimelin_payment_max_money),
                            Integer.valueOf(PaymentManager.PAYMENT_MAX_MONEY));
                    GeneraryUsing.showToast(getActivity(), toastMsg);
                }

                // A typed amount deselects every preset, then updates money and the loader just as
                // a preset click does.
                moneyAdapter.setSelectItem(-1);
                inputEditText.setText("");
                moneyEditText.setText("￥" + newMoney);
                paymentTextView.setText("￥" + newMoney);
                money = Integer.valueOf(String.valueOf(newMoney));
                com.mimelin.sdk.payment.PayChannelLoader.getInstance().setAmount(money);
            } else {
                GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_payment_no_money_tips));
            }
        }

    }

    // 优惠券
    private void showVoucherView(String chooseItem, int position) {

        // Marks voucher as the active tab before any voucher is applied.
        PaymentDiscountActivity.PayDiscountItem = "0";
        // The loop keeps the first voucher whose threshold getLimitMoney() is at most money and whose getFrozen()
        // equals "0". If none qualifies, pos stays -1 and a null voucher is passed on.
        int pos = -1;
        Voucher newVoucher = null;
        // Example with money 50 and vouchers at thresholds "100" then "30", both not frozen: the
        // first fails, the second gives pos 1.
        for (int i = 0; i < voucherList.size(); i++) {
            if (money >= Integer.valueOf(voucherList.get(i).getLimitMoney()) && "0".equals
                    (voucherList.get(i).getFrozen())) {
                pos = i;
                newVoucher = voucherList.get(i);
                break;
            } else {
                pos = -1;
                newVoucher = null;
            }
        }
        PaymentDiscountActivity.PayDiscountPosition = pos;

        // onVoucherSelected builds from newVoucher, and only acts while PayDiscountItem is "0",
        // which was set at the top of this method.
        onVoucherSelected(newVoucher);

        // Only the voucher container stays visible, and the voucher button takes the selected
        // style and white text.
        channelDiscountFragment.setVisibility(View.GONE);
        rightPointLayout.setVisibility(View.GONE);
        voucherFragment.setVisibility(View.VISIBLE);
        setVoucherButtonBackground();
        voucher_btn.setTextColor(getResources().getColor(R.color.text_color_white));
        point_btn.setTextColor(getResources().getColor(R.color.payment_button_green));
        channelDiscount_btn.setTextColor(getResources().getColor(R.color.payment_button_green));
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // The local fragment variable shadows the voucherFragment field. The transaction fills the
        // field's container with the new fragment, which reports picks back through
        // onVoucherSelected.
        PaymentVoucherLandFragment voucherFragment = new PaymentVoucherLandFragment();
        voucherFragment.setVoucherListener(this);
        voucherFragment.setVoucherList(voucherList);
        Bundle bundle = new Bundle();
        // The voucher page receives the current points, amount, inputGold and channel ratio so it
        // can show what else is in effect.
        bundle.putInt("gold_money", gold_money);
        bundle.putInt("money", money);
        bundle.putInt("inputGold", inputGold);
        bundle.putFloat("channelDiscount", mPayChannel.getRatio());
        bundle.putString("chooseItem", "0");
        bundle.putInt("position", position);
        voucherFragment.setArguments(bundle);

        transaction.replace(R.id.game_payment_voucher_fragment, voucherFragment);
        transaction.commit();
    }

    /**
     * Turns typed points into a yuan deduction and pushes each result to the loader through
     * onPointSelected. Points are capped by the balance or by the amount, whichever limit applies
     * first.
     */
    TextWatcher pointTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // start is where the edit begins, so the full calculation runs only once the change
            // starts after the third character. Example: typing 1200 digit by digit computes only
            // on the fourth digit.
            if (start > 2) {
                alreadyCount.setText(Integer.valueOf(s.toString()) / gold_ratio + "元");

                // All results use integer division. Example at ratio 100: 1250 points gives 12
                // yuan and 1200 points spent.
                int input = Integer.valueOf(s.toString());
                // This branch applies when the whole balance is worth no more than the amount, so
                // only the balance limits the entry.
                if (
                        (Integer.valueOf(userCredit) / gold_ratio) <= money) {

                    // Over the balance: the entry is reset to the full balance with a tip.
                    // Example: ratio 100, balance 2500, money 30, input 3000 becomes 2500 points
                    // for 25 yuan, so ￥5 is payable.
                    if (input > userCredit
                            && (input / gold_ratio) >= 1) {
                        goldTipText.setText(getString(R.string.game_point_tip1));
                        gold_counts = Integer.valueOf(userCredit);
                        gold_money = Integer.valueOf(userCredit) / gold_ratio;

                        alreadyCount.setText(Integer.valueOf(userCredit) / gold_ratio + "元");

                        // This setText runs the watcher again with the new text before this call
                        // returns.
                        mPointEditText.setText(String.valueOf(userCredit));
                        mPointEditText
                                .setSelection(String.valueOf(userCredit).length());
                        goldActualCountText.setText(gold_money * gold_ratio + "");
                        // A balance worth under one yuan cannot be spent, so both totals drop back
                        // to zero.
                        if ((userCredit / gold_ratio) < 1) {
                            gold_counts = 0;
                            gold_money = 0;

                            alreadyCount.setText("0元");
                            goldActualCountText.setText("0");
                        } else {
                            gold_counts = Integer.valueOf(gold_money * gold_ratio);
                            voucherAndCreditLayoutTextView
                                    .setText(getString(R.string.game_payment_point_discount));
                            discountNoTextView.setText("-￥" + gold_money);

                            paymentTextView.setText("￥" + (money - gold_money));
                            PaymentDiscountActivity.PayDiscountItem = "1";
                            onPointSelected(gold_counts, gold_ratio);
                        }
                    }
                    // Within the balance: points replace any voucher. Example: input 1200 at ratio
                    // 100 with money 30 gives -￥12 and ￥18 payable.
                    if (input <= userCredit && (input / gold_ratio) >= 1) {
                        goldTipText.setText("");
                        voucherAndCreditLayoutTextView
                                .setText(getString(R.string.game_payment_point_discount));
                        voucherModel = null;
                        gold_money = input / gold_ratio;

                        gold_counts = gold_money * gold_ratio;
                        goldActualCountText.setText(gold_counts + "");
                        discountNoTextView.setText("-￥" + gold_money);

                        // The payable text never goes below ￥0.
                        if (money >= gold_money) {
                            paymentTextView.setText("￥" + (money - gold_money));
                        } else {
                            paymentTextView.setText("￥0");
                        }

                        if ((userCredit / gold_ratio) < 1) {
                            gold_counts = 0;
                            gold_money = 0;

                            goldActualCountText.setText("0");
                            alreadyCount.setText("0元");
                        }
                        PaymentDiscountActivity.PayDiscountItem = "1";
                        onPointSelected(gold_counts, gold_ratio);
                    }

                    // Under one yuan's worth of points only clears the displayed counts; the
                    // stored totals are handled by the check at the end.
                    if (input <= userCredit && (input / gold_ratio) < 1) {
                        goldTipText.setText("");
                        goldActualCountText.setText("0");
                        alreadyCount.setText("0元");
                    }
                    if ((userCredit / gold_ratio) < 1 && ((input / gold_ratio) >= 1)) {
                        alreadyCount.setText("0元");
                    }

                } else {
                    // Here the balance is worth more than the amount, so the amount is the cap.
                    // Example: ratio 100, money 30, input 5000 is reset to 3000 points, -￥30 and
                    // ￥0 payable.
                    if ((input / gold_ratio) > money) {
                        goldTipText.setText(getString(R.string.game_point_tip2));

                        gold_counts = Integer.valueOf(money * gold_ratio);
                        gold_money = money;

                        alreadyCount.setText(money + "元");

                        mPointEditText.setText(String.valueOf((money * gold_ratio)));
                        mPointEditText.setSelection(String.valueOf(money * gold_ratio).length());
                        goldActualCountText.setText(money * gold_ratio + "");
                        discountNoTextView.setText("-￥" + money);
                        paymentTextView.setText("￥0");
                        PaymentDiscountActivity.PayDiscountItem = "1";
                        onPointSelected(gold_counts, gold_ratio);
                    }

                    // Within the amount: the whole yuan part is used, e.g. input 1250 gives 12
                    // yuan and 1200 points.
                    if ((input / gold_ratio) <= money) {
                        if ((input / gold_ratio) > 0) {
                            goldTipText.setText("");
                            voucherAndCreditLayoutTextView.setText(getString(R.string.game_payment_point_discount));
                            voucherModel = null;
                            gold_money = input / gold_ratio;
                            gold_counts = (input / gold_ratio) * gold_ratio;
                            goldActualCountText.setText(gold_counts + "");
                            discountNoTextView.setText("-￥" + gold_money);
                            paymentTextView.setText("￥" + (money - gold_money));
                            PaymentDiscountActivity.PayDiscountItem = "1";
                            onPointSelected(gold_counts, gold_ratio);
                        }
                    }
                }
                // Any entry worth under one yuan, e.g. 50 at ratio 100, clears the points discount
                // and shows the full amount as payable.
                if ((input / gold_ratio) <= 0) {
                    goldTipText.setText("");
                    gold_money = 0;
                    gold_counts = 0;
                    goldActualCountText.setText("0");
                    discountNoTextView.setText("-￥" + gold_money);
                    paymentTextView.setText("￥" + money);
                    PaymentDiscountActivity.PayDiscountItem = "1";
                    onPointSelected(gold_counts, gold_ratio);
                }
            } else {
                // For edits at the first three characters, only a value equal to 0 (such as "0")
                // is acted on. It resets the display and inputGold and registers the current
                // gold_counts with the loader.
                if (!TextUtils.isEmpty(mPointEditText.getEditableText().toString())) {
                    if (Integer.valueOf(mPointEditText.getEditableText().toString()) == 0) {
                        goldActualCountText.setText("0");
                        voucherAndCreditLayoutTextView.setText("");
                        discountNoTextView.setText("-￥0");
                        paymentTextView.setText("￥" + money);
                        inputGold = 0;
                        PaymentDiscountActivity.PayDiscountItem = "1";
                        onPointSelected(gold_counts, gold_ratio);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Opening the points tab first registers the current points with the loader, then fills the
     * panel from userCredit, gold_ratio and the stored totals.
     */
    private void showPointView(boolean showVoucher, boolean showScale) {
        PaymentDiscountActivity.PayDiscountItem = "1";
        onPointSelected(gold_counts, gold_ratio);
        channelDiscountFragment.setVisibility(View.GONE);
        voucherFragment.setVisibility(View.GONE);
        rightPointLayout.setVisibility(View.VISIBLE);

        voucher_btn.setTextColor(getResources().getColor(R.color.payment_button_green));
        channelDiscount_btn.setTextColor(getResources().getColor(R.color.payment_button_green));

        setPointButtonBackground(showVoucher, showScale);
        point_btn.setTextColor(getResources().getColor(R.color.text_color_white));
        // The balance is appended to the label text, e.g. a balance of 2500 is shown after the
        // label.
        myPoint.setText(getString(R.string.payment_point_mypoint) + userCredit);
        // Shows the exchange rate, e.g. ratio 100 shows 100, then the points word, then "=1元".
        ratioText.setText(gold_ratio + getString(R.string.game_payment_gold) + "=1元");
        alreadyCount.setText(gold_money + "元");

        // A previous point choice is put back in the field. Setting the text here also runs the
        // watcher.
        if (gold_counts != 0) {
            mPointEditText.setText("" + gold_counts);
        } else {
            mPointEditText.setText("");
        }
        goldActualCountText.setText("" + gold_counts);

        String goldStr = String.format(getString(R.string.game_payment_gold_warning), gold_ratio);
        goldWarningText.setText(goldStr);

        // If points was not the order's chosen discount, the fields show zero. gold_counts and
        // gold_money themselves are left unchanged.
        if (!chooseItem.equals("1")) {
            goldActualCountText.setText("0");
            mPointEditText.setText("");
            alreadyCount.setText("0元");
        }
    }

    /**
     * The tab and position are set before setChannelDiscount, so the rate is applied with
     * sortOrder 0.
     */
    private void showChannelDiscountView(String chooseItem, int position) {
        PaymentDiscountActivity.PayDiscountItem = "2";
        PaymentDiscountActivity.PayDiscountPosition = 0;
        setChannelDiscount();
        voucherFragment.setVisibility(View.GONE);
        rightPointLayout.setVisibility(View.GONE);
        channelDiscountFragment.setVisibility(View.VISIBLE);

        setChannelDiscountButtonBackground();
        channelDiscount_btn.setTextColor(getResources().getColor(R.color.text_color_white));
        voucher_btn.setTextColor(getResources().getColor(R.color.payment_button_green));
        point_btn.setTextColor(getResources().getColor(R.color.payment_button_green));
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        PaymentChannelDiscountFragment channelFragment = new PaymentChannelDiscountFragment();
        channelFragment.setOnChannelDiscountListener(this);
        Bundle bundle = new Bundle();
        // The channel page receives the current ratio; the listener lets it call
        // setChannelDiscount again.
        bundle.putFloat("channelDiscount", mPayChannel.getRatio());
        bundle.putString("chooseItem", "2");
        bundle.putInt("position", 0);
        channelFragment.setArguments(bundle);
        transaction.replace(R.id.game_payment_channel_discount_fragment, channelFragment);
        transaction.commit();
    }

    /**
     * Tab shapes depend on how many discount kinds exist: with two, voucher is the left end. Limit
     * counts other than 2 or 3 leave the backgrounds unchanged.
     */
    private void setVoucherButtonBackground() {
        if (mOrder.getLimits() != null && mOrder.getLimits().size() == 2) {
            voucher_btn.setBackgroundResource(R.drawable.game_payment_land_discount_left_selected);
            point_btn.setBackgroundResource(R.drawable.game_payment_land_discount_right_unselected);
            channelDiscount_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_right_unselected);
        } else if (mOrder.getLimits() != null && mOrder.getLimits().size() == 3) {
            voucher_btn.setBackgroundResource(R.drawable.game_payment_land_discount_left_selected);
            point_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_middle_unselected);
            channelDiscount_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_right_unselected);
        }
    }

    /**
     * With two tabs, points sits on the right when a voucher tab exists and on the left when it
     * sits beside the channel tab.
     */
    private void setPointButtonBackground(boolean showVoucher, boolean showScale) {
        if (mOrder.getLimits() != null && mOrder.getLimits().size() == 2) {
            voucher_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_left_unselected);

            if (showVoucher) {
                point_btn.setBackgroundResource(R.drawable.game_payment_land_discount_right_selected);
            } else if (showScale) {
                point_btn.setBackgroundResource(R.drawable.game_payment_land_discount_left_selected);
            }
            channelDiscount_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_right_unselected);
        } else if (mOrder.getLimits() != null && mOrder.getLimits().size() == 3) {
            voucher_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_left_unselected);
            point_btn.setBackgroundResource(R.drawable.game_payment_land_discount_middle_selected);
            channelDiscount_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_right_unselected);
        }
    }

    /**
     * The channel tab is always the right end, selected, in both the two-tab and the three-tab
     * layout.
     */
    private void setChannelDiscountButtonBackground() {
        if (mOrder.getLimits() != null && mOrder.getLimits().size() == 2) {
            voucher_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_left_unselected);
            point_btn.setBackgroundResource(R.drawable.game_payment_land_discount_left_unselected);
            channelDiscount_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_right_selected);
        } else if (mOrder.getLimits() != null && mOrder.getLimits().size() == 3) {
            voucher_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_left_unselected);
            point_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_middle_unselected);
            channelDiscount_btn
                    .setBackgroundResource(R.drawable.game_payment_land_discount_right_selected);
        }
    }

    @Override
    public void onVoucherSelected(Voucher voucherModel) {
        // Acts only while the voucher tab is active, so a late callback after switching tabs
        // changes nothing. The voucherModel parameter shadows the field, which is not updated
        // here.
        if (PaymentDiscountActivity.PayDiscountItem.equals("0")) {
            com.iqiyi.gamesdk.core.order.rules.VoucherDiscount voucher = new com.iqiyi.gamesdk.core.order.rules.VoucherDiscount(
                    voucherModel);
            // The label and the position from PayDiscountPosition let showDiscount and
            // showDiscountView find this entry again.
            voucher.label = "0";
            voucher.sortOrder = PaymentDiscountActivity.PayDiscountPosition;
            // Each discount kind is registered under its own numeric key: 0 for voucher, 1 for
            // points and 2 for channel. These match the keys of order.getLimits() checked in showDiscount.
            com.mimelin.sdk.payment.PayChannelLoader.getInstance().applyDiscount(Integer.valueOf("0"), voucher);
            pref_way = "2";
        }

    }

    /**
     * Registers points only while the points tab is active. The loader receives the count and the
     * ratio as a quota.
     */
    private void onPointSelected(int integralValue, int ratio) {
        if (PaymentDiscountActivity.PayDiscountItem.equals("1")) {
            com.iqiyi.gamesdk.core.order.rules.Quota integral = new com.iqiyi.gamesdk.core.order.rules.Quota();
            // The count goes into limit and the ratio into period, the same fields showDiscount
            // reads as userCredit and gold_ratio. Unlike the other two apply methods, no sortOrder
            // is set.
            integral.setLimit(integralValue);
            integral.setPeriod(ratio);
            integral.label = "1";
            com.mimelin.sdk.payment.PayChannelLoader.getInstance().applyDiscount(Integer.valueOf("1"), integral);
            pref_way = "1";
        }
    }

    @Override
    public void setChannelDiscount() {
        // Also called back by the channel-discount page. It acts only on the channel tab and needs
        // a selected channel; otherwise nothing is registered and pref_way stays as it was.
        if (PaymentDiscountActivity.PayDiscountItem.equals("2")) {
            com.iqiyi.gamesdk.core.order.rules.ScaleDiscount channel = new com.iqiyi.gamesdk.core.order.rules.ScaleDiscount();
            if (mPayChannel != null) {
                channel.setRatio(mPayChannel.getRatio());
                channel.label = "2";
                channel.sortOrder = PaymentDiscountActivity.PayDiscountPosition;
                com.mimelin.sdk.payment.PayChannelLoader.getInstance().applyDiscount(Integer.valueOf("2"), channel);
                pref_way = "3";
            }
        }
    }
}
