/*
 * Lets a user pick a payment channel and an amount, then starts the payment. onCreate reads the
 * preset amount, custom parameter and leave-platform flag from the arguments. onCreateView binds
 * the views and asks the channel manager for the game's payment model; its success callback fills
 * channelList, selects the first channel and, in portrait, opens the channel popup after a short
 * delay, while landscape shows the channels in a grid instead. channelList and mPPSChannel are
 * shared by the grid, the popup and the pay button, and the amount in money can be replaced
 * through the input dialog callback.
 */
package com.branefen.tw.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branefen.tw.activity.GooglePlayActivity;
import com.branefen.tw.adapter.PaymentChannelAdapter;
import com.branefen.tw.payment.PaymentController;
import com.branefen.tw.payment.TWPaymentChannelManager;
import com.branefen.tw.widget.ChannelPopupWindow;
import com.branefen.tw.widget.GameDailog;
import com.branefen.tw.widget.GameGridView;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.branefen.tw.widget.PaymentInputDialog;
import com.iqiyi.gamesdk.purchase.listener.PaymentControllerListener;
import com.iqiyi.gamesdk.purchase.model.PayChannel;
import com.iqiyi.gamesdk.purchase.model.Payment;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.user.UserModel;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.library.model.GameInfoModel;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.ConfigManager;
import com.mimelin.sdk.utils.config.PaymentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide payment dialog, select payment channel and currency and money.
 **/
public class PaymentFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, ChannelPopupWindow.PaymentChannelChosenListener, PaymentInputDialogFragment.PaymentInputListener, PaymentInputDialog.PaymentInputListener {
    /**
     * Last payment model from the channel manager; it stays null until the success callback, and
     * the channel popup is built from it.
     */
    private Payment paymentModel;

    /**
     * Message code that makes the handler open the channel popup.
     */
    private static final int showPop = 1;

    private ImageButton closeButton;
    private TextView moneyEditText, paymentTextView, channelTextView;
    private RelativeLayout payment;

    private Button orderButton, moneyButton;
    /**
     * Amount shown with the TWD prefix; 0 or less means none chosen yet, which makes the amount
     * text tappable and makes the pay button show a prompt instead of paying.
     */
    private int money = 0;
    /**
     * Passed on unchanged, to the payment URL builder for MOL or as devInfo in the plugin bundle
     * for MYCARD.
     */
    private String customParameter;

    private GameGridView gGridView;
    /**
     * One list instance, passed to the adapter and to each popup; showChannelList clears and
     * refills it in place.
     */
    private List<PayChannel> channelList;

    private LinearLayout payment_channel_choose_layout;
    private ImageView channelImageView;

    /**
     * Currently selected channel: the first channel on load, then whatever a grid tap or popup
     * choice sets. openPay does nothing while it is null.
     */
    private PayChannel mPPSChannel;
    /**
     * When true, confirming the close dialog also calls leavePlatform on the configured listener
     * before the activity finishes.
     */
    private boolean isLeavePlatform;

    private PaymentChannelAdapter mChannelAdapter;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case showPop:
                    try {
                        // The message is handled 150 ms after it is sent, when the fragment may
                        // already be detached; the null checks then skip the popup, and any other
                        // exception is only printed.
                        if (getActivity() != null && getActivity().getWindow() != null) {

                            // The popup gets the decor view's full width and its height minus the
                            // status bar, so it fills the window below the status bar.
                            int with = getActivity().getWindow().getDecorView()
                                    .getWidth();
                            int height = getActivity().getWindow().getDecorView()
                                    .getHeight() - GeneraryUsing.getStatusbarHeight(getActivity());

                            ChannelPopupWindow popupWindow = new ChannelPopupWindow(
                                    getActivity(), with, height, paymentModel, money, channelList);
                            popupWindow
                                    .setOnChooseChannelListener(new ChannelPopupWindow.PaymentChannelChosenListener() {

                                        @Override
                                        public void onPaymentChannelChosen(
                                                PayChannel channel) {
                                            // chooseChannel reads only its argument, so updating
                                            // the labels before storing the selection gives the
                                            // same result as the reverse order in
                                            // onPaymentChannelChosen.
                                            chooseChannel(channel);
                                            mPPSChannel = channel;
                                        }
                                    });

                            popupWindow.showAtLocation(payment, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Posting this runnable adds one handler hop, then sends showPop with a 150 ms delay.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = showPop;
            mHandler.sendMessageDelayed(msg, 150);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameLog.log_i("PaymentFragment onCreate");

        // Missing keys read as 0, null and false, so without an amount argument the user must pick
        // one before paying.
        if (getArguments() != null) {
            money = getArguments().getInt("money");
            customParameter = getArguments().getString("customParameter");
            isLeavePlatform = getArguments().getBoolean("isLeavePlatform");
        }

        // The list and adapter exist before any view, so the network callback can fill them
        // whenever it returns.
        channelList = new ArrayList<>();
        mChannelAdapter = new PaymentChannelAdapter(getActivity(), channelList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GameLog.log_i("PaymentFragment onCreateView");

        View view = inflater.inflate(R.layout.payment_center, container, false);

        initView(view);

        // On success a non-null model is stored, its channels are shown, the default channel is
        // labelled and, in portrait, the popup is scheduled; a null model is ignored and a failure
        // only shows its message as a toast.
        TWPaymentChannelManager.getInstance().getPaymentList(getActivity(), GameInfoModel.getInstance().getGameId(), new PaymentControllerListener<Payment>() {

            @Override
            public void onSuccess(Payment model) {
                if (model != null) {
                    paymentModel = model;
                    showChannelList(paymentModel);

                    // mPPSChannel here is the first channel just chosen by showChannelList, or the
                    // earlier value if the model had no channels.
                    chooseChannel(mPPSChannel);

                    if (!isLandScape()) {
                        mHandler.post(mRunnable);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                GeneraryUsing.showToast(getActivity(),msg);
            }
        });

        // Only landscape attaches the grid adapter; portrait offers the channels through the
        // popup.
        if(isLandScape()){
            gGridView.setAdapter(mChannelAdapter);
        }

        return view;
    }

	/**
     * Init view
     *
     * @param view
     */
    private void initView(View view) {

        closeButton = (ImageButton) view.findViewById(R.id.payment_close);
        closeButton.setOnClickListener(this);

        orderButton = (Button) view.findViewById(R.id.payment_bottom_pay);
        orderButton.setOnClickListener(this);

        payment_channel_choose_layout = (LinearLayout) view.findViewById(R.id.payment_channel_choose_layout);
        payment_channel_choose_layout.setOnClickListener(this);

        moneyButton = (Button) view.findViewById(R.id.payment_change_money);
        moneyButton.setOnClickListener(this);

        payment = (RelativeLayout) view.findViewById(R.id.payment);
        moneyEditText = (TextView) view.findViewById(R.id.payment_money);
        paymentTextView = (TextView) view.findViewById(R.id.payment_bottom_money);
        channelTextView = (TextView) view.findViewById(R.id.payment_channel);
        channelImageView = (ImageView) view.findViewById(R.id.payment_channel_icon);

        // With a preset amount the amount text is not tappable and both labels show it, e.g. money
        // 150 shows "TWD 150" twice.
        if (money <= 0) {
            moneyEditText.setOnClickListener(this);
        } else {
            moneyEditText.setText("TWD " + money);
            paymentTextView.setText("TWD " + money);
        }

        gGridView = (GameGridView) view.findViewById(R.id.payment_channel_gridview);
        gGridView.setOnItemClickListener(this);
    }

    /**
     * Show payment channel list
     *
     * @param paymentModel
     */
    private void showChannelList(Payment paymentModel) {
        // The min, max and default amounts go into PaymentManager statics, which the pay button
        // and the input dialog both read. An empty channel list leaves mPPSChannel unchanged.
        if (paymentModel != null && paymentModel.getChannelList() != null) {

            channelList.clear();

            PaymentManager.PAYMENT_MIN_MONEY = paymentModel.getMoneyMin();
            PaymentManager.PAYMENT_MAX_MONEY = paymentModel.getMoneyMax();
            PaymentManager.PAYMENT_DEFAULT_MONEY = paymentModel.getMoneyDefault();

            for (PayChannel channel : paymentModel.getChannelList()) {
                channelList.add(channel);
            }

            if (channelList.size() > 0) {

                // The first channel becomes the default; the model's list holds the same objects
                // as channelList.
                mPPSChannel = paymentModel.getChannelList().get(0);

                mChannelAdapter.setDataSource(channelList);
                mChannelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Add click event to channel
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the channel grid is handled, and the position indexes channelList, the list the
        // adapter was built on.
        switch (parent.getId()) {
            case R.id.payment_channel_gridview:
                mPPSChannel = channelList.get(position);
                chooseChannel(mPPSChannel);
                break;
            default:
                break;
        }
    }

    /**
     * Operating payment button click
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_close:
                // Asks for confirmation first; only on confirm does it optionally leave the
                // platform and then finish the activity.
                GeneraryUsing.createMimeLinDialog(
                        getActivity(),
                        getString(R.string.payment_dialog_exit_msg),
                        true, new GameDailog.MimeLinDialogListener() {
                            @Override
                            public void onclick() {

                                if (isLeavePlatform) {
                                    ConfigManager.getListener().leavePlatform();
                                }

                                getActivity().finish();
                            }
                        });
                break;
            case R.id.payment_money:
            case R.id.payment_change_money:

                // Preset amounts come from the channel's comma-separated money string, e.g.
                // "100,500,1000" gives three choices. If that string is null or empty, the first
                // child channel's string is used; with no child channels the dialog is not shown.
                if (mPPSChannel != null) {

                    String channelMoney = mPPSChannel
                            .getChannelMoney();

                    if (channelMoney == null
                            || channelMoney.equals("")) {

                        if (mPPSChannel.getChildrenChannel() != null && mPPSChannel.getChildrenChannel().size() > 0) {
                            channelMoney = mPPSChannel.getChildrenChannel().get(0).getChannelMoney();
                        } else {
                            break;
                        }
                    }

                    String[] moneyList = channelMoney.split(",");

                    PaymentInputDialog dialog = new PaymentInputDialog(getActivity(), R.style.PPSProgressDialog);
                    dialog.setOnPaymentInputListener(this);
                    dialog.setMoney(0, moneyList);
                    dialog.show();

                }
                break;
            case R.id.payment_channel_choose_layout:
                // In landscape this tap does nothing; in portrait the popup reports its choice
                // back through onPaymentChannelChosen.
                if (!isLandScape()) {
                    int with = getActivity().getWindow().getDecorView()
                            .getWidth();
                    int height = getActivity().getWindow().getDecorView()
                            .getHeight() - GeneraryUsing.getStatusbarHeight(getActivity());

                    ChannelPopupWindow popupWindow = new ChannelPopupWindow(
                            getActivity(), with, height, paymentModel, money, channelList);
                    popupWindow.setOnChooseChannelListener(PaymentFragment.this);

                    popupWindow.showAtLocation(payment, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

                break;
            case R.id.payment_bottom_pay:

                // Checks run in order: an amount must be chosen, it must lie within the min and
                // max limits, and the user must be logged in with an id; only then does openPay
                // run. E.g. with a minimum of 50, money 30 shows the minimum dialog and stops.
                if (money > 0) {

                    if (money < Integer.valueOf(PaymentManager.PAYMENT_MIN_MONEY)) {
                        String format = getResources().getString(R.string.mimelin_payment_min_money);
                        String msg = String
                                .format(format, PaymentManager.PAYMENT_MIN_MONEY);
                        GeneraryUsing.createMimeLinDialog(getActivity(),
                                msg, false, null);
                        break;
                    } else if (money > Integer.valueOf(PaymentManager.PAYMENT_MAX_MONEY)) {
                        String format = getResources().getString(R.string.mimelin_payment_max_money);
                        String msg = String
                                .format(format, PaymentManager.PAYMENT_MAX_MONEY);
                        GeneraryUsing.createMimeLinDialog(getActivity(),
                                msg, false, null);

                        break;
                    }

                    UserModel mUserModel = UserController.getInstance().getUser();

                    if (UserController.getInstance().isLogin() && mUserModel != null && mUserModel.getUserId() != null) {

                        openPay();
                    } else {
                        GeneraryUsing.createMimeLinDialog(getActivity(),
                                getString(R.string
                                        .mimelin_payment_notlogin), false,
                                null);
                    }

                } else {
                    GeneraryUsing.createMimeLinDialog(getActivity(),
                            getString(R.string
                                    .payment_input_msg), false,
                            null);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Judge current Orientation
     *
     * @return boolean
     */
    private boolean isLandScape() {
        // Returns false when detached, so callers then take their portrait branch.
        return getActivity() != null && getActivity().getResources() != null
                && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onPaymentChannelChosen(PayChannel channel) {
        mPPSChannel = channel;
        chooseChannel(channel);
    }

    /**
     * Set money listener
     */
    @Override
    public void onPaymentInputComplete(String money) {
        // The dialog returns the amount as a string; it is parsed to an int, both labels are
        // updated and the change-amount button is shown.
        this.money = Integer.valueOf(money);
        moneyEditText.setText("TWD " + money);
        paymentTextView.setText("TWD " + money);
        moneyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Payment channel is selected
     *
     * @param channel
     */
    private void chooseChannel(PayChannel channel) {

        // In portrait the name goes in the text view and the icon in the image view; in landscape
        // the icon becomes the text view's background. Types other than MOL and MYCARD leave the
        // icon as it was.
        if (channel != null) {

            if (!isLandScape()) {
                channelTextView.setText(channel.getChannelName());

                if ("MOL".equals(channel.getChannelType())) {
                    channelImageView
                            .setBackgroundResource(R.drawable.payment_mol);
                } else if ("MYCARD".equals(channel.getChannelType())) {
                    channelImageView
                            .setBackgroundResource(R.drawable.payment_mycard);
                }
            } else {
                if ("MOL".equals(channel.getChannelType())) {
                    channelTextView
                            .setBackgroundResource(R.drawable.payment_mol);
                } else if ("MYCARD".equals(channel.getChannelType())) {
                    channelTextView
                            .setBackgroundResource(R.drawable.payment_mycard);
                }
            }
        }
    }


    /**
     * Open payment by channel.
     */
    private void openPay() {

        if (mPPSChannel == null)
            return;

        // MOL opens a web fragment that loads a URL built from the channel, the user id, the
        // amount, "TWD" and the custom parameter; MYCARD starts a plugin activity with type 4 and
        // the game's server and role ids. Any other type does nothing.
        if(mPPSChannel.getChannelType().equals("MOL")){
            String url = PaymentController.getInstance().getTWPaymentUrl(getActivity(),
                    mPPSChannel.getChannelId(),
                    mPPSChannel.getChannelName(),
                    UserModel.getInstance().getUserId(),
                    mPPSChannel.getChannelType(),
                    mPPSChannel.getBank_code(),
                    money,
                    "TWD",
                    customParameter);

            Bundle bundle = new Bundle();
            bundle.putInt("money", money);
            bundle.putString("loadUrl", url);

            PaymentWebFragment paymentwebFragment = new PaymentWebFragment();
            paymentwebFragment.setArguments(bundle);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            if (!paymentwebFragment.isAdded()) {
                transaction.add(R.id.game_fragment_container, paymentwebFragment);

            } else {
                transaction.hide(PaymentFragment.this).show(paymentwebFragment);
            }

            // The back stack entry lets Back return to this payment screen from the web fragment.
            transaction.addToBackStack(null);
            transaction.commit();
        } else if(mPPSChannel.getChannelType().equals("MYCARD")){
            GamePluginManager manager = GamePluginManager.getInstance(getActivity());
            GameIntent dlIntent = new GameIntent("com.mimelin.sdk", GooglePlayActivity.class);
            Bundle bundleA = new Bundle();
            bundleA.putInt("type", 4);
            bundleA.putString("devInfo", customParameter);
            bundleA.putInt("money", money);
            bundleA.putString("serverId", GameInfoModel.getInstance().getServerId());
            bundleA.putString("roleId",GameInfoModel.getInstance().getRoleId());
            dlIntent.putExtras(bundleA);
            manager.startPluginActivity(getActivity(), dlIntent);
        }
    }
}
