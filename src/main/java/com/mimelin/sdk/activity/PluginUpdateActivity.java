/*
 * Shows the plugin update dialog over the shared user-activity layout as soon as the activity is
 * created, and does nothing else.
 */
package com.mimelin.sdk.activity;

import android.os.Bundle;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GameUpdatePluginDialog;

public class PluginUpdateActivity extends BaseFragmentActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pps_user_activity);
		GameUpdatePluginDialog updatePluginDialog = new GameUpdatePluginDialog(this, R.style.PPSProgressDialog);
		updatePluginDialog.show();
	}
}
