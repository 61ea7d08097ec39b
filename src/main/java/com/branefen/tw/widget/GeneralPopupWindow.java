/*
 * Shows a dropdown list of either seven fixed calling-code regions or a caller-supplied array of
 * account names. The dropdown reports the tapped entry through SelectedCallBack and then closes
 * itself. The constructor inflates the list layout, sets the width and builds the region list. The
 * adapter only receives its data in setData(). In account mode, call setData(String[]) before
 * setData(), because setData() hands the adapter whatever the accounts field holds at that moment.
 * The field dataSourceType, compared against GeneralAdapter.AREA, picks the data source for both
 * filling the adapter and handling the tap.
 */
package com.branefen.tw.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.branefen.tw.adapter.GeneralAdapter;
import com.iqiyi.passportsdk.bean.Region;
import com.mimelin.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class GeneralPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private GeneralAdapter generalAdapter;
    private ListView mListView;
    /**
     * Filled once in the constructor. List positions match the adapter rows, so onItemClick can
     * index this list directly.
     */
    private List<Region> areaBeanList;
    /**
     * Set only through setData(String[]). It stays null until then, so account mode needs that
     * call before setData().
     */
    private String[] accounts;
    private Context context;
    private View view;
    private int dataSourceType; // 0 -> 国际区号  其他 -> 账号列表

    private SelectedCallBack listener;

    public GeneralPopupWindow() {
    }

    public GeneralPopupWindow(Context context, int width, int height, int dataSourceType) {

        this.context = context;
        this.dataSourceType = dataSourceType;
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.area_code_layout, null);
        setContentView(view);
        initPopupWindow(width);

        mListView = (ListView) view.findViewById(R.id.country_listView);
        mListView.setOnItemClickListener(this);
        areaBeanList = new ArrayList<>();
        initCountryList();
        // The adapter is created empty here. The lists are attached in setData(), after the caller
        // has had a chance to supply accounts.
        generalAdapter = new GeneralAdapter(context, dataSourceType);
    }

    public void setData() {
        if (dataSourceType == GeneralAdapter.AREA) {
            generalAdapter.setAreaList(areaBeanList);

        } else {
            generalAdapter.setAccounts(accounts);
        }
        mListView.setAdapter(generalAdapter);
    }

    public void setItemSelectedListener(SelectedCallBack listener) {
        this.listener = listener;
    }

    public void setData(String[] accounts) {
        this.accounts = accounts;
        // When there are one to three accounts, the height becomes 145 pixels per row; for
        // example, 2 accounts gives 290. A null or empty array, or four or more accounts, keeps
        // the height that was already set (WRAP_CONTENT from initPopupWindow).
        if (accounts != null && accounts.length>0 && accounts.length < 4) {
            setHeight(accounts.length * 145);
            update();
        }
    }

    private void initPopupWindow(int width) {
        this.setWidth(width);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        this.setOutsideTouchable(true);

        // A tap on the content view outside the list rows closes the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.update();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, a tap still closes the popup but reports nothing.
        if (listener != null) {
            if(dataSourceType==GeneralAdapter.AREA) {
                // The position is used as a direct index into the backing array or list. This
                // relies on the adapter showing entries in the same order.
                Region areaBean = areaBeanList.get(position);
                listener.onSelectArea(areaBean);
            } else {
                String account = accounts[position];
                listener.onSelectAccount(account);
            }
        }
        dismiss();
    }

    /**
     * Seven fixed entries are added in this order. The names come from string resources and the
     * calling codes are literal strings.
     */
    private void initCountryList() {
        areaBeanList.add(new Region(context.getString(R.string.mainland), "+86"));
        areaBeanList.add(new Region(context.getString(R.string.taiwan), "+886"));
        areaBeanList.add(new Region(context.getString(R.string.hongkong), "+852"));
        areaBeanList.add(new Region(context.getString(R.string.macao), "+853"));
        areaBeanList.add(new Region(context.getString(R.string.singapore), "+65"));
        areaBeanList.add(new Region(context.getString(R.string.malaysia), "+60"));
        areaBeanList.add(new Region(context.getString(R.string.thailand), "+66"));
    }

    public interface SelectedCallBack {
        void onSelectArea(Region areaBean);
        void onSelectAccount(String account);
    }
}
