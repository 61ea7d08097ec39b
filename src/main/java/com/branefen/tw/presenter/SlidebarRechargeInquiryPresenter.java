/*
 * Drives a sidebar recharge-history screen: it styles the month and game filter tabs and pages
 * through payment records fetched from the payRecordQuery endpoint. refreshList restarts at page 1
 * and replaces the list, while loadMore moves to the next page and appends to it. Both build the
 * same signed query from the user id, the selected month and, when the current-game filter is on,
 * the game id. The fields selGame and pageNum carry filter and paging state between calls and
 * their callbacks, and the callbacks roll pageNum back when a request fails.
 */
package com.branefen.tw.presenter;

import android.widget.Toast;

import com.mimelin.sdk.activity.adapter.SliderbarRechargeInquiryListAdapter;
import com.mimelin.sdk.activity.adapter.SliderbarRechargeInquiryListBottmAdapter;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.DialogUtils;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidebarRechargeInquiryPresenter {

    /**
     * Set only by the item-view constructor and null otherwise, so list loading and checkTabGame
     * need an instance built that way.
     */
    private ISlidebarView.ISlidebarRechargeInquiryItemView iSlidebarRechargeInquiryItemView;
    /**
     * Set only by the inquiry-view constructor, so checkTabMonth needs an instance built that way.
     */
    private ISlidebarView.ISlidebarRechargeInquiryView iSlidebarRechargeInquiryView;


    public SlidebarRechargeInquiryPresenter(ISlidebarView.ISlidebarRechargeInquiryView slidebarRechargeInquiryView) {
        this.iSlidebarRechargeInquiryView=slidebarRechargeInquiryView;
    }

    /**
     * Tab ids that checkTabMonth compares its argument against.
     */
    private final int tabCurMonth=0;
    private final int tabPreMonth=1;
    private final int tabPrePreMonth=2;
    /**
     * Page size: a response with at least this many rows means another page may exist.
     */
    private final int onePageItemNum = 20;
    private final int tabCurGame=0;
    private final int tabAllGame=1;

    /**
     * Defaults to 0, which equals tabCurGame, so queries are limited to the current game until
     * checkTabGame is called with another id.
     */
    private int selGame; // 0.当前游戏  1.所有游戏
    /**
     * Set to 1 by refreshList and raised by loadMore; a failed refresh resets it to 0, so the next
     * loadMore asks for page 1.
     */
    private int pageNum; //当前页

    public SlidebarRechargeInquiryPresenter(ISlidebarView.ISlidebarRechargeInquiryItemView slidebarRechargeInquiryItemView) {
        iSlidebarRechargeInquiryItemView=slidebarRechargeInquiryItemView;
    }
    /**
     * Resets all three tabs to enabled and unselected, then colours and disables only the chosen
     * one so it cannot be clicked again. An id outside 0..2 leaves all three unselected and does
     * not touch their backgrounds.
     */
    public void checkTabMonth(int id) {

        // Colours are read from the context resources on every call.
        int selColor=iSlidebarRechargeInquiryView.getRechargeInquiryContext().getResources().getColor(R.color.slidebar_nine_grid_green);
        int unSelColor=iSlidebarRechargeInquiryView.getRechargeInquiryContext().getResources().getColor(R.color.slidebar_mimelin_gray);

        //全部enable
        iSlidebarRechargeInquiryView.getThisMonthTF().setEnabled(true);
        iSlidebarRechargeInquiryView.getPreMonthTF().setEnabled(true);
        iSlidebarRechargeInquiryView.getPrepreMonthTF().setEnabled(true);
        //全部颜色
        iSlidebarRechargeInquiryView.getThisMonthTF().setTextColor(unSelColor);
        iSlidebarRechargeInquiryView.getPreMonthTF().setTextColor(unSelColor);
        iSlidebarRechargeInquiryView.getPrepreMonthTF().setTextColor(unSelColor);

        // Only the selected tab gets the highlight drawable; the other two have their backgrounds
        // cleared.
        if(id==tabCurMonth){
                //选中状态背景
            iSlidebarRechargeInquiryView.getThisMonthTF().setTextColor(selColor);
            iSlidebarRechargeInquiryView.getThisMonthTF().setEnabled(false);
            iSlidebarRechargeInquiryView.getThisMonthTF().setBackgroundResource(R.drawable.slidebar_tab_selected_holo);
            //未选中状态
            iSlidebarRechargeInquiryView.getPreMonthTF().setBackgroundDrawable(null);
            iSlidebarRechargeInquiryView.getPrepreMonthTF().setBackgroundDrawable(null);
        }
        else if(id==tabPreMonth){
            iSlidebarRechargeInquiryView.getPreMonthTF().setTextColor(selColor);
            iSlidebarRechargeInquiryView.getPreMonthTF().setEnabled(false);
            iSlidebarRechargeInquiryView.getPreMonthTF().setBackgroundResource(R.drawable.slidebar_tab_selected_holo);
            iSlidebarRechargeInquiryView.getThisMonthTF().setBackgroundDrawable(null);
            iSlidebarRechargeInquiryView.getPrepreMonthTF().setBackgroundDrawable(null);
        }
        else if(id==tabPrePreMonth){
            iSlidebarRechargeInquiryView.getPrepreMonthTF().setTextColor(selColor);
            iSlidebarRechargeInquiryView.getPrepreMonthTF().setEnabled(false);
            iSlidebarRechargeInquiryView.getPrepreMonthTF().setBackgroundResource(R.drawable.slidebar_tab_selected_holo);
            iSlidebarRechargeInquiryView.getPreMonthTF().setBackgroundDrawable(null);
            iSlidebarRechargeInquiryView.getThisMonthTF().setBackgroundDrawable(null);
        }
    }

    /**
     * Starts a fresh query for page 1; refreshListCallBack then fills the list.
     */
    public void refreshList(){
        iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_loading,true);
        // The list is emptied first, so the count checked in checkHasMore reflects only the new
        // response.
        iSlidebarRechargeInquiryItemView.getInquiryListAdapter().setDataList(null);
        pageNum=1;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AccountManager.getInstance().getUserSession().getUserId());
        params.put("search_date_flag",""+iSlidebarRechargeInquiryItemView.getSelMonth());
        // The signature input is the user id followed by a fixed salt, with the game id appended
        // when filtering by game, for example userId + salt + gameId. The MD5 of that string goes
        // into sign.
        String md5Key= AccountManager.getInstance().getUserSession().getUserId()+ "SIGN_SALT_PLACEHOLDER";
        //选择了当前游戏  带上gameid
        if(selGame==tabCurGame) {
            params.put("game_id", AppConfig.getInstance().getGameId());
            md5Key+=AppConfig.getInstance().getGameId();
        }
        // ty and op are always sent empty and are not part of the signed string.
        params.put("ty","");
        params.put("op","");
        params.put("sign", MD5.stringToMd5(md5Key));
        params.put("page",pageNum+"");
        // Only a refresh shows the loading tip; loadMore shows just the bottom loading state.
        iSlidebarRechargeInquiryItemView.getTips().showLoading();
        HttpProxy.get(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext(), SdkConfig.baseUrl + "ver2/interface/payRecordQuery", params, refreshListCallBack);
    }



    /**
     * Moves pageNum forward before the request is sent; loadMoreCallBack moves it back if the
     * request fails, so a retry asks for the same page.
     */
    public void loadMore(){
        iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_loading,false);
        pageNum++;
        Map<String, String> params = new HashMap<>();
        params.put("user_id",AccountManager.getInstance().getUserSession().getUserId());
        //0本月 1上个月 2上上个月
        params.put("search_date_flag", iSlidebarRechargeInquiryItemView.getSelMonth()+"");
        params.put("ty","");
        params.put("op","");
        String md5Key= AccountManager.getInstance().getUserSession().getUserId()+ "SIGN_SALT_PLACEHOLDER";
        if(selGame==tabCurGame) {
            params.put("game_id", AppConfig.getInstance().getGameId());
            md5Key+=AppConfig.getInstance().getGameId();
        }

        params.put("sign", MD5.stringToMd5(md5Key));
        params.put("page", pageNum+"");
        HttpProxy.get(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext(), SdkConfig.baseUrl + "ver2/interface/payRecordQuery", params, loadMoreCallBack);
    }





    /**
     * A code of "1" replaces the list with the parsed rows. Any other code shows the server msg.
     * Any exception, such as a missing key or a parse error, shows the network-failure state.
     */
    private HttpListener refreshListCallBack =new HttpListener<JSONObject>(){
        @Override
        public void onSuccess(JSONObject t) {
            try {
                if(t.getString("code").equals("1")){

                    ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean> dataAry=   SliderbarRechargeInquiryListAdapter.parseSeverData(t.getJSONArray("list"));
                    iSlidebarRechargeInquiryItemView.getInquiryListAdapter().setDataList(dataAry);
                    // For example, 20 rows means there may be more, 7 rows means no more, and 0
                    // rows with an empty list means no history.
                    checkHasMore(dataAry.size()>=onePageItemNum);


                }
                else{
                    // Resetting to 0 means a later loadMore increments to page 1.
                    pageNum=0;
                    Toast.makeText(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext(),t.getString("msg"),Toast.LENGTH_SHORT).show();
                    iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more,false);
                }
            } catch (Exception e) {
                iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_net_fail_and_list_0,true);
                pageNum=0;
                DialogUtils.showToast(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext(),R.string.sliderbar_recharge_inquuiry_str6);
            }
        }

        @Override
        public void onFail(String t) {
            // A transport failure is handled the same way as a parse failure in onSuccess.
            iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_net_fail_and_list_0,true);
            pageNum=0;
            DialogUtils.showToast(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext(),R.string.sliderbar_recharge_inquuiry_str6);
        }
    };


    /**
     * Appends a parsed page to the list. A server error, a JSONException or a transport failure
     * moves pageNum back by one and leaves the bottom in the has-more state so the user can try
     * again.
     */
    private HttpListener loadMoreCallBack =new HttpListener<JSONObject>(){
        @Override
        public void onSuccess(JSONObject t) {
            try {
                if(t.getString("code").equals("1")){

                    ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean> dataAry=   SliderbarRechargeInquiryListAdapter.parseSeverData(t.getJSONArray("list"));
                    // addDataList keeps the earlier pages and adds this one after them.
                    iSlidebarRechargeInquiryItemView.getInquiryListAdapter().addDataList(dataAry);
                    checkHasMore(dataAry.size()>=onePageItemNum);


                }
                else{
                    // Undoes the increment made in loadMore.
                    pageNum--;//减回来
                    Toast.makeText(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext(),t.getString("msg"),Toast.LENGTH_SHORT).show();
                    iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more,false);
                }
            } catch (JSONException e) {
                iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more,false);
                pageNum--;//减回来
                DialogUtils.showToast(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext(),R.string.sliderbar_recharge_inquuiry_str6);
            }
        }

        @Override
        public void onFail(String t) {
            iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more,false);
            pageNum--;//减回来
            DialogUtils.showToast(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext(),R.string.sliderbar_recharge_inquuiry_str6);
        }
    };


    /**
     *
     * @param id 0当前游戏  1所有游戏
     */
    public void checkTabGame(int id) {
        // selGame is stored before any styling, even for ids other than 0 or 1. No request is sent
        // here, so the caller must call refreshList for the new filter to take effect.
        selGame=id;
        // The selected button turns white, is disabled and gets the selected drawable; the other
        // turns green and is re-enabled.
        if(id==tabCurGame){
            iSlidebarRechargeInquiryItemView.getCurrentGameTxt().setEnabled(false);
            iSlidebarRechargeInquiryItemView.getCurrentGameTxt().setTextColor(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext().getResources().getColor(R.color.slidebar_white));
            iSlidebarRechargeInquiryItemView.getAllGameTxt().setTextColor(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext().getResources().getColor(R.color.slidebar_nine_grid_green));
            iSlidebarRechargeInquiryItemView.getCurrentGameTxt().setBackgroundResource(R.drawable.game_payment_land_discount_left_selected);
            iSlidebarRechargeInquiryItemView.getAllGameTxt().setBackgroundResource(R.drawable.game_payment_land_discount_right_unselected);
            iSlidebarRechargeInquiryItemView.getAllGameTxt().setEnabled(true);
        }
        else if(id==tabAllGame){
            iSlidebarRechargeInquiryItemView.getAllGameTxt().setTextColor(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext().getResources().getColor(R.color.slidebar_white));
            iSlidebarRechargeInquiryItemView.getCurrentGameTxt().setTextColor(iSlidebarRechargeInquiryItemView.getRechargeInquiryItemContext().getResources().getColor(R.color.slidebar_nine_grid_green));
            iSlidebarRechargeInquiryItemView.getAllGameTxt().setBackgroundResource(R.drawable.game_payment_land_discount_right_selected);
            iSlidebarRechargeInquiryItemView.getCurrentGameTxt().setBackgroundResource(R.drawable.game_payment_land_discount_left_unselected);
            iSlidebarRechargeInquiryItemView.getCurrentGameTxt().setEnabled(true);
            iSlidebarRechargeInquiryItemView.getAllGameTxt().setEnabled(false);

        }
    }


    /**
     * needRequest is true when a full page came back. Otherwise the list count tells an empty
     * result apart from the end of a longer list.
     */
    private void checkHasMore(boolean needRequest){

        if(needRequest){
            iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more,false);
        }
        else{
            //说明获取到的列表是空的
            if(iSlidebarRechargeInquiryItemView.getInquiryListAdapter().getCount()<=0){
                iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_no_history,true);
            }
            else{
                iSlidebarRechargeInquiryItemView.getInquiryListBottomAdapter().setState(SliderbarRechargeInquiryListBottmAdapter.state_no_more,false);
            }
        }
    }
}
