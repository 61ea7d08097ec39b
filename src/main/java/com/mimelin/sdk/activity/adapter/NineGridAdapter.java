/*
 * Supplies the cells of a grid menu: nine cells in portrait and eight in landscape, whatever the
 * size of the menu list. Each cell is inflated fresh, then given a name and an icon chosen by the
 * menu item's type, with red-dot icon variants when SlidebarRedPointController reports a new gift
 * or the message store has unread messages for the current user. Positions past the list, and
 * items with an empty name, show only a "more" icon. Every cell's height is the height from
 * CommonUtils2.getHeight divided by the number of rows, so the rows together fill that height.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.R;
import com.mimelin.sdk.data.MenuConfig;
import com.mimelin.sdk.data.MenuConfig.MenuItem;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;

import java.util.ArrayList;

/**
 * 九宫格菜单适配器
 */
public class NineGridAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    Context context;
    /**
     * Menu entries by position; cells at positions beyond its size become "more" placeholders.
     */
    ArrayList<MenuItem> list = new ArrayList<MenuConfig.MenuItem>();

    public NineGridAdapter(ArrayList<MenuItem> list, Context context){
        this.list = list;
        this.context = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Portrait means 3 rows of 3 and landscape 2 rows of 4, matching the row count num used in
        // getView.
        Configuration cfg = context.getResources().getConfiguration();
        if(cfg.orientation == Configuration.ORIENTATION_PORTRAIT){
            return 9;
        }
        return 8;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No view recycling: convertView is ignored and a new cell is inflated on every call.
        View itemView = mInflater.inflate(R.layout.nine_grid_item, null);
        ImageView ivIcon = (ImageView)itemView.findViewById(R.id.nine_grid_item_icon);
        TextView tvName = (TextView)itemView.findViewById(R.id.nine_grid_item_name);

        if(position < list.size()){
            MenuItem item = list.get(position);
            // A null item returns the cell as inflated, without the height that is set at the end
            // of this method.
            if(item == null)
                return itemView;

            if(TextUtils.isEmpty(item.getName())) {
                tvName.setVisibility(View.GONE);
                ivIcon.setImageResource(R.drawable.nine_grid_more);
            } else {
                tvName.setText(item.getName());
                // getType is parsed as an integer; any type other than those listed only gets its
                // name and keeps the layout's default icon.
                switch(Integer.valueOf(item.getType())) {
                    case 2:
                        ivIcon.setImageResource(R.drawable.slidebar_gridview_forum_pressed_selector);
                        break;
                    case 3:
                        if (SlidebarRedPointController.isHasNewGift) {
                            ivIcon.setImageResource(R.drawable.slidebar_gridview_gift_red_pressed_selector);
                        } else {
                            ivIcon.setImageResource(R.drawable.slidebar_gridview_gift_pressed_selector);
                        }
                        break;
                    case 6:
                        ivIcon.setImageResource(R.drawable.slidebar_gridview_account_pressed_selector);
                        break;
                    case 7:
                        ivIcon.setImageResource(R.drawable.slidebar_gridview_func_pressed_selector);
                        break;
                    case 20:
                        // Type 20 replaces the item's own name with a string resource and picks
                        // the red icon when the user's unread count is above zero.
                        tvName.setText(R.string.slidebar_account_recharge_function_news);
                        int count = MessageGiftStore.getInstance(context).getUnreadCount(AppConfig.getInstance().getUserId());
                        if(count > 0) {
                            ivIcon.setImageResource(R.drawable.slidebar_gridview_msg_red_pressed_selector);
                        }
                        else{
                            ivIcon.setImageResource(R.drawable.slidebar_gridview_msg_pressed_selector);
                        }
                        break;
                }
            }
        }
        else{
            tvName.setVisibility(View.GONE);
            ivIcon.setImageResource(R.drawable.nine_grid_more);
        }

        // 设置GridView中每一个item的实际高度
        int num = 3; //GridView展示的行数
        Configuration cfg = context.getResources().getConfiguration();
        if(cfg.orientation == Configuration.ORIENTATION_PORTRAIT){
            num = 3;
        }else{
            num = 2;
        }
        // Example: if getHeight returns 1800, portrait cells are 600 high (3 rows) and landscape
        // cells 900 (2 rows).
        int handHeight = CommonUtils2.getHeight(AppContext.currentActivity);
        itemView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                handHeight/num));

        itemView.invalidate();
        return itemView;
    }
}
