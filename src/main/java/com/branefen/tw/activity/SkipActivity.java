/*
 * Hosts a fragment named in the intent, showing a title bar when the params bundle asks for it.
 * The window is sized as a fixed share of the screen based on orientation. The title bar's close
 * button, routed through onClick, is the only way out, because back is ignored. An ANNOUNCEMENT
 * title returns before the window is sized.
 */
package com.branefen.tw.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyigame.plugin.GameBasePluginFragmentActivity;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.ActivityStackManager;

/**
 * Like MimeLinSlidebarActivity, hosts a fragment named by class, but with fixed window ratios and
 * a close button instead of back.
 */
public class SkipActivity extends GameBasePluginFragmentActivity implements View.OnClickListener {
	/**
	 * Same extra keys as MimeLinSlidebarActivity: the fragment class name and the Bundle given to
	 * it as arguments.
	 */
	public static final String FRAGMENTNAME = "className";
	public static final String PARAMS = "params";
	private LinearLayout titleLayout;

	private TextView tv_title;
	private ImageView close;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().addActivity(this);
		setContentView(R.layout.skip_main);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		tv_title = (TextView) findViewById(R.id.title);
		close = (ImageView) findViewById(R.id.slidebar_close_btn);
		close.setOnClickListener(this);

		String className = getIntent().getStringExtra(FRAGMENTNAME);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragment = Fragment.instantiate(this, className);
		if (getIntent().hasExtra(PARAMS)) {
			Bundle params = getIntent().getBundleExtra(PARAMS);
			fragment.setArguments(params);
			
			// Reads the "isShowTitle" key, defaulting to false. The title text is read whether or
			// not the bar is shown.
			boolean isShowTitle = params.getBoolean("isShowTitle", false);
			String title = params.getString("title");
			if (isShowTitle) {
				titleLayout.setVisibility(View.VISIBLE);
				tv_title.setText(title);
				// A visible title puts the fragment in pps_fragment_bady2; otherwise it goes to
				// pps_fragment_bady, matching MimeLinSlidebarActivity.
				transaction.replace(R.id.pps_fragment_bady2, fragment,
						className);
				transaction.commit();
			} else {
				titleLayout.setVisibility(View.GONE);
				transaction.replace(R.id.pps_fragment_bady, fragment, className);
				transaction.commit();
			}
			// This return runs after the transaction is committed, so the fragment is still shown
			// and only the window sizing is skipped.
			if(!TextUtils.isEmpty(title)){
				if("ANNOUNCEMENT".equals(title)){
					return; //如果是公告則採用系統預設
				}
			}
		}
		/** Size the window as a fixed share of the screen **/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width, height;
		// Portrait 1080x1920 gives 972x1536. Landscape 1920x1080 gives 1555x1047, since 1555.2 and
		// 1047.6 are truncated by the int cast.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			width = (int) (dm.widthPixels * 0.9); // 寬度
			height = (int) (dm.heightPixels * 0.8); // 高度
		} else {
			width = (int) (dm.widthPixels * 0.81); // 寬度
			height = (int) (dm.heightPixels * 0.97); // 高度
		}
		getWindow().setLayout(width, height);
	}

	/**
	 * Empty on purpose, so back does nothing and the close button is the only way to leave.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		// Only slidebar_close_btn is registered with this listener, so the default branch is never
		// reached from this activity.
		switch (v.getId()) {
		case R.id.slidebar_close_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
