/*
 * Shows a dialog that cannot be dismissed by back press or outside tap, downloads an APK from the
 * URL in its arguments, shows progress in megabytes and then launches the system package
 * installer. onViewCreated reads the arguments and starts an AsyncTask. doInBackground streams the
 * HTTP body to a file on external storage and publishes progress, which onProgressUpdate applies
 * on the UI thread. onPostExecute then shows a failure toast or passes the file to installAPK.
 * contentLength is written on the background thread and read by the progress updates, and the
 * button cancels any running task and finishes the host activity.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.NormalController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GameDownloadFragment extends DialogFragment implements
		View.OnClickListener {

	private Button btn_c;
	private ProgressBar progressbar;
	private TextView tv_gamename, tv_percent, tv_size;
	private String tip_url;
	private String game_name;
	private NormalController.UpdateAppCallBackListener<Integer> installCallBackListener;
	/**
	 * Kept so that onClick can cancel the download while it is pending or running.
	 */
	private AsyncTask<String, Integer, File> asyncTask;
	/**
	 * Byte length from the response entity, set in downloadFile before the first progress publish;
	 * the progress text divides it down to whole megabytes.
	 */
	private long contentLength;
	/**
	 * Sent as a string with every report call; it is 0 when the argument is absent, as
	 * Bundle.getInt defaults to 0.
	 */
	private int force_update;

	public void setInstallCallBackListener(
			NormalController.UpdateAppCallBackListener<Integer> installCallBackListener) {
		this.installCallBackListener = installCallBackListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With cancelling off, the button is the only way for the user to close the dialog.
		setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		// Requested in onCreateView because window features must be set before DialogFragment
		// gives the dialog its content view.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_download, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The caller must set arguments with tip_url, game_name and force_update; a missing bundle
		// throws here, outside the try below.
		Bundle bundle = getArguments();
		tip_url = bundle.getString("tip_url");
		game_name = bundle.getString("game_name");
		force_update = bundle.getInt("force_update");
		btn_c.setOnClickListener(this);
		tv_gamename.setText(game_name);
		// Any exception from the report or from starting the download is printed and swallowed,
		// which leaves the dialog open with no progress.
		try {
			GameActionController.getInstance().reportUpdateCheck(getActivity(),
					String.valueOf(force_update));
			downloadAPK(getActivity(), tip_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.pps_download_circular_corner_dialog);
	}

	private void initView(View v) {
		btn_c = (Button) v.findViewById(R.id.singlegame_btnc);
		progressbar = (ProgressBar) v.findViewById(R.id.singlegame_progressbar);
		tv_gamename = (TextView) v.findViewById(R.id.singlegame_downloadname);
		tv_percent = (TextView) v
				.findViewById(R.id.singlegame_downloadpercent);
		tv_size = (TextView) v.findViewById(R.id.singlegame_downloadsize);
	}

	private void downloadAPK(final Context context, String urlStr) {
		// The task takes (url, apkPath) and yields the written file, or null when the download
		// fails.
		asyncTask = new AsyncTask<String, Integer, File>() {
			@Override
			protected void onPostExecute(File result) {
				super.onPostExecute(result);
				// null comes from a non-200 status or a caught exception; a cancelled task gets
				// onCancelled instead, so no toast follows the button press.
				if (result == null) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.mimelin_update_download_failed),
							Toast.LENGTH_SHORT).show();
				} else {
					GameActionController.getInstance().reportUpdateStart(context,
							String.valueOf(force_update));
					installAPK(context, result);
				}
			}

			@Override
			protected File doInBackground(String... params) {
				return downloadFile(params);
			}

			// values[0]: downloaded MB, values[1]: total MB (0 leaves the max unchanged)
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// Progress published just before a cancel can still arrive, so it is dropped once
				// the task is cancelled.
				if (!isCancelled()) {
					int cur = values[0];
					int max = values[1];
					// Chunk updates always pass 0 as max, so only the first publish from
					// downloadFile sets the bar's range.
					if (max > 0)
						progressbar.setMax(max);

					progressbar.setProgress(cur);
					// The percentage compares whole megabytes downloaded with whole megabytes in
					// total; for example, 5 of 12 MB gives round(5/12*100) = 42%.
					tv_percent.setText(context.getResources().getString(
							R.string.mimelin_update_download)
							+ Math.round((double) cur
									/ (contentLength / 1024 / 1024) * 100)
							+ "%");
					long curM = Math.round((double) cur / 100 * 100);
					tv_size.setText(
							curM + "MB/" + contentLength / 1024 / 1024 + "MB");
				}
			}

			// Runs on the background thread; params[0] is the URL and params[1] the target path,
			// in the order passed to execute.
			protected File downloadFile(String... params) {
				String urlStr = params[0];
				String apkPath = params[1];
				File file = null;
				try {
					HttpGet httpGet = new HttpGet(urlStr);
					HttpParams mHttpParams = new BasicHttpParams();
					HttpConnectionParams
							.setConnectionTimeout(mHttpParams, 3000 * 10);
					DefaultHttpClient mHttpClient = new DefaultHttpClient(
							mHttpParams);
					HttpResponse response = mHttpClient.execute(httpGet);

					// Only status 200 goes on to write a file; any other status is reported as a
					// failure and returns null before the file is touched.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity mHttpEntity = response.getEntity();
						InputStream is = mHttpEntity.getContent();
						// getContentLength returns -1 when the length is unknown; -1/1024/1024 is
						// 0 in long division, so max is 0 and the bar keeps its default range.
						contentLength = mHttpEntity.getContentLength();
						int max = (int) (contentLength / 1024 / 1024);
						publishProgress(0, max);

						file = new File(apkPath);
						// Any earlier download at the same path is removed so that the new body is
						// written from the start.
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();

						FileOutputStream fileOutputStream = new FileOutputStream(
								file);

						byte[] bytes = new byte[1024];
						int len = -1;
						int cur = 0;
						while ((len = is.read(bytes)) != -1) {
							fileOutputStream.write(bytes, 0, len);
							cur = cur + len;
							// Progress goes out in whole megabytes after every chunk of up to 1024
							// bytes; for example, cur = 3,500,000 bytes publishes 3.
							publishProgress(cur / 1024 / 1024, 0);

							// Cancellation is checked after each chunk; the bytes written so far
							// stay in the file and null is returned.
							if (isCancelled()) {
								fileOutputStream.close();
								return null;
							}
						}

						is.close();
						fileOutputStream.close();
					} else {
						GameActionController.getInstance().reportDownloadFailure(context,
								String.valueOf(force_update), "2");
						return null;
					}
				} catch (SocketException e) {
					// Each exception type sends its own code string to reportDownloadFailure; the
					// stack trace is printed for every type except IllegalStateException.
					e.printStackTrace();
					GameActionController.getInstance().reportDownloadFailure(context,
							String.valueOf(force_update), "2");
					return null;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					GameActionController.getInstance().reportDownloadFailure(context,
							String.valueOf(force_update), "16");
					return null;
				} catch (IllegalStateException e) {
					GameActionController.getInstance().reportDownloadFailure(context,
							String.valueOf(force_update), "6");
					return null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					GameActionController.getInstance().reportDownloadFailure(context,
							String.valueOf(force_update), "16");
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					GameActionController.getInstance().reportDownloadFailure(context,
							String.valueOf(force_update), "16");
					return null;
				}
				return file;
			}
		};

		// The APK is saved as the host app's label plus ".apk" in a mimelin folder at the external
		// storage root, which is created if it is absent.
		File sdDir = Environment.getExternalStorageDirectory();
		File file = new File(sdDir.getPath() + "/mimelin");
		if (!file.exists())
			file.mkdirs();

		CharSequence appName = context.getApplicationInfo().loadLabel(
				context.getPackageManager());
		String fileName = appName + ".apk";

		String apkPath = file.getPath() + "/" + fileName;

		// The URL and the path are passed in the order downloadFile reads them from params.
		asyncTask.execute(urlStr, apkPath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.singlegame_btnc:
			// The task is cancelled with interruption only while it is unfinished; the dialog is
			// then closed and the host activity finished in every case.
			if (asyncTask != null
					&& asyncTask.getStatus() != AsyncTask.Status.FINISHED)
				asyncTask.cancel(true);
			getDialog().dismiss();
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Launches the installer only if the file parses as a package archive; a file that does not
	 * parse shows the same toast as a failed download.
	 */
	public static void installAPK(Context context, File result) {
		String filePath = result.getPath();
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				filePath, PackageManager.GET_ACTIVITIES);
		if (info != null && info.applicationInfo != null) {
			Intent installIntent = new Intent();
			// NEW_TASK lets the start succeed even when the context is not an Activity.
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setAction(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(result),
					"application/vnd.android.package-archive");
			context.startActivity(installIntent);
			// The download fragment passes getActivity(), so this finishes the host activity once
			// the installer has been launched.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		} else {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.mimelin_update_download_failed),
					Toast.LENGTH_SHORT).show();
		}
	}
}
