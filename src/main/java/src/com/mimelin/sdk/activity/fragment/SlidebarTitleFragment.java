/*
 * Draws the side bar's title bar with a hidden back icon, a title and a close icon. Both icons
 * finish the host activity. setTitle replaces the text only when it is given non-empty text.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class SlidebarTitleFragment extends BaseFragment implements View.OnClickListener 
{
    ImageView backIcon;
    TextView title;
    ImageView closeIcon;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.slidebar_title_fragment_layout, container, false);
        
        initView(rootView);
        return rootView;
    }
    
    private void initView(View rootView)
    {
        backIcon = (ImageView)rootView.findViewById(R.id.title_bar_back_icon);
        title = (TextView)rootView.findViewById(R.id.title_bar_title);
        closeIcon = (ImageView)rootView.findViewById(R.id.title_bar_close_icon);
        
        // Hidden from the start, so only the close icon can be tapped, although both have
        // listeners.
        backIcon.setVisibility(View.GONE);
        backIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }
    
    public void setTitle(String titlestr)
    {
        // Null or empty input leaves the previous title in place.
        if(!TextUtils.isEmpty(titlestr))
        {
            title.setText(titlestr);
        }
    }
    @Override
    public void onClick(View v)
    {
        // The dispatch uses view ids, so any other id falls through with no action.
        switch(v.getId())
        {
            case R.id.title_bar_close_icon:
                onCloseIconPressed();
                break;
            case R.id.title_bar_back_icon:
                onBackIconPressed();
                break;
        }
    }
    
    private void onCloseIconPressed()
    {
        getActivity().finish();
    }
    
    private void onBackIconPressed()
    {
        // Has the same effect as the close icon: the host activity is finished.
        getActivity().finish();
    }
}
