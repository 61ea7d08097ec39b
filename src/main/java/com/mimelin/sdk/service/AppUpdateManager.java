/*
 * Checks a remote endpoint for a newer build of the host game and, when asked, walks the player
 * through upgrading. checkUpdate shows a loading dialog, fetches a JSON descriptor keyed by the
 * game id, parses it into UpdateInfo, and hands it to a listener with action 18; on any failure it
 * hands over null instead. checkAndUpgrade plugs its own listener into that path, so the result
 * flows into handleUpdateInfo. handleUpdateInfo uses isUpdateNeeded and the storage state to
 * decide whether to show the download prompt or report an integer result code. The callbacks and
 * context live in fields of one shared instance, so the values from the latest call win.
 */
package com.mimelin.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.data.UpdateInfo;
import com.mimelin.sdk.activity.fragment.GameIfDownLoadFragment;
import com.mimelin.sdk.activity.widget.PPSProgressDialog;
import com.mimelin.sdk.controller.NormalController;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户游戏在线更新
 *
 */
public class AppUpdateManager {
    /**
     * Created lazily by getInstance; every caller shares this instance, and with it the callback
     * and context fields below.
     */
    private static AppUpdateManager instance = null;
    /**
     * Receives the parsed UpdateInfo from checkUpdate; each checkUpdate call replaces it.
     */
    private NormalController.UpdateAppCallBackListener<UpdateInfo> updateCallback;
    /**
     * Receives the integer result codes from handleUpdateInfo, and is handed to the download
     * prompt so the prompt can report through it too.
     */
    private NormalController.UpdateAppCallBackListener<Integer> resultCallback;
    /**
     * Kept from the latest call; handleUpdateInfo reads it for the version lookup and casts it to
     * Activity to show the prompt.
     */
    private Context context;
    private final int defaultVersion = 0;

    private AppUpdateManager() {
    }

    /**
     * Lets a caller swap the result listener; checkAndUpgrade also overwrites it.
     */
    public void setResultCallback(NormalController.UpdateAppCallBackListener<Integer> callBackListener) {
        this.resultCallback = callBackListener;
    }

    /**
     * 单例
     */
    public static AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /**
     * 检测更新
     * @param callBackListener 回调
     */
    public void checkUpdate(final Context context, NormalController.UpdateAppCallBackListener<UpdateInfo> callBackListener) {

        // 测试环境不更新
        if ("test".equals(AppConfig.getInstance().getEnvironment())) {
            // In the test environment no request is made and no dialog is shown; the listener gets
            // action 18 with null, the same signal as a failed check.
            if (callBackListener != null) {
                callBackListener.asynCallBack(18, null);
            }
            return;
        }

        // Stored before the request so the asynchronous callbacks below report to this listener; a
        // later checkUpdate call replaces it even before this one answers.
        this.updateCallback = callBackListener;
        this.context = context;
        final PPSProgressDialog dialog = PPSProgressDialog.createDialog(context, R.layout.mimelin_loading_progress);
        dialog.setLoadingMsg(context.getString(R.string.mimelin_update_loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The descriptor URL is the configured base, followed by the game id and a fixed suffix.
        final String mUrl = SdkConfig.UPDATE_BASE_URL + AppConfig.getInstance().getGameId() + "_PPS_GAME.html";

        Map<String, String> params = new HashMap<String, String>();
        // A fresh millisecond timestamp, so every request carries a different parameter value.
        params.put("time", System.currentTimeMillis() + "");
        HttpUtil.request(context, mUrl, params, new StringCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject reData) {
                // Dismissed on both success and failure, so the dialog never outlives the request.
                dialog.dismiss();

                try {
                    // Every key below is required; if any is missing or has the wrong type,
                    // getString or getInt throws and the catch reports null, exactly like a
                    // network failure.
                    UpdateInfo updateInfo = new UpdateInfo();

                    updateInfo.title = reData.getString("tip_title");
                    updateInfo.content = reData.getString("tip_content");
                    updateInfo.url = reData.getString("tip_url");
                    updateInfo.forceUpdate = reData.getInt("force_update");
                    updateInfo.gameVersion = reData.getString("game_version");
                    updateInfo.status = reData.getInt("status");
                    updateInfo.versionTimes = reData.getInt("version_times");

                    if (updateCallback != null) {
                        updateCallback.asynCallBack(18, updateInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (updateCallback != null) {
                        updateCallback.asynCallBack(18, null);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dialog.dismiss();
                if (updateCallback != null) {
                    updateCallback.asynCallBack(18, null);
                }

            }
        });
    }

    /**
     * 检查并升级游戏
     * @param context 上下文
     * @param callBackListener 回调
     */
    public void checkAndUpgrade(final Context context, final NormalController.UpdateAppCallBackListener<
            Integer> callBackListener) {
        // Stored before checkUpdate is called, since handleUpdateInfo reads both fields when the
        // answer arrives.
        this.resultCallback = callBackListener;
        this.context = context;
        // This anonymous listener replaces updateCallback, so the parsed info is routed to
        // handleUpdateInfo instead of reaching an outside caller.
        checkUpdate(context, new NormalController.UpdateAppCallBackListener<UpdateInfo>() {
            @Override
            public void asynCallBack(int actionId, UpdateInfo reData) {
                handleResult(actionId, reData);
            }

            public void handleResult(int actionId, UpdateInfo reData) {
                // checkUpdate only ever sends action 18; with null info it means the request
                // failed, the JSON was incomplete or the test environment was active, and all of
                // these are reported as code 15.
                if (actionId == 18) {
                    if (reData == null) {
                        resultCallback.asynCallBack(actionId, 15);// 检测更新失败
                    } else {
                        handleUpdateInfo(reData);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.asynCallBack(actionId, 15);// 检测更新失败
                    }
                }
            }
        });
    }

    // 处理更新信息
    private void handleUpdateInfo(UpdateInfo info) {
        // Only status 1 from the server opens the update path; any other status is reported as 12,
        // the same code used when no update is needed.
        if (resultCallback != null && info.status == 1) {
            if (isUpdateNeeded(context, info)) { // 版本比较
                // The prompt is only shown when external storage is mounted; otherwise code 13 is
                // reported.
                if (isExternalStorageMounted()){
                    String tip_url = info.url;
                    int forceUpdate = info.forceUpdate;
                    // 弹出提示框确认用户是否更新
                    GameIfDownLoadFragment fragment = new GameIfDownLoadFragment();
                    Bundle data = new Bundle();
                    data.putString("title", info.title);
                    data.putString("content", info.content);
                    data.putInt("force_update", forceUpdate);
                    data.putString("tip_url", tip_url);
                    fragment.setArguments(data);
                    fragment.setInstallCallBackListener(resultCallback);
                    // Requires the stored context to be an Activity; the prompt receives the
                    // title, content, force flag and URL, and reports through resultCallback.
                    fragment.show(((Activity)context).getFragmentManager(), "ifdownLoadFragment");
                }else {
                    resultCallback.asynCallBack(18, 13);// 手机存储不可用
                }
            } else {// 此次不需要更新
                resultCallback.asynCallBack(18, 12);
            }
        } else {
            resultCallback.asynCallBack(18, 12);
        }
    }

    /**
     * 版本比较
     * @param context 上下文
     * @param updateInfo 更新的信息
     */
    private boolean isUpdateNeeded(Context context, UpdateInfo updateInfo) {
        int recommendTimes;
        // The stored count comes from the private "mimelin_update" preferences; until something is
        // saved, the default Integer.MAX_VALUE stands for "never recorded".
        SharedPreferences preferences = context.getSharedPreferences("mimelin_update",
                Context.MODE_PRIVATE);
        recommendTimes = preferences.getInt("version_times", Integer.MAX_VALUE);

        try {
            String versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // An empty versionName is treated as needing an update.
            if (TextUtils.isEmpty(versionCode)) { // 获取版本号出错
                return true;
            }

            if (updateInfo != null && updateInfo.gameVersion != null) {
                // Versions are compared as plain strings, lexicographically, and a difference in
                // either direction leads to the same test.
                if (updateInfo.gameVersion.compareTo(versionCode) > 0) {
                    // 服务器版本大于本地
                    return ((recommendTimes == Integer.MAX_VALUE) || updateInfo.versionTimes > recommendTimes);
                } else if (updateInfo.gameVersion.compareTo(versionCode) < 0) {// 服务器小于本地
                    // When the versions differ, an update is offered if no count was recorded or
                    // if the server's version_times exceeds it; e.g. with 3 stored, a server value
                    // of 4 gives true and 3 gives false.
                    return ((recommendTimes == Integer.MAX_VALUE) || updateInfo.versionTimes > recommendTimes);
                } else if (updateInfo.gameVersion.compareTo(versionCode) == 0) {
                    // When the installed version matches, the server's count is saved and false is
                    // returned, so a differing version whose count is the same or lower is not
                    // offered later.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("version_times", updateInfo.versionTimes);
                    editor.commit();
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the method falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测手机存储是否可用
     */
    private boolean isExternalStorageMounted() {
        String storage_state = Environment.getExternalStorageState();
        return storage_state.equals(Environment.MEDIA_MOUNTED);
    }

}
