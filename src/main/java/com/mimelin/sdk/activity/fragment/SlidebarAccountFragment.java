/*
 * Fills a grid of account shortcuts (password change, phone binding, common questions, recharge
 * lookup) and sends taps to other slidebar pages. onCreateView only inflates the layout and finds
 * the grid. The data is built in init on every onResume, so the phone-binding label matches the
 * current session each time the page comes back to the front. Each cell is a map whose keys
 * SimpleAdapter binds to views of the item layout. Taps go through
 * SlidebarHomeFragment.getInstance().switchFragment with a key chosen by position.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * GridView形式的账号安全模块
 */

public class SlidebarAccountFragment extends BaseFragment {

    private View mView;
    /**
     * Set in onCreateView and dereferenced by init; init runs from onResume, which comes after the
     * view exists.
     */
    private GridView mGridView;

    public static SlidebarAccountFragment newInstance() {
        return new SlidebarAccountFragment();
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
        // Rebuilding here rather than in onCreateView means that coming back from the binding page
        // re-reads the session phone and refreshes both the label and the adapter.
        init();
    }

    private void init() {
        ArrayList<HashMap<String, Object>> data_list = new ArrayList<>();

        // The loop runs five times, but only positions 0 to 3 have a case. The pass with i = 4
        // adds an empty map, so the grid gets a fifth cell that the click listener below does not
        // handle.
        for (int i = 0; i < 5; i++) {
            HashMap<String, Object> map = new HashMap<>();

            switch (i) {
                case 0: {
                    map.put("ItemImage", R.drawable.slidebar_gridview_pwd_pressed_selector);
                    map.put("ItemText", "密码修改");
                    map.put("ItemText2", "");
                    map.put("red_dot", "");
                    break;
                }
                case 1: {
                    map.put("ItemImage", R.drawable.slidebar_gridview_bind_pressed_selector);
                    map.put("ItemText", "手机绑定");
                    // The label reads not bound when the session phone is empty or fails
                    // isPhoneNumber; only a non-empty phone that passes isPhoneNumber shows bound.
                    if (StringUtils2.isEmpty(AccountManager.getInstance().getUserSession().getPhone())||!StringUtils2.isPhoneNumber(AccountManager.getInstance().getUserSession().getPhone())){
                        map.put("ItemText2", "未绑定");
                    }else{
                        map.put("ItemText2", "已绑定");
                    }
                    map.put("red_dot", "");
                    break;
                }
                case 2: {
                    map.put("ItemImage", R.drawable.slidebar_gridview_question_pressed_selector);
                    map.put("ItemText", "常见问题");
                    map.put("ItemText2", "");
                    map.put("red_dot", "");
                    break;
                }
                case 3: {
                    map.put("ItemImage", R.drawable.slidebar_gridview_charge_pressed_selector);
                    map.put("ItemText", "充值查询");
                    map.put("ItemText2", "");
                    map.put("red_dot", "");
                    break;
                }
            }
            data_list.add(map);
        }

        // The from keys and the to view ids pair up by index, so ItemImage goes to R.id.ItemImage,
        // ItemText to R.id.ItemText, and so on. A drawable resource id stored under ItemImage is
        // set as the ImageView's image.
        SimpleAdapter sa_gridview = new SimpleAdapter(getActivity(), data_list, R.layout.slidebar_account_gridview_item,
            new String[]{"ItemImage", "ItemText", "ItemText2", "red_dot"},
            new int[]{R.id.ItemImage, R.id.ItemText, R.id.ItemText2, R.id.red_dot});

        mGridView.setAdapter(sa_gridview);
        // Each init call replaces the listener, so only one is ever attached.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switch (position){
                    case 0:
                        // Password change needs a phone that passes isPhoneNumber. Otherwise a
                        // toast says the phone is unbound and no page opens.
                        if(!StringUtils2.isPhoneNumber(AccountManager.getInstance().getUserSession().getPhone())){
                            showToast(getString(R.string.slidebar_phone_unbound));
                        }else{
                            SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_PWD_Verify, null);
                        }
                        break;
                    case 1:
                        // The binding page opens only when the phone is empty. Any non-empty
                        // phone, valid or not, makes this tap do nothing, even when the label
                        // above reads not bound.
                        if(StringUtils2.isEmpty(AccountManager.getInstance().getUserSession().getPhone())){
                            SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_BIND_PHONE, null);
                        }
                        break;
                    case 2:
                        SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_COMMON_PROBLEM, null);
                        break;
                    case 3:
                        SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_INQUIRY, null);
                        break;
                }
            }
        });
    }

}
