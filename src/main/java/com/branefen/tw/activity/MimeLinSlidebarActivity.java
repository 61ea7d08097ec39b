/*
 * Hosts one fragment whose class is named in the launching intent, with an optional title bar, and
 * sizes its window to fractions of the screen. onCreate builds the fragment and hands it the
 * intent's params bundle as arguments. The same bundle decides which of two containers gets the
 * fragment and supplies the width and height ratios. Those ratios are read before the window is
 * sized at the end of onCreate. The title bar's close button sets a static Config flag before
 * finishing, and back also finishes.
 */
package com.branefen.tw.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyigame.plugin.GameBasePluginFragmentActivity;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.ActivityFinishManager;
import com.mimelin.sdk.utils.config.Config;

public class MimeLinSlidebarActivity extends GameBasePluginFragmentActivity {
    /**
     * Intent extra keys: FRAGMENTNAME holds the fully qualified fragment class name for
     * Fragment.instantiate, PARAMS holds a Bundle passed on as the fragment's arguments.
     */
    public static final String FRAGMENTNAME = "className";
    public static final String PARAMS = "params";
    /**
     * Fallback for the "isShowTile" key when the params bundle lacks it, so the title bar is
     * hidden by default.
     */
    boolean defaultShowTitle = false;
    /**
     * Screen fractions for the window, filled from params; 0 means not given and is turned into
     * full screen below.
     */
    float width_ratio = 0.f, height_ratio = 0.f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityFinishManager.getActivityManager().addActivity(this);
        setContentView(R.layout.pps_slidebar_activity);

        String className = getIntent().getStringExtra(FRAGMENTNAME);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(this, className);
        Bundle params;
        // Without a params bundle the fragment gets no arguments, the title bar is hidden and the
        // window is full screen.
        if (getIntent().hasExtra(PARAMS)) {
            params = getIntent().getBundleExtra(PARAMS);
            fragment.setArguments(params);
            // The key is spelled "isShowTile" here, while SkipActivity reads "isShowTitle", so
            // callers must use the spelling of the activity they start.
            boolean isShowTile = params.getBoolean("isShowTile", defaultShowTitle);
            LinearLayout titlelayout = (LinearLayout) findViewById(R.id.title_layout);
            if (isShowTile) {
                String title = params.getString("title");
                TextView titleview = (TextView) findViewById(R.id.title);
                titleview.setText(title);
                View close_2 = findViewById(R.id.slidebar_close_btn_2);
                close_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("test", "taht");
                        // Sets the static Config flag before finishing, so code reading
                        // Config.BooleanPayBindClose can see this close button was used.
                        Config.BooleanPayBindClose = true;
                        MimeLinSlidebarActivity.this.finish();
                    }
                });
                // With the title bar shown the fragment goes into the second container,
                // pps_fragment_bady2, rather than pps_fragment_bady.
                transaction.replace(R.id.pps_fragment_bady2, fragment, className);
                transaction.commit();
            } else {
                titlelayout.setVisibility(View.GONE);
                transaction.replace(R.id.pps_fragment_bady, fragment, className);
                transaction.commit();
            }
            // Each ratio is read on its own; a bundle with only one of them still ends up full
            // screen, because the check below needs both to be non-zero.
            if (params.containsKey("width_ratio")) {
                width_ratio = params.getFloat("width_ratio");
            }
            if (params.containsKey("height_ratio")) {
                height_ratio = params.getFloat("height_ratio");
            }
        } else {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
            transaction.replace(R.id.pps_fragment_bady, fragment, className);
            transaction.commit();
        }
        /** Size the window by the given ratios of the screen, full screen when a ratio is missing **/
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width, height;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // If either ratio is 0, both are reset to 1, so width 0.8 with no height gives full
            // screen. With 0.8 and 0.5 on a 1080x1920 portrait screen the window becomes 864x960.
            if (width_ratio == 0.f || height_ratio == 0.f) {
                width_ratio = 1.f;
                height_ratio = 1.f;
            }
            width = (int) (dm.widthPixels * width_ratio); // 寬度
            height = (int) (dm.heightPixels * height_ratio); // 高度
        } else {
            // Landscape uses the same rule as portrait; the ratios always apply to the current
            // widthPixels and heightPixels.
            if (width_ratio == 0.f || height_ratio == 0.f) {
                width_ratio = 1.f;
                height_ratio = 1.f;
            }
            width = (int) (dm.widthPixels * width_ratio); // 寬度
            height = (int) (dm.heightPixels * height_ratio); // 高度
        }
        // Must run after the content view is set; it sizes this activity's window and not the
        // fragment container.
        getWindow().setLayout(width, height);
    }

    /**
     * Back finishes the activity at once and never pops fragments off the back stack.
     */
    @Override
    public void onBackPressed() {
        /**
         * overwrite onBackPressed(),
         * let press back button close the activity
         **/
        finish();
    }
}
