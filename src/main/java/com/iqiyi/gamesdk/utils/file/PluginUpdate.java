/*
 * Checks a remote service for a newer plugin package, stores its md5 and version strings, and
 * downloads the package to external storage. checkPluginVersion runs an HTTP GET on a background
 * AsyncTask, saves the returned md5 and versions in the "game_plugin" preferences, and hands the
 * download URL to a PluginUpdateListener on the main thread. A caller can pass that URL to
 * downloadPlugin, which writes the body to temp.apk under PLUGIN_PATH, renames it to the named apk
 * and reports through PluginDownloadListener. Each task lives in a static field, so a call made
 * while the previous task is running is dropped with no callback.
 */
package com.iqiyi.gamesdk.utils.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdate {
	
	//检查更新的地址
	private	static final String CHECK_UPDATE_URL = "http://plugin-api.example/api_sidebar_sdk/getPlugin";
	/**
	 * Only a RUNNING status blocks a new check; a finished or still pending task is simply
	 * replaced.
	 */
	private	static AsyncTask<String, Integer, String> checkTask;
	private static AsyncTask<String, Integer, File> downloadTask;
	
	/**
	 * Sent as the sdk_version query parameter and used as the last directory of PLUGIN_PATH, so
	 * each version gets its own folder.
	 */
	public 	static final String PLUGIN_SDK_VERSION="3.7.5";	//压缩包中插件版本
	/**
	 * Built once at class load; nothing shown creates this directory, so it must exist before
	 * downloadPlugin runs or createNewFile throws IOException and the listener gets onFail.
	 */
	public 	static final String PLUGIN_PATH=Environment.getExternalStorageDirectory()+"/mimelin/.plugin/"+PLUGIN_SDK_VERSION;	//插件包路径

	public static final int FREE_MB = 20;
	
	
	@SuppressLint("NewApi")
	public	static boolean isAvilableSpace(){
		boolean ishasSpace = false;
		// If external storage is not mounted the method returns false without querying it.
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){
			String sdcard=Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSizeLong();
			long blocks = statFs.getAvailableBlocksLong();
			// Bytes are turned into whole megabytes by integer division: 10,000 free blocks of
			// 4096 bytes give 40,960,000 / 1,048,576 = 39, which is above 20, so the result is
			// true.
			long availableSpare = (blocks*blockSize)/(1024*1024);
			if( availableSpare > FREE_MB ){	//空闲大于20MB
				ishasSpace = true;
			}
		}
		return ishasSpace;
	}	
	
	//保存插件包信息：md5，sdk版本，mobile_sdk版本
	public static void savePluginInfo(Context context, String md5, String sdk_version, String mobile_sdk_version){
		// An empty md5 skips the whole write, so the previously stored md5 and versions stay;
		// commit writes synchronously.
		if(!TextUtils.isEmpty(md5)){
			final SharedPreferences preferences = context.getSharedPreferences("game_plugin", context.MODE_PRIVATE);
			final SharedPreferences.Editor edit = preferences.edit();
			edit.putString("md5", md5);
			edit.putString("sdk_Version", sdk_version);
			edit.putString("mobile_sdkVersion", mobile_sdk_version);
			edit.commit();
		}
	}
	
	//读取本地插件包md5
	public static String getPluginMD5(Context context){
		final SharedPreferences preferences = context.getSharedPreferences("game_plugin", context.MODE_PRIVATE);
		// Returns an empty string when no check has saved an md5 yet.
		return preferences.getString("md5", "");
	}
	
	//读取本地插件包sdk版本
	public static String getPluginsdkVersion(Context context){
		final SharedPreferences preferences = context.getSharedPreferences("game_plugin", context.MODE_PRIVATE);
		return preferences.getString("sdk_Version", "");
	}
	
	//读取本地插件包mobile_sdk版本
	public static String getPluginmobile_sdkVersion(Context context){
		final SharedPreferences preferences = context.getSharedPreferences("game_plugin", context.MODE_PRIVATE);
		return preferences.getString("mobile_sdkVersion", "");
	}
	
	
	
	/**
	 * 检查线上插件版本信息，保存后把下载地址交给监听器
	 * @param context 
	 * @param game_id
	 * @param apkVersion
	 * @param updateListener
	 */
	public	static void  checkPluginVersion(final Context context,final String game_id,final int apkVersion,final PluginUpdateListener updateListener){
		Log.i("PPSLOG", "checkPluginVersion");
		
		if(checkTask == null || checkTask.getStatus() != AsyncTask.Status.RUNNING) {
			checkTask = new AsyncTask<String, Integer, String>() {
			
				@Override
				protected String doInBackground(String... params) {
					String url ="";
			        // Parameters arrive in the order given to execute: game id,
			        // PLUGIN_SDK_VERSION, then the apk version as text.
			        url = CHECK_UPDATE_URL + "?game_id="+params[0]+"&sdk_version=" + params[1] + "&version=" + params[2];
			        
					HttpGet getMethod = new HttpGet(url);
					HttpClient httpClient = new DefaultHttpClient();
					
					try {
						HttpResponse response = httpClient.execute(getMethod);
						
						if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
							String result = EntityUtils.toString(response.getEntity(),"utf-8");
							JSONObject json = new JSONObject(result);
							// Only status 1 counts as an update; any other status, or a missing
							// data field (getJSONObject throws JSONException), ends in null and
							// onFail.
							if(1 == json.getInt("status")){ 
								String downloadUrl = json.getJSONObject("data").getString("download_url");
								String md5=json.getJSONObject("data").getString("md5");
								String mobile_sdk_version=json.getJSONObject("data").getString("mobile_sdk_version");
								String sdk_version=json.getJSONObject("data").getString("sdk_version");
								//保存更新的信息
								savePluginInfo(context, md5, sdk_version, mobile_sdk_version);
								// The info is saved before this test, so a download URL that is
								// not http or https still overwrites the stored md5 and versions
								// but reports onFail.
								if( URLUtil.isHttpUrl(downloadUrl) || URLUtil.isHttpsUrl(downloadUrl) ){
									return downloadUrl;
								}
							}
							
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Null is the single failure signal that onPostExecute turns into onFail.
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Runs on the main thread; a null listener makes the result go nowhere.
					if( result != null ){
						if( updateListener != null ){
							updateListener.onUpdate(result);
						}
					}else{
						if( updateListener != null ){
							updateListener.onFail();
						}
					}
				}
			};
			checkTask.execute(game_id,PLUGIN_SDK_VERSION,String.valueOf(apkVersion));
		}
	}
	
	/**
	 * pluginName becomes the file name with ".apk" appended, so "game" ends up at PLUGIN_PATH +
	 * "/game.apk".
	 */
	public	static void	downloadPlugin(final String pluginName,final String pluginUrl,final PluginDownloadListener downloadListener){
		Log.i("PPSLog", "downloadPlugin");
		//判断是否正在下载
		if(downloadTask == null || downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
			downloadTask = new AsyncTask<String, Integer, File>() {

				@Override
				protected File doInBackground(String... params) {
					String url = params[0];
					String fileName = params[1];

					InputStream in = null;
					FileOutputStream out = null;

					HttpGet getMethod = new HttpGet(url);
					HttpParams httpParams = new BasicHttpParams();
					// Only the connection timeout of 30 seconds is set; reading the body uses the
					// client's default.
					HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
					HttpResponse response = null;
					HttpClient httpClient = new DefaultHttpClient(httpParams);

					try {
						response = httpClient.execute(getMethod);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							// The body is written to temp.apk first, so the existing plugin apk is
							// replaced only after the whole download has arrived.
							File tempFile = new File(PLUGIN_PATH + "/temp.apk");
							//删除缓存文件
							if( tempFile.exists() ){
								// A leftover temp file is moved to a name with the current
								// milliseconds appended and that copy is deleted.
								File deleteFile = new File(tempFile.getAbsolutePath() + System.currentTimeMillis());
								tempFile.renameTo(deleteFile);
								deleteFile.delete();
							}
							tempFile.createNewFile();
							HttpEntity entity = response.getEntity();
							in = entity.getContent();
							out = new FileOutputStream(tempFile);
							byte[] arrary = new byte[1024];
							int len = -1;
							// Copies in 1 KB chunks until read returns -1 at the end of the
							// stream.
							while ((len = in.read(arrary)) != -1) {
								out.write(arrary, 0, len);
							}

							File file = new File(PLUGIN_PATH + "/" + fileName + ".apk");
							
							//删除原有插件文件
							if(file.exists()){
								File deleteFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
								file.renameTo(deleteFile);
								deleteFile.delete();
								file.delete();
							}
							
							// A failed rename returns null, which reaches the listener as onFail.
							if (tempFile.renameTo(file)) {
								return file;
							} else {
								return null;
							}
						} else {
							return null;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally{
						// Runs on every path, including the early returns above, closing whichever
						// streams were opened.
						try {
							if( in != null ){
								in.close();
							}
							if( out != null  ){
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Reached only after a caught exception.
					return null;
				}
				
				@Override
				protected void onPostExecute(File result) {
					super.onPostExecute(result);
					if( result == null ){
						if( downloadListener != null ){
							downloadListener.onFail();
						}
					}else{
						if( downloadListener != null ){
							downloadListener.onSuccess(result);
						}
					}
				}
			};
			downloadTask.execute(pluginUrl, pluginName);
		}
	}
	
	
	public static interface PluginUpdateListener{
		/**
		 * Receives a URL already checked to start with http or https.
		 */
		void onUpdate(String apkUrl);
		void onFail();
	}
	
	public static interface PluginDownloadListener{
		void	onSuccess(File file);
		void	onFail();
	}
	
	public static String getFileMD5(File file) {
		// Directories and missing paths give null instead of a digest.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// The %032x pad keeps leading zeros: a digest starting with byte 0x0f would print as 31
		// hex digits from BigInteger, padded here to 32 starting with "0f".
		return String.format("%032x", bigInt);

	}
}
