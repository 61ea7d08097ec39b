/*
 * Shows one pop-up dialog chosen by the intent's integer type and finishes itself when that dialog
 * is dismissed. onCreate copies the type and the link fields from the intent. onResume checks the
 * type, then configures and shows either the message dialog, titled differently for award, push
 * and game-activity types, or the image ad dialog for the two ad types. Each dialog is created
 * lazily and reused on later resumes. onStop dismisses any dialog that is showing, which fires its
 * dismiss listener and so finishes the activity.
 */
package com.mimelin.sdk.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GameADDialog;
import com.mimelin.sdk.activity.widget.MimeLinPushDialog;

public class PPSPushActivity extends BaseFragmentActivity {
	public static final int AWARD = 1;
	public static final int PUSH = 2;
	public static final int GAMEACTIVITY = 3;
	// 活动广告
	public static final int GAME_AD = 4;
	// 带跳转链接的活动广告
	public static final int GAME_AD_JUMP = 5;
	private MimeLinPushDialog pushDialog;
	private GameADDialog adDialog;
	private int type = 0;
	/**
	 * These initial values are overwritten in onCreate, and become null when the intent lacks the
	 * matching extra.
	 */
	private String url = "";
	private String url_type = "";
	private String target = "";
	private String title = "";
	private String qipu_id = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pps_purchases_activity);

		// A missing type extra yields 0, which matches no constant, so onResume finishes the
		// activity without showing anything.
		type = getIntent().getIntExtra("type", 0);
		url = getIntent().getStringExtra("url");
		url_type = getIntent().getStringExtra("url_type");
		target = getIntent().getStringExtra("target");
		title = getIntent().getStringExtra("title");
		qipu_id = getIntent().getStringExtra("qipu_id");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(type != AWARD && type !=PUSH && type != GAMEACTIVITY && type != GAME_AD && type != GAME_AD_JUMP){
			this.finish();
		}else{
			if(type == GAMEACTIVITY){
				// The dialog and its finish-on-dismiss listener are built only on the first
				// resume; later resumes just set the title and url again and show it.
				if (pushDialog == null) {
					pushDialog = new MimeLinPushDialog(this, R.style.PPSExitDialog);
					pushDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							PPSPushActivity.this.finish();
						}
					});
				}
				pushDialog.setMessageTitle(pushDialog.gameactivity);
				pushDialog.setMessageUrl(url);
				pushDialog.show();
				
			}else if(type == AWARD){
				if (pushDialog == null) {
					pushDialog = new MimeLinPushDialog(this, R.style.PPSExitDialog);
					pushDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							PPSPushActivity.this.finish();
						}
					});
				}
				
				pushDialog.setMessageTitle(pushDialog.award);
				pushDialog.setMessageUrl(url);
				pushDialog.show();
			}else if(type == PUSH){
				if (pushDialog == null) {
					pushDialog = new MimeLinPushDialog(this, R.style.PPSExitDialog);
					pushDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							PPSPushActivity.this.finish();
						}
					});
				}
				pushDialog.setMessageTitle(pushDialog.announcement);
				pushDialog.setMessageUrl(url);
				pushDialog.show();
			} else if (type == GAME_AD) {
				if(adDialog == null){
					adDialog = new GameADDialog(this, R.style.PPSExitDialog);
					adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							PPSPushActivity.this.finish();
						}
					});
				}
				// With an empty url the ad dialog is not shown.
				if(!StringUtils2.isEmpty(url)){
					adDialog.setImageUrl(url);
					adDialog.show();
				}
			} else if (type == GAME_AD_JUMP) {
				if(adDialog == null){
					adDialog = new GameADDialog(this, R.style.PPSExitDialog);
					adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							PPSPushActivity.this.finish();
						}
					});
				}
				// The jump variant needs both url and url_type; target, title and qipu_id are
				// passed on as they are, even when null.
				if(StringUtils2.isEmpty(url)||StringUtils2.isEmpty(url_type)){
					this.finish();
				}else{
					adDialog.setTypeAndTarget(url, url_type, target, title, qipu_id);
					adDialog.show();
				}
			}
		}
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		if(pushDialog != null && pushDialog.isShowing()){
			pushDialog.dismiss();
		}
		
		if(adDialog != null && adDialog.isShowing()){
			adDialog.dismiss();
		}
	}
}
