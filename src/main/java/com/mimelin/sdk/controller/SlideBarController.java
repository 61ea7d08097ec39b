/*
 * Sets up and tears down the in-game floating sidebar. initSliderBar shows the floating menu,
 * schedules message polling, fetches gifts, the menu and game activities, and reports open
 * statistics; logoutSlidebar and destorySlidebar undo this. Background results land in shared
 * static state on AppContext, SlidebarRedPointController and gameActivityList, and then red-dot
 * listeners are notified with a type code. The initSlideBar flag limits one-time work to the first
 * initSliderBar call after each logout. The other methods build signed server requests, cache the
 * menu JSON on storage, build a default four-item menu, and launch pages, fragments or external
 * apps through intents.
 */
package com.mimelin.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.usercenter.model.GameInfo;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.iqiyi.gamesdk.utils.common.SdCardFileUtils;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.R;
import com.mimelin.sdk.broadcast.NotificationHelper;
import com.mimelin.sdk.data.MenuConfig;
import com.mimelin.sdk.data.MenuConfig.MenuItem;
import com.mimelin.sdk.data.SidebarModel;
import com.mimelin.sdk.activity.PPSPushActivity;
import com.mimelin.sdk.activity.fragment.NineGridFragment;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.activity.widget.FloatToastMsgBox;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.activity.widget.SmallFloatMenu;
import com.mimelin.sdk.polling.PollingHandler;
import com.mimelin.sdk.service.SDKService;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SlideBarController {

    /**
     * Delay in milliseconds before the first message pull, that is 10 seconds.
     */
    private final int PullMSGFirstTimeDelay = 10000;

    /**
     * Delay in milliseconds before each heartbeat kick, that is 15 seconds.
     */
    private final int FifteenSecs = 15 * 1000;
    /**
     * Shared by all callers and created lazily in getHandler, so it stays null until the first
     * heartbeat is posted.
     */
    private static Handler mHandler;

    /**
     * True from the first initSliderBar call until the next logoutSlidebar. It gates the one-time
     * activity fetch and stats reporting, and whether play time is reported on logout.
     */
    private boolean initSlideBar = false;

    /**
     * 悬浮窗用户初始化的静态实例
     */
    private static SlideBarController instance;

    // 保存在本地的动态菜单的文件夹名称
    public static final String SlidebarControllerFolderName = "iqiyigame/SlidebarControllerFolderName";
    // 保存在本地的动态菜单的文件名称
    public static final String SlidebarControllerFileName = "SlidebarControllerFileName";

    /**
     * Private, so instances come only from getInstance.
     */
    private SlideBarController() {

    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static SlideBarController getInstance() {
        if (instance == null) {
            instance = new SlideBarController();
        }
        return instance;
    }

    /**
     * Can run more than once. Showing the menu, the poll check, the gift check and the menu fetch
     * happen on every call, while the block under initSlideBar runs only until logoutSlidebar
     * resets the flag.
     */
    public void initSliderBar(final Activity activity, final SliderBarControllerListener<Boolean> listener) {
        AppContext.currentActivity = activity;
        showRabbit(activity);
        // The message pull (PollingHandler message 4) starts after PullMSGFirstTimeDelay and then
        // repeats itself.
        if (!PollingHandler.getInstance(activity).hasMessages(4)) {
            // Reached only when no message 4 is queued, so repeated init calls do not stack extra
            // first pulls.
            PollingHandler.getInstance(activity).sendEmptyMessageDelayed(4, PullMSGFirstTimeDelay);
        }
        checkHasNewGift(activity);
        // The menu result itself is not passed on. A non-null result yields onSuccess(true), a
        // null result notifies nobody, and an error string is forwarded to onFailed.
        SidebarModel.getInstance().fetchSidebarMenu(activity, AppConfig.getInstance().getGameId(), new SidebarModel.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result != null && listener != null) {
                    listener.onSuccess(true);
                }
            }

            @Override
            public void onFailure(String error) {
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
        if (!initSlideBar) {
            // 开始获取最新的游戏活动信息
            getActivities(activity);

            // Reads the local unread count off the calling thread. It then reports a sidebar open,
            // plus an open flag of 1 when the new-message or new-gift flag is set at that moment,
            // otherwise 0. Stats failures are swallowed.
            new Thread(new Runnable() {
                public void run() {
                    // Only raises isHasNewMsg; a zero count leaves any earlier true value in
                    // place.
                    if (MessageGiftStore.getInstance(activity).getUnreadCount(AppConfig.getInstance().getGameId()) > 0) {
                        SlidebarRedPointController.isHasNewMsg = true;
                    }
                    try {
                        StatReporter2.getInstance(activity).reportSideOpen();
                        StatReporter2.getInstance(activity).reportOpen((SlidebarRedPointController.isHasNewMsg || SlidebarRedPointController.isHasNewGift) ? "1" : "0");// 是否有新礼包或者消息
                    } catch (Exception e) {
                    }
                }
            }).start();

            // Set right after the async work starts, so a second call made while that work is
            // still running skips this block.
            initSlideBar = true;
        }

    }

    /**
     * Shows the floating menu popup window built for this activity.
     */
    public void showRabbit(Activity activity) {
        SmallFloatMenu.getInstance(activity).showpopwindow();
    }

    /**
     * Fetches the user's gift packs with the current session cookie and uid. Only a non-empty pack
     * list updates AppContext.giftCards and isHasNewGift; the flag is true when GiftController
     * finds a pack not yet taken. Listeners then get type 0. API errors are ignored, leaving the
     * prior state.
     */
    public void checkHasNewGift(Activity activity) {
        GiftController.getGiftFromHttp(activity,
                AppConfig.getInstance().getGameId(),
                AccountManager.getInstance().getUserSession().getAuthCookie(),
                AccountManager.getInstance().getUserSession().getUid(),
                new ResultCallback<GameInfo>() {
                    @Override
                    public void onResult(GameInfo result) {
                        // 保存从后台获取的信息 供后面使用。
                        if (result != null
                                && result.getPacks() != null) {
                            // An empty pack list leaves both AppContext.giftCards and the gift flag
                            // as they were, and no listener is notified.
                            if (result.getPacks().size() > 0) {
                                AppContext.giftCards = result.getPacks();
                                if (GiftController.isAnyGiftNotGet()) {
                                    SlidebarRedPointController.isHasNewGift = true;
                                } else {
                                    SlidebarRedPointController.isHasNewGift = false;
                                }
                                SlidebarRedPointController.getInstance()
                                        .noticeAllListener(0);
                            }
                        }

                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {

                    }

                });
    }

    /**
     * Starts the heartbeat when none of polling messages 6, 7 or 8 is queued. If one is queued,
     * the play time so far is reported first and the heartbeat is then restarted, which resets its
     * start time.
     */
    public void beginHeartBeat(Activity activity) {
        if (!(PollingHandler.getInstance(activity).hasMessages(6))
                && !(PollingHandler.getInstance(activity).hasMessages(7))
                && !(PollingHandler.getInstance(activity).hasMessages(8))) {
            postHeartBeatPB(activity);
        } else {
            PollingHandler.getInstance(activity).reportPlayTime();

            // 还要确保其正常工作
            postHeartBeatPB(activity);
        }

    }

    /**
     * The start time is stamped at this call, before the delayed kick is posted, so it is taken 15
     * seconds before message 6 reaches PollingHandler.
     */
    private void postHeartBeatPB(final Activity activity) {
        PollingHandler.getInstance(activity).setStartTime(
                System.currentTimeMillis()); // 记录开始心跳的时间
        postHeartBeatMsg(activity);

    }

    /**
     * new Handler() binds to the looper of the thread that makes the first call, so the first
     * heartbeat must be posted from a thread with a looper.
     */
    private static Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    /**
     * Runnables posted with postDelayed are queued as messages with code 0, so removing code 0
     * drops any pending kick and keeps at most one queued. The null check covers the case where
     * getHandler has not yet created mHandler.
     */
    private void postHeartBeatMsg(final Activity activity) {
        if (mHandler != null && mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Hands off to PollingHandler as message 6, one of the codes that beginHeartBeat
                // checks.
                PollingHandler.getInstance(activity).sendEmptyMessage(6);

            }
        }, FifteenSecs);
    }

    /**
     * 此处缓存的是动态菜单的Response json
     */
    public void savaSlidebarUpgradeInfoToLocal(Context context, String model) {
        // Empty or null JSON is not written, so an earlier cached copy survives.
        if (!TextUtils.isEmpty(model)) {
            SdCardFileUtils.writeFile(context, model,
                    SlideBarController.SlidebarControllerFolderName,
                    SlideBarController.SlidebarControllerFileName);
        }
    }

    /**
     * Returns null when reading or parsing throws; otherwise returns whatever fromJson yields for
     * the stored text.
     */
    public MenuConfig getSlidebarUpgradeInfoFromLocal(Context context) {
        MenuConfig config = null;
        try {
            config = new MenuConfig();
            config = config.fromJson(SdCardFileUtils.readFile(context,
                    SlideBarController.SlidebarControllerFolderName,
                    SlideBarController.SlidebarControllerFileName));
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }

        return config;
    }

    /**
     * Fallback menu config that wraps the default four items.
     */
    public MenuConfig setDefaultNineGridMenu(Activity activity) {
        MenuConfig config = new MenuConfig();
        config.setItems(setDefaultNineGridList(activity));
        return config;
    }

    /**
     * Builds four items in order, with content codes 2, 3, 6 and 7 and titles from string
     * resources. MenuItem is an inner class and needs an enclosing MenuConfig, hence new
     * MenuConfig().new MenuItem().
     */
    public ArrayList<MenuItem> setDefaultNineGridList(Activity activity) {
        MenuItem forumItem = new MenuConfig().new MenuItem();
        forumItem.setTitle(activity
                .getString(R.string.slidebar_tab_title_forum));
        forumItem.setContent("2");

        MenuItem giftItem = new MenuConfig().new MenuItem();
        giftItem.setTitle(activity.getString(R.string.slidebar_tab_title_gift));
        giftItem.setContent("3");

        MenuItem settingItem = new MenuConfig().new MenuItem();
        settingItem.setTitle(activity
                .getString(R.string.slidebar_tab_title_account));
        settingItem.setContent("6");

        MenuItem menuItem = new MenuConfig().new MenuItem();
        menuItem.setTitle(activity.getString(R.string.functionlist));
        menuItem.setContent("7");
        ArrayList<MenuItem> arrayList = new ArrayList<MenuConfig.MenuItem>();
        arrayList.add(forumItem);
        arrayList.add(giftItem);
        arrayList.add(settingItem);

        arrayList.add(menuItem);
        return arrayList;
    }

    /**
     * Does nothing unless the sidebar was initialised. In that case it logs out and then
     * unregisters the game activity lifecycle listener through GameController.
     */
    public void destorySlidebar(Activity gameActivity) {
        if (gameActivity != null && initSlideBar) {
            logoutSlidebar(gameActivity);
            GameController.getInstance().unRegistGameActivityLifeListener(
                    gameActivity);
        }
    }

    /**
     * Unlike destorySlidebar, this runs whenever the activity is non-null, but reports play time
     * only if the sidebar was initialised. It clears initSlideBar so the next initSliderBar
     * repeats the one-time work, hides any floating message, cancels notifications and stops
     * SDKService.
     */
    public void logoutSlidebar(Activity gameActivity) {

        if (gameActivity != null) {
            if (initSlideBar) {
                PollingHandler.getInstance(gameActivity).reportPlayTime();
            }
            initSlideBar = false;
            if (AppContext.currentMessage != null) {
                FloatToastMsgBox.getInstance(gameActivity,
                        AppContext.currentMessage).dissmis();
            }
            NotificationHelper.getInstance(gameActivity).cancelAll();
            gameActivity.stopService(new Intent(gameActivity,
                    SDKService.class));
            try {
                if (GameController.getInstance().mGameActivityLifeListener != null) {
                    // Activity lifecycle callbacks exist on Application only from API level 14, so
                    // older versions skip the unregister. Any exception is logged, not thrown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        gameActivity
                                .getApplication()
                                .unregisterActivityLifecycleCallbacks(
                                        GameController.getInstance().mGameActivityLifeListener);
                    }
                }
            } catch (Exception e) {
                GameLog.log_e(e.toString());
            }
        }
    }

    /**
     * Puts the parameters in the query string and passes no parameter map. The token signs the
     * game id followed by a fixed suffix, so game id 123 signs 123 plus that suffix. The result or
     * error goes straight to the optional callback.
     */
    public void getPushInfo(final Activity activity,
                            final SliderBarControllerListener<JSONObject> call) {

        String url = SdkConfig.baseUrl + "ver2/app/push_msg";
        String uri = url
                + "?game_id=" + AppConfig.getInstance().getGameId()
                + "&token="
                + SignUtil.sign(AppConfig.getInstance().getGameId()
                + "PUSH_MSG_SIGN_SALT");

        HttpUtil.request(
                activity, uri, null,
                new StringCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (call != null) {
                            call.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (call != null) {
                            call.onFailed(error);
                        }
                    }

                });

    }

    /**
     * Fails at once with an empty error when there is no user or the uid is empty. Otherwise the
     * token signs the game id, uid, amount and a fixed suffix joined without separators. For
     * example, game 12, uid 34 and payMoney 600 sign 1234600 plus the suffix, and the four fields
     * are sent as a parameter map.
     */
    public void getAwardInfo(final Activity activity, final int payMoney,
                             final SliderBarControllerListener<JSONObject> call) {

        UserInfo user = UserInfo.getInstance();

        if (user == null || TextUtils.isEmpty(user.getUid())) {
            if (call != null) {
                call.onFailed("");
            }
        } else {
            String userId = user.getUid();

            String tokenInfo = AppConfig.getInstance().getGameId() + userId
                    + payMoney + "PAY_MSG_SIGN_SALT";

            String token = SignUtil.sign(tokenInfo);

            Map<String, String> map = new HashMap<String, String>();
            map.put("game_id", AppConfig.getInstance().getGameId());
            map.put("user_id", userId);
            map.put("pay_money", String.valueOf(payMoney));
            map.put("token", token);

            String url = SdkConfig.baseUrl + "ver2/app/push_paymsg";

            HttpUtil.request(activity, url,
                    map, new StringCallback<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {
                            if (call != null) {
                                call.onSuccess(result);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            if (call != null) {
                                call.onFailed(error);
                            }
                        }

                    });
        }

    }

    /**
     * 获取游戏中最新的游戏活动信息
     */
    public static List<SidebarModel.MenuItem> gameActivityList;

    /**
     * Resets gameActivityList and isHasActivity before the fetch, so until a response arrives
     * readers see an empty list and no red dot.
     */
    public void getActivities(final Context context) {
        gameActivityList = new ArrayList<SidebarModel.MenuItem>();
        SlidebarRedPointController.isHasActivity = false;
        SidebarModel.getInstance().fetchPositionElements(AppConfig.getInstance().getGameId(), new SidebarModel.Callback<List<SidebarModel.MenuItem>>() {
            @Override
            public void onSuccess(List<SidebarModel.MenuItem> result) {
                // On success the list may be replaced by null, so readers must check for it.
                gameActivityList = result;
                if (gameActivityList != null && gameActivityList.size() > 0) {
                    // isHasActivity ends true when some item's link has no PrefsWrapper flag set;
                    // items with empty links are skipped. For links a (flagged), empty and b (not
                    // flagged): a sets false, the empty one is skipped, and b sets true and stops
                    // the loop.
                    for (int i = 0; i < gameActivityList.size(); i++) {
                        String link = gameActivityList.get(i).getLink();
                        if (!TextUtils.isEmpty(link)) {
                            boolean flag = PrefsWrapper.getFlag(context, link);
                            if (!flag) {
                                SlidebarRedPointController.isHasActivity = true;
                                break;
                            } else {
                                SlidebarRedPointController.isHasActivity = false;
                            }
                        }
                    }
                } else {
                    SlidebarRedPointController.isHasActivity = false;
                }
                // Listeners get type 4, the value of activity_type, on success and on failure
                // alike.
                SlidebarRedPointController.getInstance().noticeAllListener(4);
            }

            @Override
            public void onFailure(String error) {
                GameLog.log_e(error);
                SlidebarRedPointController.isHasActivity = false;
                SlidebarRedPointController.getInstance().noticeAllListener(4);
                // On failure the list is left empty rather than null.
                SlideBarController.gameActivityList = new ArrayList<>();
            }
        });
    }

    /**
     * Opens PPSPushActivity in push mode for the given URL.
     */
    public void launchPush(final Activity activity, final String url) {
        Intent intent = new Intent(activity, PPSPushActivity.class);
        intent.putExtra("type", PPSPushActivity.PUSH);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Opens the same activity in game ad mode.
     */
    public void launchADDialog(final Activity activity, final String url) {
        Intent intent = new Intent(activity, PPSPushActivity.class);
        intent.putExtra("type", PPSPushActivity.GAME_AD);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Opens it in game ad jump mode; all five strings are passed as extras of the same name, null
     * values included.
     */
    public void launchOtherThroughADDialog(final Activity activity, String url, String url_type, String target, String title, String qipu_id) {
        Intent intent = new Intent(activity, PPSPushActivity.class);
        intent.putExtra("type", PPSPushActivity.GAME_AD_JUMP);
        intent.putExtra("url", url);
        intent.putExtra("url_type", url_type);
        intent.putExtra("target", target);
        intent.putExtra("title", title);
        intent.putExtra("qipu_id", qipu_id);
        activity.startActivity(intent);
    }

    /**
     * Opens NineGridFragment as a sub-fragment with its title hidden and toWhere set to the given
     * type.
     */
    public void adDialogToFragment(Activity activity, int type) {
        Bundle bundle = new Bundle();
        NineGridFragment fragment = new NineGridFragment();
        bundle.putBoolean("isShowTile", false);
        bundle.putInt("toWhere", type);
        MimeLinPagerSkipController.startSubFragment(activity, fragment, bundle);
    }

    /**
     * Opens SlidebarHomeFragment with the caller's bundle unchanged.
     */
    public void adDialogToInternalWeb(Activity activity, Bundle bundle) {
        MimeLinPagerSkipController.startSubFragment(activity, new SlidebarHomeFragment(), bundle);
    }


    /**
     * Nothing catches startActivity here, so it throws ActivityNotFoundException if no app can
     * handle the URL.
     */
    public void adDialogURLDefaultBrowser(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    /**
     * Only shows a toast when the target app is missing. The JSON parameter is URL-encoded twice
     * in UTF-8 before it goes into the deep link, and failures to start the link are logged.
     */
    public void adDialogToGameCenterGift(Activity activity) {
        if (isQIYIInstall(activity)) {
            try {
                String param = "{\"biz_params\":{\"biz_sub_id\":\"6\",\"biz_extend_params\":\"\",\"biz_statistics\":\"block=sdk_fl\"}}";
                String URI = "iqiyi://mobile/register_business/game?pluginParams=" + URLEncoder.encode(URLEncoder.encode(param, "UTF-8"), "UTF-8");
                Uri uri = Uri.parse(URI);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e("gamecenter", "game sdk launch gamecenter fuli page error:" + e.getMessage());
            }
        }
    }

    /**
     * Same as the gift page, but with sub id 0 and empty statistics.
     */
    public void adDialogToGameCenter(Activity activity) {
        if (isQIYIInstall(activity)) {
            try {
                String param = "{\"biz_params\":{\"biz_sub_id\":\"0\",\"biz_extend_params\":\"\",\"biz_statistics\":\"\"}}";
                String URI = "iqiyi://mobile/register_business/game?pluginParams=" + URLEncoder.encode(URLEncoder.encode(param, "UTF-8"), "UTF-8");
                Uri uri = Uri.parse(URI);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e("gamecenter", "game sdk launch gamecenter shouye page error:" + e.getMessage());
            }
        }
    }

    /**
     * Embeds qipu_id inside biz_extend_params before the double encoding, and adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void adDialogToGameCenterDetail(Activity activity, String qipu_id) {
        if (isQIYIInstall(activity)) {
            try {
                String param = "{\"biz_params\":{\"biz_sub_id\":\"1\",\"biz_extend_params\":\"{βqipu_idβ:β" + qipu_id + "β}\",\"biz_statistics\":\"\"}}";
                String URI = "iqiyi://mobile/register_business/game?pluginParams=" + URLEncoder.encode(URLEncoder.encode(param, "UTF-8"), "UTF-8");
                Uri uri = Uri.parse(URI);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e("gamecenter", "game sdk launch gamecenter detail page error:" + e.getMessage());
            }
        }
    }

    /**
     * Static and, unlike the other deep links, not guarded by the install check. A missing handler
     * ends in the catch and is only logged.
     */
    public static void toGameCenterBuyVIP(Activity activity) {
        try {
            String param = "{\"biz_params\":{\"biz_sub_id\":\"25\",\"biz_extend_params\":\"\",\"biz_statistics\":\"\"}}";
            String URI = "iqiyi://mobile/register_business/game?pluginParams=" + URLEncoder.encode(URLEncoder.encode(param, "UTF-8"), "UTF-8");
            Uri uri = Uri.parse(URI);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("gamecenter", "game sdk launch gamecenter vip purchase page error:" + e.getMessage());
        }
    }

    /**
     * True only when getPackageInfo returns a package for that name. A null result or
     * NameNotFoundException shows the install toast and returns false.
     */
    private boolean isQIYIInstall(Activity activity) {
        boolean isInstall = false;
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("com.qiyi.video", 0);
            if (packageInfo == null)
                GeneraryUsing.showToast(activity, activity.getString(R.string.install_qiyi));
            else
                isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GeneraryUsing.showToast(activity, activity.getString(R.string.install_qiyi));
        }
        return isInstall;
    }


    /**
     * Result callback for this controller: onSuccess carries the result, and onFailed carries an
     * error string that may be empty.
     */
    public interface SliderBarControllerListener<T> {
        void onSuccess(T data);

        void onFailed(String error);
    }
}
