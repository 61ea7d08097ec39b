/*
 * Asks the user whether to update, showing a title and text from its arguments. On confirmation it
 * opens GameDownloadFragment, passing the URL, the host app's label and force_update. When
 * force_update is 1 the cancel button and its divider are hidden, so updating is the only way
 * forward. Declining reports the tip and notifies installCallBackListener. An invalid URL also
 * notifies the listener, so it must be set before either button is pressed.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.NormalController;

public class GameIfDownLoadFragment extends DialogFragment implements
		View.OnClickListener {

	private Button btn_update, btn_cancel;
	private TextView tv_name, tv_content;
	private View line;
	private String s_title, s_content;
	/**
	 * The host app's label, loaded in onCreateView and passed on as the download dialog's
	 * game_name.
	 */
	private CharSequence fileName;
	private NormalController.UpdateAppCallBackListener<Integer> installCallBackListener;
	/**
	 * 1 hides the cancel path; any other value, including the default 0, keeps it.
	 */
	private int force_update;
	private String tip_url;

	public void setInstallCallBackListener(
			NormalController.UpdateAppCallBackListener<Integer> installCallBackListener) {
		this.installCallBackListener = installCallBackListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_askifdownload, container,
				false);
		initView(view);
		// Listeners are attached only after initView has found the buttons.
		clickEvent();
		fileName = getActivity().getApplicationInfo().loadLabel(
				getActivity().getPackageManager());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		s_title = bundle.getString("title");
		s_content = bundle.getString("content");
		force_update = bundle.getInt("force_update");
		tip_url = bundle.getString("tip_url");
		tv_name.setText(s_title);
		tv_content.setText(s_content);
		if (force_update == 1) {
			line.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.pps_download_circular_corner_dialog);

		DisplayMetrics dm = new DisplayMetrics();
		getDialog().getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Width wraps the content, and height is half the screen, or three quarters in landscape;
		// for example, a 1080-pixel-high landscape display gives 1080/4*3 = 810 pixels.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, dm.heightPixels/2);
		if (isLandScape()) {
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, dm.heightPixels/4*3);
		}
	}

	private void initView(View v) {
		btn_update = (Button) v.findViewById(R.id.singlegame_btnupdate);
		btn_cancel = (Button) v.findViewById(R.id.singlegame_btncancel);
		line = v.findViewById(R.id.singlegame_btnline);
		tv_name = (TextView) v.findViewById(R.id.singlegame_askdownloadname);
		tv_content = (TextView) v.findViewById(R.id.singlegame_downloadcontent);
	}

	private void clickEvent() {
		btn_update.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.singlegame_btnupdate:
			// When external storage is not mounted the click does nothing and the dialog stays
			// open, because the download writes to that storage.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				getDialog().dismiss();
				// Only http or https URLs reach the download; any other URL shows a toast, calls
				// back with (18, 15) and throws an exception that the catch below prints, then
				// leaves the switch.
				if (!URLUtil.isHttpUrl(tip_url) && !URLUtil.isHttpsUrl(tip_url)) {
					try {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.mimelin_update_url_wrong),
								Toast.LENGTH_SHORT).show();
						installCallBackListener
								.asynCallBack(18, 15);
						throw new Exception(getActivity().getResources()
								.getString(R.string.mimelin_update_url_wrong));
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// The download dialog gets the same listener and force_update flag; this dialog
				// has already been dismissed above.
				GameDownloadFragment downloadFragment = new GameDownloadFragment();
				Bundle bundle = new Bundle();
				bundle.putString("tip_url", tip_url);
				bundle.putString("game_name", fileName.toString());
				bundle.putInt("force_update", force_update);
				downloadFragment.setArguments(bundle);
				downloadFragment.setInstallCallBackListener(installCallBackListener);
				downloadFragment.show(getFragmentManager(), "gameDownloadFragment");
			}
			break;
		case R.id.singlegame_btncancel:
			getDialog().dismiss();
			GameActionController.getInstance().reportUpdateTip(getActivity());
			// Declining informs the listener with (18, 14) after reporting the tip.
			installCallBackListener.asynCallBack(18, 14);
			break;
		default:
			break;
		}
	}

	private boolean isLandScape() {
		return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
