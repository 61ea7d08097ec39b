/*
 * Serves as the base for sidebar fragments: on attach it creates a NormalController for the host
 * activity, and the helper methods route page switches, replacement and removal through it. Each
 * helper does nothing while the controller or the target is null. showToast shows a short toast
 * only for non-empty text, and only while an activity is attached.
 */
package com.branefen.tw.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.branefen.tw.controller.NormalController;

public class BaseFragment extends Fragment
{	
	protected NormalController mNormalController;
	@Override  
	public void onAttach(Activity activity) 
	{  
	  super.onAttach(activity);
	  mNormalController  = new NormalController(getActivity());
	}
	
	
	protected void redirectToFragment(Fragment toFragment)
	{
		if (toFragment == null || mNormalController == null)
		{
			return ;
		}
		
		mNormalController.switchFragment(this, toFragment); 
	}  
	protected void replaceFragment(Fragment toFragment)
	{
		if (toFragment == null || mNormalController == null)
		{
			return ;
		}
		mNormalController.replaceFragment(this, toFragment);
	}
	
	protected  void dismissFragment()
	{
		if (mNormalController == null)
		{
			return ;
		}
		mNormalController.removeFragment();
	}
	protected void showToast(String message)
	{
		if (!TextUtils.isEmpty(message))
		{
			Context context = getActivity();
			
			if (context == null)
			{
				context = getActivity();
			}
			
			if (context != null)
			{
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
