/*
 * Supplies purchase amounts as strings to a grid, showing each amount after a currency unit from
 * resources and colouring the chosen cell white and the rest gray. The caller sets the amounts
 * with setDataSource, marks one with setSelectItem, which invalidates the grid so it redraws, and
 * reads the choice back with getSelectIndex. Cells reuse their view through a holder tag that
 * caches the one text view.
 */
package com.branefen.tw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimelin.sdk.R;

import java.util.List;

public class PaymentMoneyAdapter extends BaseAdapter {
    
    private List<String> moneyList;
    private LayoutInflater inflater;
    /**
     * -1 means nothing is chosen yet, so no position matches it and every cell starts gray.
     */
    private int selectIndex = -1;
    private Context context;
    
    public PaymentMoneyAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Only swaps the list; observers are not notified here, so a redraw must be triggered
     * separately.
     */
    public void setDataSource(List<String> list) {
        this.moneyList = list;
    }
    
    public List<String> getDataSource() {
        return moneyList;
    }
    
    public void setSelectItem(int index) {
        selectIndex = index;
        notifyDataSetInvalidated();
    }
    
    public int getSelectIndex() {
        return selectIndex;
    }
    
    @Override
    public int getCount() {
        return moneyList != null ? moneyList.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // A null list or a position at or past the end gives null.
        return moneyList != null && position < moneyList.size() ? moneyList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            GridHolder gridHolder = new GridHolder();
            convertView = inflater.inflate(R.layout.mimelin_money_grid, null);
            gridHolder.moneyText = (TextView)convertView.findViewById(R.id.mimelin_payment_money);
            convertView.setTag(gridHolder);
        } 
        String item = getItem(position);
        GridHolder gridHolder = (GridHolder)convertView.getTag();
        // The unit string comes first, so an amount "100" shows as the unit text followed by 100.
        gridHolder.moneyText.setText(context.getString(R.string.taiwan_money_unit) + item);
        
        // Colour is set on both branches because a recycled cell may still carry the colour from a
        // previous position.
        if (position == selectIndex) {
            gridHolder.moneyText.setTextColor(context.getResources().getColorStateList(R.color.text_color_white));
        } else {
            gridHolder.moneyText.setTextColor(context.getResources().getColorStateList(R.color.text_color_gray));
        }
        return convertView;
    }

    // viewholder
    public class GridHolder {
        TextView moneyText;
    }

}
