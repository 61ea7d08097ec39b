/*
 * Shows a ProgressFragment in the user_activity container and blocks the back key while it is
 * shown. The activity registers itself with ActivityStackManager and publishes itself through a
 * static field, so other code can reach it and close it. Back is swallowed in onKeyDown, so only
 * code that calls finish on it, directly or through the stack manager, can end it.
 */
package com.branefen.tw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.branefen.tw.fragment.ProgressFragment;
import com.iqiyigame.plugin.GameBasePluginFragmentActivity;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.ActivityStackManager;

public class ProgressFragmentActivity extends GameBasePluginFragmentActivity{
	/**
	 * Most recently created instance, assigned in onCreate and never reset here.
	 */
	public static ProgressFragmentActivity instance = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().addActivity(this);
		setContentView(R.layout.user_activity);
		instance = this;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ProgressFragment paymentFragment = new ProgressFragment();
		
		// Added without a back stack entry, so there is nothing for back to pop.
		ft.add(R.id.game_fragment_container, paymentFragment);
		ft.commit();
	}
	/**
	 * Returning true for KEYCODE_BACK consumes the event before onBackPressed would run; every
	 * other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};
};
