/*
 * Confirmation screen shown after an email registration step. It reads a token, email and account
 * from its arguments, shows the email, and starts a 60-second resend countdown once its activity
 * exists. Clicks open an activation fragment on top, ask UserController to confirm activation by
 * token, re-send the activation email, return to the registration screen, or finish the activity.
 * The countdown uses a java.util.Timer that posts a message to a Handler once per second, sharing
 * the time, timer and timerTask fields; timeClick always clears any running timer before creating
 * a new one.
 */
package com.branefen.tw.fragment;

import com.mimelin.sdk.activity.widget.GeneraryUsing;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.sdk.activity.widget.LoadingDialog;
import com.iqiyi.gamesdk.listener.UserControllerListener;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterEmailNextFragment extends Fragment implements View.OnClickListener {
	
	private Button activiteBtn, activitedBtn, timclickBtn;
	private TextView emailText;
	private ImageButton registerGoBack;
	private LoadingDialog loadingDialog;//加载
	private ImageView close;
	
	/**
	 * 60000 ms counted down in 1000 ms steps, so the button shows 60 down to 0 seconds.
	 */
	private long lenght = 60*1000;// 倒计时60秒, 一次1秒
	private long time;
	private Timer timer;
	private TimerTask timerTask;
	private String token = "";
	private String emailName = "";
	private String account = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Bundle.getString returns null for a missing key, which replaces the empty-string
		// defaults.
		if(null != bundle){
			token = bundle.getString("token");
			emailName = bundle.getString("email");
			account = bundle.getString("P00011");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.game_register_mail_activate, container, false);
		initView(rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started here rather than in onCreateView because timeClick needs getActivity() to be
		// non-null before it sets text and schedules the timer.
		timeClick();
	}

	private void initView(View rootView) {
		activiteBtn = (Button) rootView.findViewById(R.id.mimelin_register_email_activate);
		activitedBtn = (Button) rootView.findViewById(R.id.register_register_email_activated);
		timclickBtn = (Button) rootView.findViewById(R.id.register_email_time_click_btn);
		emailText = (TextView) rootView.findViewById(R.id.register_email_text);
		registerGoBack = (ImageButton) rootView.findViewById(R.id.register_go_back);
		close = (ImageView)rootView.findViewById(R.id.register_next_email_close);

		emailText.setText(emailName);
		activiteBtn.setOnClickListener(this);
		activitedBtn.setOnClickListener(this);
		timclickBtn.setOnClickListener(this);
		registerGoBack.setOnClickListener(this);
		close.setOnClickListener(this);
	}
	
	/** 显示加载窗口 */
	private void showLoadingDialog(String msg) {
		// The dialog is created once and reused by later calls.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		loadingDialog.setLoadingMessage(msg);
		// An already added dialog is dismissed and shown again so the new message is displayed.
		if(!loadingDialog.isAdded()){
			loadingDialog.show(getActivity().getSupportFragmentManager(), "loading");
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			loadingDialog.setLoadingMessage(msg);
			loadingDialog.show(getActivity().getSupportFragmentManager(), "loading");
		}
	}
	
	
	/**  隐藏加载窗口 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == activiteBtn.getId()) {
			toWebActiviteEmail();
		} else if (v.getId() == activitedBtn.getId()) {
			showLoadingDialog("");
			// Activation is checked by token. The callback may arrive after the fragment is
			// detached, so getActivity() is checked before finishing or showing a toast.
			UserController.getInstance().checkEmailActiviteCode(getActivity(), token, new UserControllerListener<Boolean>() {
				@Override
				public void onSuccess(Boolean aBoolean) {
					dismissLoadingDialog();
					if (getActivity() != null) {
						getActivity().finish();
					}
				}

				@Override
				public void onFail(String statusMessage) {
					dismissLoadingDialog();
					if (getActivity() != null) {
						GeneraryUsing.showToast(getActivity(), getString(R.string.register_cativite_fail));
					}
				}
			});
		}
		if (v.getId() == timclickBtn.getId()) {
			// The resend uses the account value; success restarts the full 60-second countdown.
			UserController.getInstance().sendActiviteEmail(getActivity(), account, new UserControllerListener<Boolean>() {
				@Override
				public void onSuccess(Boolean aBoolean) {
					timeClick();
				}

				@Override
				public void onFail(String statusMessage) {
					GeneraryUsing.showToast(getActivity(), statusMessage);
				}
			});
		}
		if (v.getId() == registerGoBack.getId()) {
			backRegisterEmail();
		} else if(v.getId() == close.getId()){
			if(getActivity() != null){
				getActivity().finish();
			}
		}
	}
	
	private void toWebActiviteEmail(){
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_net_invalid));
		}else{
			RegisterEmailActiviteFragment fragment = new RegisterEmailActiviteFragment();
			Bundle bundle = new Bundle();
			bundle.putString("email", emailName);
			bundle.putString("token", token);
			bundle.putString("P00011", account);
			fragment.setArguments(bundle);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransation = fragmentManager.beginTransaction();
			// add keeps this fragment underneath the new one, whereas backRegisterEmail uses
			// replace to remove it. Neither transaction is added to the back stack.
			fragmentTransation.add(R.id.game_fragment_container, fragment);
			fragmentTransation.commit();
		}
	}
	
	private void backRegisterEmail(){
		RegisterEmailFragment fragment = new RegisterEmailFragment();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransation = fragmentManager.beginTransaction();
		fragmentTransation.replace(R.id.game_fragment_container, fragment);
		fragmentTransation.commit();
	}
	
	@SuppressLint("HandlerLeak")
	Handler timehandler = new Handler() {
		// The no-argument Handler runs on the Looper of the thread that built the fragment, so
		// view updates happen there and not on the Timer thread.
		public void handleMessage(android.os.Message msg) {

			if (getActivity() != null) {
				if(null != getResources()){
					// Integer division turns milliseconds into whole seconds, for example 59000
					// becomes 59.
					timclickBtn.setText((int) (time / 1000) + getActivity().getString(R.string.pps_second));
				}
			}

			time -= 1000;
			// With time starting at 60000, the 61st tick shows 0 and then sets time to -1000. That
			// re-enables the button, swaps in the repeat text and stops the timer.
			if (time < 0) {
				timclickBtn.setEnabled(true);
				timclickBtn.setBackgroundResource(R.drawable.game_corner_button);
				if (getActivity() != null) {
					timclickBtn.setText(getActivity().getString(R.string.pps_register_repeat));
				}
				clearTimer();
			}
		}
	};
	
	
	private void timeClick() {
		// Clearing first stops an earlier countdown, for example after a resend, from ticking
		// alongside the new one and decrementing time twice per second.
		clearTimer();
		initTimer();
		if (getActivity() != null) {
			timclickBtn.setText(time / 1000 + getString(R.string.pps_second));
			timclickBtn.setEnabled(false);
			timclickBtn.setBackgroundResource(R.drawable.vcode_90seconds_bg);
			// A delay of 0 makes the first tick fire immediately, then every 1000 ms on the
			// Timer's background thread.
			timer.schedule(timerTask, 0, 1000);
		}
	}
	
	private void initTimer() {
		time = lenght;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// The message carries no data; the handler reads the shared time field.
				timehandler.sendEmptyMessage(1);
			}
		};
	}
	
	/*消除计时器*/
	public void clearTimer() {
		// The task and the timer are each null-checked, so this can be called when no timer was
		// ever started or after it was already cleared.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}
}
