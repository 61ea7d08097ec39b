/*
 * Shows a RadioGroup of four menu buttons and turns a click on one of them into an index from 1 to
 * 4 for a MenuClickListener. setViewCheck goes the other way and checks the button that matches an
 * index.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mimelin.sdk.R;

public class SlidebarMenuFragment extends BaseFragment implements View.OnClickListener{
  
	MenuClickListener mMenuClickListener;
	RadioGroup view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 view = (RadioGroup) inflater.inflate(R.layout.slidebar_menu_fragment_layout, container, false);
		 // The fragment handles all four button clicks itself, so it can translate view ids into
		 // indices.
		 view.findViewById(R.id.slidebar_home_menu_btn_1).setOnClickListener(this);
        view.findViewById(R.id.slidebar_home_menu_btn_2).setOnClickListener(this);
        view.findViewById(R.id.slidebar_home_menu_btn_3).setOnClickListener(this);
        view.findViewById(R.id.slidebar_home_menu_btn_4).setOnClickListener(this);
		
		return view;
	}
	
	public void setViewCheck(int index){
		int id = 0;
		// Any index outside 1 to 4 leaves id at 0, and that 0 is what gets passed to check.
		switch (index) {
		case 1:
			id = R.id.slidebar_home_menu_btn_1;
			break;
		case 2:
			id = R.id.slidebar_home_menu_btn_2;
			break;
		case 3:
			id = R.id.slidebar_home_menu_btn_3;
			break;
		case 4:
			id = R.id.slidebar_home_menu_btn_4;
			break;
		}
		
		view.check(id);
	}
	
	public void setOnMenuClickListener(MenuClickListener l){
		this.mMenuClickListener = l;
	}
	
	@Override
	public void onClick(View v) {
		// setOnMenuClickListener must be called before any button is clicked, because the listener
		// is used without a null check.
		switch (v.getId()) {
		case R.id.slidebar_home_menu_btn_1:
        	mMenuClickListener.onClick(1);
			break;
		case R.id.slidebar_home_menu_btn_2:
			mMenuClickListener.onClick(2);
			break;
			
		case R.id.slidebar_home_menu_btn_3:
			mMenuClickListener.onClick(3);
			break;
			
		case R.id.slidebar_home_menu_btn_4:
			mMenuClickListener.onClick(4);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Callback that receives the menu index, from 1 to 4, of the button that was clicked.
	 */
	public static interface MenuClickListener{
		public void onClick(int index);
	}
	
}
