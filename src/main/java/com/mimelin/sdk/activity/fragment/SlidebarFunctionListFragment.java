/*
 * Shows a two-cell tool grid, message box and customer service, reusing the account grid layouts,
 * and opens the news or forum page on tap. init rebuilds the data on each onResume and whenever
 * SlidebarRedPointController reports the message type. The message icon therefore switches to its
 * red-marked variant while the store holds unread messages for the current game. The fragment is
 * registered as a listener from onViewCreated to onDestroyView, which limits those rebuilds to the
 * time the grid view exists.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.SlidebarRedPointController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 工具箱
 */

public class SlidebarFunctionListFragment extends BaseFragment implements SlidebarRedPointController.RedPointListener {
    private View mView;
    private GridView mGridView;

    public static SlidebarFunctionListFragment newInstance() {
        return new SlidebarFunctionListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.slidebar_account_fragment_layout, container, false);
        mGridView = (GridView) mView.findViewById(R.id.slidebar_account_grid_view);
        return mView;
    }

    @Override
    public void onResume(){
        super.onResume();
        init();
    }

    @Override
     public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Adding here and removing in onDestroyView pairs one add with one remove per view, so
        // init is called from onListener only while mGridView is set.
        SlidebarRedPointController.getInstance().addListener(this);
    }

    @Override
     public void onDestroyView() {
        super.onDestroyView();
        SlidebarRedPointController.getInstance().removeListener(this);
    }

    private void init() {
        ArrayList<HashMap<String, Object>> data_list = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            HashMap<String, Object> map = new HashMap<>();

            switch (i) {
                case 0: {
                    map.put("ItemText", "消息盒");
                    map.put("ItemText2", "");
                    // The unread count is read for the configured game id. Any positive count
                    // selects the red icon; zero selects the plain one. This cell puts no red_dot
                    // entry, so nothing is stored under that key for it.
                    int count = MessageGiftStore.getInstance(getActivity()).getUnreadCount(AppConfig.getInstance().getGameId());
                    if (count > 0){
                        map.put("ItemImage", R.drawable.slidebar_gridview_msg_red_pressed_selector);
                    }else {
                        map.put("ItemImage", R.drawable.slidebar_gridview_msg_pressed_selector);
                    }
                    break;
                }
                case 1: {
                    map.put("ItemImage", R.drawable.slidebar_gridview_custom_pressed_selector);
                    map.put("ItemText", "客服");
                    map.put("ItemText2", "");
                    map.put("red_dot", "");
                    break;
                }
            }
            data_list.add(map);
        }

        // Keys and view ids pair by index, as in the account grid.
        SimpleAdapter sa_gridview = new SimpleAdapter(getActivity(), data_list, R.layout.slidebar_account_gridview_item,
            new String[]{"ItemImage", "ItemText", "ItemText2", "red_dot"},
            new int[]{R.id.ItemImage, R.id.ItemText, R.id.ItemText2, R.id.red_dot});

        mGridView.setAdapter(sa_gridview);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switch (position){
                    case 0:
                        // The message box opens KEY_NEWS and customer service opens KEY_FORUM.
                        SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_NEWS, null);
                        break;
                    case 1:
                        SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_FORUM, null);
                        break;
                }
            }
        });
    }

    @Override
    public void onListener(int type) {
        // Other notification types, such as the activity type 4, are ignored. Only msg_type
        // triggers a full rebuild of the adapter.
        if (SlidebarRedPointController.msg_type == type){
            init();
        }
    }
}
