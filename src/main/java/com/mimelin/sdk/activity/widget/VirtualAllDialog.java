package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.callback.DataCallback;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.R;
import com.mimelin.sdk.data.MessageModel;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.activity.fragment.SlidebarVouchersUseMethodDialogFragment;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.utils.common.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VirtualAllDialog extends Dialog implements View.OnClickListener{

    private RelativeLayout bottomLayout;
    private View bottomLine;
    private TextView messageTextView;
    private TextView messageTextView2;
    private TextView checkTextView;
    private ImageView cardIcon;
    private Button voucherBtn;
    private Button rewardBtn;
    private Button virtualBtn;
    private Button sevenDayVIPBtn;
    private View voucherLine;
    private View rewardLine;
    private View virtualLine;
    private View sevenDayVIPLine;
    private View leftLine;
    private View rightLine;
    private View middleLine;
    private String jumpURL;

    private List<Message2> cardList = new ArrayList<Message2>();
    private List<Message2> virtualList = new ArrayList<Message2>();
    private List<Message2> voucherList = new ArrayList<Message2>();
    private List<Message2> rewardList = new ArrayList<Message2>();
    private List<Message2> sevenDayVIP = new ArrayList<Message2>();

    private List<String> countList;
    private int indexSelected = 0;
    private Activity mContext;
    private MessageModel mModel = new MessageModel();
    public static final String VOUCHER = "3";
    public static final String VIRTUAL_CARD = "4";
    public static final String REWARD = "5";
    public static final String SEVENDAYVIP = "11";

    public VirtualAllDialog(Activity context) {
        super(context, R.style.PPSProgressDialog);
        setContentView(R.layout.virtual_all_card_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        mContext = context;
        initView();
    }

    private void initView(){
        cardIcon = (ImageView) findViewById(R.id.virtual_card_icon);
        voucherBtn = (Button) findViewById(R.id.game_card_voucher);
        virtualBtn = (Button) findViewById(R.id.game_card_virtual);
        sevenDayVIPBtn = (Button) findViewById(R.id.game_card_7_day_vip);
        rewardBtn = (Button) findViewById(R.id.game_card_reward);

        voucherLine = findViewById(R.id.game_card_line_voucher);
        virtualLine = findViewById(R.id.game_card_line_virtual);
        rewardLine = findViewById(R.id.game_card_line_reward);
        sevenDayVIPLine = findViewById(R.id.game_card_line_7_day_vip);
        leftLine = findViewById(R.id.game_line_left);
        rightLine = findViewById(R.id.game_line_right);
        middleLine = findViewById(R.id.game_line_middle);
        bottomLayout = (RelativeLayout)findViewById(R.id.game_card_bottom_layout);
        bottomLine = findViewById(R.id.game_card_bottom_line);
        messageTextView = (TextView) findViewById(R.id.virtual_card_message);
        messageTextView2 = (TextView) findViewById(R.id.virtual_card_message2);
        checkTextView = (TextView) findViewById(R.id.check_message);

        findViewById(R.id.btn_dialog_close).setOnClickListener(this);
        checkTextView.setOnClickListener(this);
        voucherBtn.setOnClickListener(this);
        virtualBtn.setOnClickListener(this);
        rewardBtn.setOnClickListener(this);
        sevenDayVIPBtn.setOnClickListener(this);
    }

    public void setCardList(List<Message2> list){
        cardList = list;
        initBottomView();
    }

    public void setJumpUrl(String url){

    }

    private void initBottomView(){
        if(cardList == null || cardList.size() == 0){
            return;
        }

        countList = new ArrayList<String>();
        countList.clear();
        for(int i = 0;i < cardList.size();i++){
            Message2 message2 = cardList.get(i);
            if(StringUtils2.isEmpty(message2.getSource())){
                continue;
            }
            if(message2.getSource().equals(VIRTUAL_CARD)){
                if(!countList.contains(VIRTUAL_CARD)){
                    countList.add(VIRTUAL_CARD);
                }
                virtualList.add(message2);
            }else if(message2.getSource().equals(VOUCHER)){
                if(!countList.contains(VOUCHER)){
                    countList.add(VOUCHER);
                }
                voucherList.add(message2);
            }else if(message2.getSource().equals(REWARD)){
                if(!countList.contains(REWARD)){
                    countList.add(REWARD);
                }
                jumpURL = message2.getOpenUrl();
                rewardList.add(message2);
            }else if(message2.getSource().equals(SEVENDAYVIP)){
                if(!countList.contains(SEVENDAYVIP)) {
                    countList.add(SEVENDAYVIP);
                }
                sevenDayVIP.add(message2);
            }
        }
        if(countList.size() == 1){//一类未读消息
            bottomLine.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            if(voucherList != null && voucherList.size() != 0){
                showVoucherView();
                readMsgList(1);
                indexSelected = 1;
                StatReporter2.getInstance(AppContext.currentActivity).reportNotice2("0");
            }
            if(virtualList != null && virtualList.size() != 0){
                showVirtualView();
                readMsgList(2);
                indexSelected = 2;
                StatReporter2.getInstance(AppContext.currentActivity).reportNotice3("0");
            }
            if(sevenDayVIP != null && sevenDayVIP.size() != 0){
                show7DayVIPView();
                readMsgList(3);
                indexSelected = 3;
            }
            if(rewardList != null && rewardList.size() != 0){
                showRewardView();
                readMsgList(4);
                indexSelected = 4;
            }
        } else if(countList.size() == 2){//两类未读消息
            if (voucherList != null && voucherList.size() != 0 && virtualBtn != null && virtualList.size() != 0) {
                showVoucherView();
                showVoucherAndVirtual();
                readMsgList(1);
                indexSelected = 1;
            } else if (voucherList != null && voucherList.size() != 0 && rewardList != null && rewardList.size() != 0) {
                showVoucherView();
                showVoucherAndReward();
                readMsgList(1);
                indexSelected = 1;
            } else if (virtualList != null && virtualList.size() != 0 && rewardList != null && rewardList.size() != 0) {
                showVirtualView();
                showVirtualAndReward();
                readMsgList(2);
                indexSelected = 2;
            }else if (voucherList != null && voucherList.size() != 0 && sevenDayVIP != null && sevenDayVIP.size() != 0) {
                showVoucherView();
                showVoucherAndVIP();
                readMsgList(1);
                indexSelected = 1;
            }else if (virtualList != null && virtualList.size() != 0 && sevenDayVIP != null && sevenDayVIP.size() != 0) {
                showVirtualView();
                showVirtualAndVIP();
                readMsgList(2);
                indexSelected = 2;
            }else if (rewardList != null && rewardList.size() != 0 && sevenDayVIP != null && sevenDayVIP.size() != 0) {
                show7DayVIPView();
                showRewardAndVIP();
                readMsgList(3);
                indexSelected = 3;
            }
            rightLine.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }else if(countList.size() == 3){
            if(voucherList != null && voucherList.size() !=0 ){
                if(virtualList != null && virtualList.size() !=0){
                    if(sevenDayVIP != null && sevenDayVIP.size() != 0){
                        if(rewardList == null || rewardList.size() == 0) {
                            showNoReward();
                            showVoucherView();
                            readMsgList(1);
                            indexSelected = 1;
                        }
                    }else{
                        showNoVIP();
                        showVoucherView();
                        readMsgList(1);
                        indexSelected = 1;
                    }
                }else{
                    showNoVirtual();
                    showVoucherView();
                    readMsgList(1);
                    indexSelected = 1;
                }
            }else{
                showNoVoucher();
                showVirtualView();
                readMsgList(2);
                indexSelected = 2;
            }
            rightLine.setVisibility(View.GONE);
        }else if(countList.size() == 4){
            showVoucherView();
            readMsgList(1);
            indexSelected = 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_dialog_close:
                this.dismiss();
                break;
            case R.id.check_message:
                if(indexSelected == 1){
                    jumpToVoucherUseMethod();
                }else if(indexSelected == 4){
                    jumpToActivityFragment();
                }
                break;
            case R.id.game_card_voucher:
                showVoucherView();
                if(indexSelected != 1){
                    indexSelected = 1;
                    readMsgList(1);
                }
                break;
            case R.id.game_card_virtual:
                showVirtualView();
                if(indexSelected != 2){
                    indexSelected = 2;
                    readMsgList(2);
                    StatReporter2.getInstance(AppContext.currentActivity).reportNotice3("0");
                }

                break;
            case R.id.game_card_7_day_vip:
                show7DayVIPView();
                if(indexSelected != 3){
                    indexSelected = 3;
                    readMsgList(3);
                }
                break;
            case R.id.game_card_reward:
                showRewardView();
                if(indexSelected != 4){
                    indexSelected = 4;
                    readMsgList(4);
                }
                break;
        }
    }

    private void showVoucherView(){
        cardIcon.setImageResource(R.drawable.voucher_msg_icon);
        checkTextView.setVisibility(View.VISIBLE);
        checkTextView.setText(R.string.slidebar_gift_how_to_use);
        voucherBtn.setTextColor(mContext.getResources().getColor(R.color.payment_button_green));
        virtualBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        rewardBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        sevenDayVIPBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        voucherLine.setBackgroundColor(mContext.getResources().getColor(R.color.payment_button_green));
        virtualLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        rewardLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        sevenDayVIPLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        if(voucherList != null && voucherList.size() != 0){
            messageTextView.setText(voucherList.get(0).getContent());
            if(voucherList.size() >= 2){
                messageTextView2.setVisibility(View.VISIBLE);
                messageTextView2.setText(voucherList.get(1).getContent());
            }else{
                messageTextView2.setVisibility(View.GONE);
            }
        }
    }

    private void showVirtualView(){
        cardIcon.setImageResource(R.drawable.virtual_msg_icon);
        checkTextView.setVisibility(View.GONE);
        virtualBtn.setTextColor(mContext.getResources().getColor(R.color.payment_button_green));
        voucherBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        rewardBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        sevenDayVIPBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        virtualLine.setBackgroundColor(mContext.getResources().getColor(R.color.payment_button_green));
        voucherLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        rewardLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        sevenDayVIPLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        if(virtualList != null && virtualList.size() != 0){
            messageTextView.setText(virtualList.get(0).getContent());
            if(virtualList.size() >= 2){
                messageTextView2.setVisibility(View.VISIBLE);
                messageTextView2.setText(virtualList.get(1).getContent());
            }else{
                messageTextView2.setVisibility(View.GONE);
            }
        }
    }

    private void showRewardView(){
        cardIcon.setImageResource(R.drawable.reward_msg_icon);
        checkTextView.setVisibility(View.VISIBLE);
        checkTextView.setText(R.string.slidebar_gift_how_to_use);
        rewardBtn.setTextColor(mContext.getResources().getColor(R.color.payment_button_green));
        voucherBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        virtualBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        sevenDayVIPBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        rewardLine.setBackgroundColor(mContext.getResources().getColor(R.color.payment_button_green));
        voucherLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        virtualLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        sevenDayVIPLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        if(rewardList != null && rewardList.size() != 0){
            messageTextView.setText(rewardList.get(0).getContent());
            if(rewardList.size() >= 2){
                messageTextView2.setVisibility(View.VISIBLE);
                messageTextView2.setText(rewardList.get(1).getContent());
            }else{
                messageTextView2.setVisibility(View.GONE);
            }
        }
    }

    private void show7DayVIPView(){
        cardIcon.setImageResource(R.drawable.vip_msg_icon);
        checkTextView.setVisibility(View.VISIBLE);
        messageTextView2.setVisibility(View.GONE);
        voucherBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        virtualBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        rewardBtn.setTextColor(mContext.getResources().getColor(R.color.game_login_title));
        sevenDayVIPBtn.setTextColor(mContext.getResources().getColor(R.color.payment_button_green));
        voucherLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        virtualLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        rewardLine.setBackgroundColor(mContext.getResources().getColor(R.color.slidebar_nine_line_bg));
        sevenDayVIPLine.setBackgroundColor(mContext.getResources().getColor(R.color.payment_button_green));
        checkTextView.setText(R.string.gift_fragment_vip_has_activated);
        SpannableStringBuilder spannableStringBuilder= new SpannableStringBuilder(mContext.getResources().getString(R.string.gift_fragment_seven_day_vip));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.game_payment_orange));
        spannableStringBuilder.setSpan(colorSpan,2,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTextView.setText(spannableStringBuilder);
    }

    private void showNoReward(){
        rewardBtn.setVisibility(View.GONE);
        rewardLine.setVisibility(View.GONE);
    }

    private void showNoVirtual(){
        virtualBtn.setVisibility(View.GONE);
        virtualLine.setVisibility(View.GONE);
    }

    private void showNoVoucher(){
        voucherBtn.setVisibility(View.GONE);
        voucherLine.setVisibility(View.GONE);
    }

    private void showNoVIP(){
        sevenDayVIPBtn.setVisibility(View.GONE);
        sevenDayVIPLine.setVisibility(View.GONE);
    }

    private void showVoucherAndVIP(){
        showNoReward();
        showNoVirtual();
    }

    private void showVoucherAndVirtual(){
        showNoReward();
        showNoVIP();
    }

    private void showVoucherAndReward(){
        showNoVirtual();
        showNoVIP();
    }

    private void showVirtualAndVIP(){
        showNoReward();
        showNoVoucher();
    }

    private void showVirtualAndReward(){
        showNoVoucher();
        showNoVIP();
    }

    private void showRewardAndVIP(){
        showNoVirtual();
        showNoVoucher();
    }

    private void jumpToVoucherUseMethod(){
        SlidebarVouchersUseMethodDialogFragment fragment = new SlidebarVouchersUseMethodDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTile",true);
        bundle.putString("title","代金券使用方法");
        MimeLinPagerSkipController.startSubFragment(mContext,fragment,bundle);
    }

    private void jumpToActivityFragment(){
        Bundle bundle = new Bundle();
        bundle.putString("index","16");
        if(TextUtils.isEmpty(jumpURL)){
            DialogUtils.showMessage(mContext,"目前暂无活动,敬请期待!");
        }else{
            if(!jumpURL.contains("http://") && !jumpURL.contains("https://")){
                jumpURL = "http://"+jumpURL;
            }
            String url = jumpURL+"?&authcookie="+ AccountManager.getInstance().getUserSession().getAuthCookie()+"&game_id="+ AppConfig.getInstance().getGameId();
            bundle.putString("url", url);
            SlidebarHomeFragment fragment =new SlidebarHomeFragment();
            MimeLinPagerSkipController.startSubFragment(mContext,fragment, bundle);
        }
    }
    private void readMsgList(int index){
        List<Message2> list = new ArrayList<Message2>();
        if(index == 1){
            list = voucherList;
        }else if(index == 2){
            list = virtualList;
        }else if(index == 3){
            list = sevenDayVIP;
        }else{
            list = rewardList;
        }
        if(list == null || list.size() ==0){
            return;
        }
        for(int i=0;i<list.size();i++){
            try {
                readMsg(list.get(i));
            }catch (Exception e){

            }
        }
    }

    private void readMsg(final Message2 message2){
        mModel.markRead(mContext.getApplicationContext(), message2.getMsgId(), message2.getPositionId(), new DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                message2.setMarkRead("1");
                MessageGiftStore.getInstance(mContext.getApplicationContext()).markAsRead(message2.getMsgId(), AppConfig.getInstance().getGameId(), message2.getPositionId());
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }
}
