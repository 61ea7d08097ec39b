/*
 * Hosts the SDK's nine-grid and gift panels as fragments inside a centred window sized from the
 * screen. onCreate sizes the main layout, reads the "index" extra and passes it to updateFragment.
 * updateFragment hides whichever panels exist and then shows or adds the chosen one, all in one
 * transaction. Fragments are looked up by tag before new ones are created, so a recreated activity
 * reuses the fragments the manager restored instead of adding duplicates.
 */
package com.mimelin.sdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.GiftFragment;
import com.mimelin.sdk.activity.fragment.NineGridFragment;

public class MainFragmentActivity extends BaseFragmentActivity{

	public static final int LOGIN_INDEX = 0;
	public static final int PAYMENT_INDEX = 1;
	public static final int NINE_GRID_INDEX = 2;
	public static final int GIFT_INDEX = 3;

	FragmentManager manager = getSupportFragmentManager();
	/**
	 * Replaced by a fresh transaction on every updateFragment call.
	 */
	FragmentTransaction transaction = manager.beginTransaction();

	private int mIndex = LOGIN_INDEX;

	private NineGridFragment nineGridFragment = null;
	private GiftFragment giftFragment = null;

	private static final String NINE_GRID_TAG = "nine_grid";
	private static final String GIFT_TAG = "gift";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidebar_main_fragment);
		
		int width;
		int height;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Width is always 80% of the screen. Height is 62% in portrait and 90% otherwise, so a
		// 1080x1920 portrait screen gives 864x1190 after truncation.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			width = (int) (dm.widthPixels * 0.8);
			height = (int) (dm.heightPixels * 0.62);
		}else{
			width = (int) (dm.widthPixels * 0.8);
			height = (int) (dm.heightPixels * 0.9);
		}
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mimelin_sdk_main);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.setLayoutParams(params);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives PAYMENT_INDEX. Only NINE_GRID_INDEX and GIFT_INDEX add or show
			// a panel; any other value just hides both.
			mIndex = intent.getIntExtra("index", PAYMENT_INDEX);
		}

		updateFragment(mIndex);

	}

	private void updateFragment(int index) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The tag lookups find fragments kept by the manager across recreation, when these fields
		// start out null again.
		if (nineGridFragment == null) {
			nineGridFragment = (NineGridFragment) fragmentManager.findFragmentByTag(NINE_GRID_TAG);
		}
		if (giftFragment == null) {
			giftFragment = (GiftFragment) fragmentManager.findFragmentByTag(GIFT_TAG);
		}
		transaction = fragmentManager.beginTransaction();
		// Hiding first means at most one panel is visible after the commit.
		hideFragment(transaction);

		switch (index) {

		case NINE_GRID_INDEX:
			if (nineGridFragment == null) {
				nineGridFragment = new NineGridFragment();
				transaction.add(R.id.mimelin_fragment_container,
						nineGridFragment, NINE_GRID_TAG);
			} else {
				transaction.show(nineGridFragment);
			}
			break;
			
		case GIFT_INDEX:
			if (giftFragment == null) {
				giftFragment = new GiftFragment();
				transaction.add(R.id.mimelin_fragment_container,
						giftFragment, GIFT_TAG);
			} else {
				transaction.show(giftFragment);
			}
			break;
			
		}
		transaction.commit();

	}

	private void hideFragment(FragmentTransaction transaction) {
		if (nineGridFragment != null) {
			transaction.hide(nineGridFragment);
		}
		if (giftFragment != null) {
			transaction.hide(giftFragment);
		}
	}
}
