/*
 * Shows one of the SDK's login, registration or bind-prompt screens, chosen by the integer "type"
 * extra of the launching intent. onCreate registers the activity with ActivityStackManager, stores
 * itself in the static instance field and begins one fragment transaction in ft. The fragment
 * cases commit that transaction directly, while showBindPromptDialog commits it later, so it has
 * to run after onCreate has set ft.
 */
package com.branefen.tw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mimelin.sdk.activity.fragment.GameBindPromptFragment;
import com.branefen.tw.fragment.LoginFragment;
import com.branefen.tw.fragment.RegisterFragment;
import com.branefen.tw.widget.LoginDialog;
import com.branefen.tw.widget.RegisterDialog;
import com.iqiyigame.plugin.GameBasePluginFragmentActivity;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.ActivityStackManager;

public class UserActivity extends GameBasePluginFragmentActivity {

	public static final int LOGIN = 1;
	public static final int AUTHCOOKIELOGIN = 11;
	public static final int AUTOLOAGINDIALOG = 6;
	public static final int GAMEEXIT = 8;
	public static final int REGISTERLOGINDIALOG = 10;
	public static final int REGISTER = 13;
	public static final int PROMPT = 14;
	
	private FragmentManager fm;
	/**
	 * Begun in onCreate and committed by whichever branch adds a fragment; a transaction can be
	 * committed only once.
	 */
	private FragmentTransaction ft;
	
	private int type = LOGIN;
	
	/**
	 * Static reference to the most recently created instance, assigned in onCreate; nothing in
	 * this class clears it.
	 */
	public static UserActivity instance = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityStackManager.getInstance().addActivity(this);
		
		instance = this;
		setContentView(R.layout.user_activity);
		
		Intent i = getIntent();
		// A value that matches no case below leaves only the empty layout on screen.
		type = i.getExtras().getInt("type");
		
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		
		switch (type) {
		case LOGIN:
			LoginFragment loginFragment = new LoginFragment();
			// LOGIN and REGISTER add their fragment without a back-stack entry, so onBackPressed
			// has nothing of theirs to pop.
			ft.add(R.id.game_fragment_container, loginFragment );
			ft.commit();
			break;
			
		case AUTOLOAGINDIALOG:
			showAuthCookieLoginDialog();
			break;
			
		case REGISTERLOGINDIALOG:
			showRegisterLoginDialog();
			break;
			
		case REGISTER:
			RegisterFragment registerFragment = new RegisterFragment();
			ft.add(R.id.game_fragment_container, registerFragment);
			ft.commit();
			break;
			
		case PROMPT:
			showBindPromptDialog();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		FragmentManager fm = this.getSupportFragmentManager();

		// Pops only when more than one entry exists; super is not called, so with zero or one
		// entry back does nothing and the activity stays open.
		if (fm != null && fm.getBackStackEntryCount() > 1) {
			fm.popBackStackImmediate();
		} 
	}

	private void showAuthCookieLoginDialog() {
		int loginType = getIntent().getExtras().getInt("loginType");
		String userName = getIntent().getExtras().getString("userName");
		String authCookie = getIntent().getExtras().getString("authCookie");
		int type_authCookie = getIntent().getExtras().getInt("type_authCookie");
		LoginDialog ld = new LoginDialog(that, R.style.PPSProgressDialog);
		ld.setAuthCookieLoginInfo(loginType, userName, authCookie, type_authCookie);
		// Closing the login dialog in any way finishes this activity, which has no content of its
		// own in this case.
		ld.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				UserActivity.this.finish();
			}
		});
		ld.show();
	}

	private void showRegisterLoginDialog() {
		RegisterDialog rld = new RegisterDialog(that, R.style.PPSProgressDialog);
		rld.show();
	}
	
	private void showBindPromptDialog(){
		GameBindPromptFragment bindPromptFragment = new GameBindPromptFragment();
		ft.add(R.id.game_fragment_container, bindPromptFragment);
		// The back-stack entry counts toward onBackPressed's check, but a single entry still
		// cannot be popped by back.
		ft.addToBackStack(null);
		ft.commit();
	}
}
