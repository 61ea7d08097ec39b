/*
 * Hosts one support fragment, named by class in the launching intent, inside a window sized as a
 * fraction of the screen. onCreate instantiates the fragment, passes it the optional params bundle
 * as its arguments, and places it in one of three containers depending on the bundle's title flag
 * and its index value. The same bundle may carry width and height ratios. Without them, defaults
 * are chosen by orientation and fragment class, and two index values make the window fill the
 * whole screen. One specific activity result closes this host.
 */
package com.mimelin.sdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.NineGridFragment;
import com.mimelin.sdk.activity.fragment.VipInPayFragment;
import com.mimelin.sdk.utils.config.SdkConfig;

public class MimeLinSlidebarActivity extends BaseFragmentActivity {
	public static final String FRAGMENTNAME = "className";
	public static final String PARAMS = "params";
	boolean defaultShowTitle = false;
	
	/**
	 * Fractions of the display size used for the window; 0 means unset and makes onCreate apply
	 * its defaults.
	 */
	float width_ratio = 0;
	float height_ratio = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent theme for older releases must be set before setContentView inflates the
		// layout, or it would not apply to these views.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			this.setTheme(R.style.TranslucentForKITKAT);
		}

		setContentView(R.layout.pps_slidebar_activity);

		String name = getIntent().getStringExtra(FRAGMENTNAME);

		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

		Fragment fr = Fragment.instantiate(this, name);

		if (getIntent().hasExtra(PARAMS)) {
			Bundle b = getIntent().getBundleExtra(PARAMS);
			fr.setArguments(b);

			// The title flag is read from the key "isShowTile" and defaults to false, so a bundle
			// without that key takes the untitled container.
			boolean isShowTitle = b.getBoolean("isShowTile", defaultShowTitle);
			
			LinearLayout title_layout = (LinearLayout) findViewById(R.id.title_layout);
			if (isShowTitle) {
				final String title = b.getString("title");
				TextView titleView = ((TextView) findViewById(R.id.title));
				titleView.setText(title);
				View btn = findViewById(R.id.slidebar_close_btn_2);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The static flag records that the panel was closed through the title-bar
						// button before the activity finishes.
						SdkConfig.slidebarClosed = true;
						MimeLinSlidebarActivity.this.finish();
						if ("绑定手机".equals(title)) {
							GameActionController.getInstance().reportPayClick(MimeLinSlidebarActivity.this, "11");
						}
					}
				});
				
				
				String index = b.getString("index");
				// Index "16" or "20" hides the title bar even though a title was requested, and
				// uses the third container; later in onCreate these same values also make the
				// window full screen.
				if(!TextUtils.isEmpty(index)&&index.equals("16")||!TextUtils.isEmpty(index)&&index.equals("20")){
					title_layout.setVisibility(View.GONE);
					ft.replace(R.id.pps_fragment_bady3, fr, name);
				}else{
					ft.replace(R.id.pps_fragment_bady2, fr, name);
				}
				ft.commit();
			} else {
				title_layout.setVisibility(View.GONE);
				ft.replace(R.id.pps_fragment_bady, fr, name);
				ft.commit();
			}
			
			if(b.containsKey("width_ratio")){
				width_ratio = b.getFloat("width_ratio");
			}
			
			if(b.containsKey("height_ratio")){
				height_ratio = b.getFloat("height_ratio");
			}
		} else {
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			ft.replace(R.id.pps_fragment_bady, fr, name);
			ft.commit();
		}

		int width = 0;
		int height = 0;

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// 横屏
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			// If either ratio is missing, both are replaced. For example, landscape 1920x1080 with
			// a fragment other than the two named ones gives 1920*0.68=1305 by 1080*0.9=972 pixels
			// after truncation.
			if(width_ratio ==0 || height_ratio ==0){
				if(NineGridFragment.class.getName().equals(name) 
						|| VipInPayFragment.class.getName().equals(name)) {
					width_ratio = 0.78f;
				}else{
					width_ratio = 0.68f;
				}
				height_ratio = 0.9f;
			}
			width = (int) (dm.widthPixels*width_ratio);
			height = (int) (dm.heightPixels*height_ratio);
		} else {
			if(width_ratio ==0 || height_ratio ==0){
				if(NineGridFragment.class.getName().equals(name) 
						|| VipInPayFragment.class.getName().equals(name)) {
					width_ratio = 0.95f;
				}else{
					width_ratio = 0.9f;
				}
				height_ratio = 0.68f;
			}
			width = (int) (dm.widthPixels*width_ratio);
			height = (int) (dm.heightPixels*height_ratio);
		}
		if(getIntent().hasExtra(PARAMS)){
			Bundle b = getIntent().getBundleExtra(PARAMS);
			String index = b.getString("index");
			if(!TextUtils.isEmpty(index)&&index.equals("16")||!TextUtils.isEmpty(index)&&index.equals("20")){
				width = dm.widthPixels;
				height = dm.heightPixels;
			}
		}
		this.getWindow().setLayout(width, height);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1024 paired with result code 2048 closes this activity; any other
		// result is ignored.
		if (requestCode == 1024 && resultCode == 2048) {
			finish();
		}
	}

}
