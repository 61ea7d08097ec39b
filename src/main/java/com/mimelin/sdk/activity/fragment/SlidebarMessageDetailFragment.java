/*
 * Shows one message, reading its title and body from the fragment arguments under MESSAGE_TITLE
 * and MESSAGE_CONTENT; the views are bound and filled in onActivityCreated.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class SlidebarMessageDetailFragment extends BaseFragment {

	/**
	 * Argument keys that a caller must use when it puts the message into the fragment's Bundle.
	 */
	public final static String MESSAGE_TITLE = "messageTitle";
	public final static String MESSAGE_CONTENT = "messageContent";
	
    TextView title;
    TextView content;
	
	View mView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.slidebar_message_detail_layout, null);
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
        setData();
	}
	
	private void initViews() {
		title = (TextView) mView.findViewById(R.id.message_detail_title);
		content = (TextView) mView.findViewById(R.id.message_detail_content);
	}
	
	private void setData() {
		Bundle bundle = getArguments();
		// Without arguments, both text views keep whatever text the layout gives them.
		if(bundle != null) {
			title.setText(bundle.getString(MESSAGE_TITLE));
			// A run of leading spaces is added to the body text so that its first line appears
			// indented.
			content.setText("       "+bundle.getString(MESSAGE_CONTENT));
		}
	}

	
	
}
