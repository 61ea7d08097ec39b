/*
 * Builds one list row per question-and-answer map for a common-problems list, showing a numbered
 * title, the answer text and a right-arrow image. Each row is inflated once, filled from the map
 * at its position and cached by position, so later getView calls for that position return the same
 * view and convertView is never used. Rows whose "isShow" value is "No" have their footer pulled
 * up out of sight with a negative bottom margin.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimelin.sdk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MimeLinCommonProblemsAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String,String>> dataSource;
    /**
     * Screen width in pixels and density, read once in the constructor and used only to build the
     * footer's width measure spec.
     */
    private int mLcdWidth = 0;
    private float mDensity = 0;
    /**
     * Holder for the row currently being built; each cached row also keeps its own holder as its
     * view tag.
     */
    ViewHolder vh;
    /**
     * Built rows keyed by position as a string; entries are never removed, so a position keeps its
     * first view even after updateData.
     */
    private Map<String, View> viewCache = new HashMap<String, View>();

    public  MimeLinCommonProblemsAdapter(Context context,List<Map<String,String>> dataSource){
        this.context = context;
        this.dataSource = dataSource;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mLcdWidth = dm.widthPixels;
        mDensity = dm.density;
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource == null ? 0 : dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        if (!viewCache.containsKey(position+"")){
            view = View.inflate(context, R.layout.slidebar_pps_listview_item_common_problems,null);
            vh = new ViewHolder();
            vh.textTitle = (TextView) view.findViewById(R.id.item_title);
            vh.textData = (TextView) view.findViewById(R.id.item_data);
            vh.image = (ImageView) view.findViewById(R.id.item_image);
            vh.image.setImageResource(R.drawable.slidebar_common_problems_arrows_right);
            vh.footer = view.findViewById(R.id.footer);
            Map<String,String> map = dataSource.get(position);
            // An empty map leaves the row with its layout defaults; a non-empty map is read for
            // its "title", "data" and "isShow" keys.
            if (map.size() > 0) {
                // Numbering starts at 1: position 0 with title "Login" shows "1.Login".
                vh.textTitle.setText(position+1 + "." + map.get("title").toString());
                vh.textData.setText(map.get("data").toString());
                vh.textData.setTag(position);
                if(map.get("isShow").toString().equals("No")){
                    // The width is the screen width less 10 dp, e.g. 1080 px at density 3 gives
                    // 1050 px; the height spec 0 is UNSPECIFIED, so the footer reports its natural
                    // height.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec((int)(mLcdWidth - 10 *mDensity), View.MeasureSpec.EXACTLY);
                    // 目标是设定不见，就是设置底部过渡白条高度为0
                    vh.footer.measure(widthSpec, 0);
                    LinearLayout.LayoutParams footerParams = (LinearLayout.LayoutParams)vh.footer.getLayoutParams();
                    // The margin is minus the measured height, e.g. a 30 px footer gets -30, which
                    // lifts it under the content above.
                    footerParams.bottomMargin = -vh.footer.getMeasuredHeight();
                }
            }
            view.setTag(vh);
            viewCache.put(position+"",view);
        }else{
            view = viewCache.get(position+"");
        }

        return view;
    }

    /**
     * Replaces the list only when newData is non-empty; it does not call notifyDataSetChanged, and
     * rows already cached are not rebuilt.
     */
    public void updateData(List<Map<String,String>> newData){
        if(newData.size()>0)
        dataSource = newData;
    }
    static public class ViewHolder {
        public TextView textTitle;
        public TextView textData;
        public ImageView image;
        public View footer;
    }
}
