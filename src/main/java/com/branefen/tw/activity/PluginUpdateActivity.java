/*
 * Shows the plugin update dialog over the empty user_activity layout as soon as the activity is
 * created.
 */
package com.branefen.tw.activity;

import android.os.Bundle;

import com.branefen.tw.widget.GameUpdatePluginDialog;
import com.iqiyigame.plugin.GameBasePluginFragmentActivity;
import com.mimelin.sdk.R;

/**
 * 更新外掛
 *
 */
public class PluginUpdateActivity extends GameBasePluginFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity);

        // Uses the PPSProgressDialog style; the dialog is created with the host context and shown
        // at once, with nothing here dismissing it or finishing the activity.
        GameUpdatePluginDialog updatePluginDialog = new GameUpdatePluginDialog(that, R.style.PPSProgressDialog);
        updatePluginDialog.show();
    }
}
