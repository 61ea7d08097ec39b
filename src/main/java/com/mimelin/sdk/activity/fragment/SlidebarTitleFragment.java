/*
 * Title bar fragment that inflates its layout, hides the back icon and shows a title set by the
 * caller. Both the close icon and the back icon finish the host activity. setTitle keeps the
 * existing text when given null or empty input.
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

/**
 * 
 * fragment title bar
 * 
 */
public class SlidebarTitleFragment extends BaseFragment  implements View.OnClickListener{
	ImageView backIcon;
	TextView title;
	ImageView closeIcon;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated against the container without attaching, leaving the attach to the fragment
		// manager.
		View v = inflater.inflate(R.layout.slidebar_title_fragment_layout,container,false);
		initView(v);
		return v;
	}
	private void initView(View rootView)
	{
		backIcon = (ImageView) rootView.findViewById(R.id.title_bar_back_icon);
		title = (TextView) rootView.findViewById(R.id.title_bar_title);
		closeIcon = (ImageView) rootView.findViewById(R.id.title_bar_close_icon);
		backIcon.setVisibility(View.GONE);//fragement 用不到回退
	
		backIcon.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
	}
	
	/**
	 * 设置title
	 * @param titleStr
	 */
	public void setTitle(String titleStr){
		
		// title only exists after onCreateView, so callers must set the title after the view is
		// built.
		if(!TextUtils.isEmpty(titleStr))
			title.setText(titleStr);
	}
	@Override
	public void onClick(View v) {
				// Clicks are routed by view id; both handled ids end in finishing the activity.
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
	/**
	 * The back icon is hidden in initView, so this runs only if that icon is made visible again.
	 */
	private void onBackIconPressed()
	{
		getActivity().finish();
	}
	
}
