/*
 * Title bar with a back icon and a close icon, where the close icon starts hidden. Back closes the
 * whole host activity. setTitle works only after onCreateView has assigned the title view.
 */
package com.branefen.tw.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class SlidebarTitleFragment extends BaseFragment implements View.OnClickListener {
    ImageView backIcon;
    ImageView closeIcon;
    TextView title;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slidebar_title_fragment_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        backIcon = (ImageView) view.findViewById(R.id.title_bar_back_icon);
        title = (TextView) view.findViewById(R.id.title_bar_title);
        closeIcon = (ImageView) view.findViewById(R.id.title_bar_close_icon);
        // Hidden here but still given a click listener, so it responds to taps once it is made
        // visible.
        closeIcon.setVisibility(View.GONE);
        backIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    /**
     * A null or empty string leaves the current title text unchanged.
     */
    public void setTitle(String titleString){
        if(!TextUtils.isEmpty(titleString))
            title.setText(titleString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_close_icon:
                onCloseIconPressed();
                break;
            case R.id.title_bar_back_icon:
                onBackIconPressed();
                break;
        }
    }

    private void onCloseIconPressed(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction();
    }

    private void onBackIconPressed(){
        // Ends the host activity itself rather than popping a fragment.
        getActivity().finish();
    }
}
