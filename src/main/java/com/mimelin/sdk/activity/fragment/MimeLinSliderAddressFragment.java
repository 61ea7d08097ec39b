/*
 * Shows the user's address list, or a no-data layout, with two add buttons that both open the
 * add-address page through the home fragment. The presenter loads the list when the fragment is
 * created and fills the list view and no-data layout through the getters. Static flags shared with
 * other screens decide what onResume does when the user comes back. If saveOrUpdatePass is set it
 * is cleared, and then the presenter deletes an address when isDeleteBtnClick is also set, or
 * reloads the list otherwise.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.sdk.R;
import com.mimelin.sdk.presenter.AddressEditPresenter;
import com.mimelin.sdk.presenter.AddressListView;
import com.mimelin.sdk.utils.common.AnimationHelper;
import com.mimelin.sdk.utils.common.CommonUtils2;

public class MimeLinSliderAddressFragment extends BaseFragment implements View.OnClickListener,AddressListView {

    View mAddressAdd;

    View noDataAdd;

    ListView mList;

    RelativeLayout noDataLayout;

    /**
     * Static, so it is shared across instances and outlives the fragment, and it is reset to -1
     * each time the add page is opened from here.
     */
    public static int selectedIndex = -1;
    public static String addressId = "";
    //增加或更改地址的时候置为true
    public static boolean saveOrUpdatePass = false;
    //判断是否是删除按钮点击
    public static boolean isDeleteBtnClick = false;

    View mView;

    private AddressEditPresenter addressPresenter = new AddressEditPresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.sliderbar_mimelin_fragment_address, container, false);

        return mView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


        initView();

        initData();

    }

    private void initView() {

        mAddressAdd = mView.findViewById(R.id.address_add);
        noDataAdd = mView.findViewById(R.id.address_no_data_add);
        noDataLayout = (RelativeLayout) mView.findViewById(R.id.address_no_data);
        mList = (ListView) mView.findViewById(R.id.address_list);
        //设置 ListView 动画
        mList.setLayoutAnimation(AnimationHelper.createLayoutAnimation(getContext()));

        mAddressAdd.setOnClickListener(this);
        noDataAdd.setOnClickListener(this);

    }

    private void initData() {

        //加载地址列表
        try {
            addressPresenter.loadAddressList();
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        //还原 listview数据
        try {
            // Both flags are cleared before the presenter is called, so the same action is not
            // repeated on a later resume, even if the call throws. Nothing happens until the list
            // view has been created.
            if (mList != null && saveOrUpdatePass == true) {
                saveOrUpdatePass = false;
                if (isDeleteBtnClick == true) {
                    isDeleteBtnClick = false;
                    //删除地址

                    addressPresenter.deleteAddress();

                } else {
                    //更新或者添加地址
                    addressPresenter.loadAddressList();

                }
            }
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }

    }

    //点击增加按钮
    private void onAddBtnClick() {
        // A tap that CommonUtils2.isFastClick reports as too quick does nothing, so a double tap
        // does not open the add page twice.
        if(!CommonUtils2.isFastClick()){
            selectedIndex =-1;
            // The add-address page is opened through the home fragment's switchFragment.
            SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_ADDRESS_ADD,null);
        }
    }

    //事件监听
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The empty-state add button and the toolbar add button share one handler.
            case R.id.address_no_data_add:
            case R.id.address_add:
                //增加按钮点击
                onAddBtnClick();
                break;
        }
    }

    @Override
    public Activity getAddressContext() {
        return getActivity();
    }

    @Override
    public RelativeLayout getNoDataLayout() {
        return noDataLayout;
    }

    @Override
    public ListView getList() {
        return mList;
    }

    @Override
    public void showToastMsg(String info) {
        showToast(info);
    }
}
