/*
 * Plugin service that fetches messages and acts on message clicks, dispatched by the int extra
 * under INTENT_TAG. MESSAGE fetches messages from the server. On a worker thread it stores each
 * unexpired message not yet in the local database, then shows unread ones according to their
 * position id. ACTION_MESSAGE reads click data from the intent and either opens a URL or a message
 * detail fragment on a worker thread. Action 19 runs a plugin update. UI work is posted back
 * through a Handler made when the service is constructed, and the inner receiver starts the
 * MESSAGE path again.
 */
package com.branefen.tw.polling;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.branefen.tw.controller.GameController;
import com.branefen.tw.controller.MessageController;
import com.branefen.tw.controller.MimeLinPagerSkipController;
import com.branefen.tw.fragment.NineGridFragment;
import com.branefen.tw.fragment.SlidebarMessageDetailFragment;
import com.branefen.tw.model.MessageTWModel;
import com.iqiyi.gamesdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.entity.MessageEntity;
import com.iqiyi.gamesdk.listener.MessageControllerListener;
import com.iqiyi.gamesdk.listener.MessageModelListener;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.iqiyigame.plugin.GameBasePluginService;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.library.model.GameInfoModel;
import com.mimelin.library.model.SlidebarGlobleData;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.DateUtil;

import java.util.List;

import org.json.JSONObject;

public class SDKService extends GameBasePluginService {

    /**
     * Extra key holding the action code read in onStartCommand.
     */
    public static final String INTENT_TAG = "action";
    public static final int MESSAGE = 0x01;
    public static final int ACTION_MESSAGE = 0x02;



    /**
     * These position ids are compared with MessageEntity position ids. REWARD and
     * ANDROID_TOP_BANNER are both "5", so showMsg treats such a message as a top banner.
     */
    public static final String VOUCHER = "3";
    public static final String VIRTUAL_CARD = "4";
    public static final String REWARD = "5";
    /**
     * 消息盒子
     */
    public static final String MSG_BOX = "2";
    public static final String MSG_BOX_TW = "12";
    public static final String FLOAT_MSG = "7";

    /**
     * 顶部广告
     */
    public static final String ANDROID_TOP_BANNER = "5";

    /**
     * 底部消息
     */
    public static final String ANDROID_BOTTOM_TIP = "8";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        GameLog.log_i("service onStartCommand");

        if (intent != null) {
            // A missing extra falls back to MESSAGE, so a bare start intent triggers a fetch.
            int action = intent.getIntExtra(INTENT_TAG, MESSAGE);
            switch (action) {
                case MESSAGE:
                    loadMessage();
                    break;

                case ACTION_MESSAGE:
                    try {
                        // The break sits in both the try and the catch so this case never falls
                        // into case 19. The catch only covers starting the thread, not the work
                        // inside it.
                        doByMessage(intent);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                // Last case, so the missing break has no effect.
                case 19:
                    GameLog.log_i("SDKService plugin update");
                    GameController.getInstance().pluginUpdate(that);
            }
        }
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Binding is not supported; callers only start this service.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created during construction and bound to that thread's Looper, it carries toast and
     * red-point updates back from worker threads.
     */
    private Handler handler = new Handler();

    private void loadMessage() {
        GameLog.log_i("service loadMessage");

            MessageController messageController = MessageController.getInstance();
            // A fetch failure is ignored here; the next scheduled poll requests messages again.
            messageController.getTWMessageFromService(that, new MessageControllerListener<List<MessageEntity>>() {
                        @Override
                        public void onSuccess(List<MessageEntity> messageModels) {
                            try {
                                handleMessage(messageModels);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String exStr) { // 获取消息异常

                        }
                    });

    }

    /**
     * Two passes on a new thread. The first inserts each unexpired message that the database lacks
     * for its msg id, current game id and position id. The second shows the unread ones. Expired
     * messages are skipped in both passes, so they are never stored or shown.
     */
    private void handleMessage(final List<MessageEntity> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {

                        MessageEntity m = list.get(i);
                        if (DateUtil.isOverTime(m.getExpire_time())) {
                            continue;
                        }
                        String messageId = m.getMsg_id();
                        String gameId = GameInfoModel.getInstance().getGameId();
                        // Existence is keyed on the current game id from GameInfoModel, so the
                        // same msg id under another game counts as new.
                        boolean isMessageExist = DBController.getInstance(that.getApplicationContext()).isMessageExist(messageId,gameId,m.getPosition_id());
                        if (!isMessageExist) {
                            DBController.getInstance(that.getApplicationContext()).insertMessage(m);
                        }
                    }

                    for (int i = 0; i < size; i++) {

                        MessageEntity m = list.get(i);
                        if (DateUtil.isOverTime(m.getExpire_time())) {
                            continue;
                        }
                        // A mark_read of "0", ignoring case, means unread; every other value is
                        // treated as read.
                        boolean isMessageNotRead = m.getMark_read().equalsIgnoreCase("0");
                        synchronized (this) {
                            if (isMessageNotRead) {
                                showMsg(m);
                                // After a float or bottom-tip message is shown, the pass stops.
                                // For example, in [msg box "12", float "7", msg box "12"], all
                                // unread, the first two are shown and the third waits for a later
                                // fetch.
                                if (m.getPosition_id().equalsIgnoreCase(FLOAT_MSG)
                                        || m.getPosition_id().equalsIgnoreCase(ANDROID_BOTTOM_TIP)) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Float messages are only parked in the global slot and not marked read. Top banner and bottom
     * tip are marked read. TW box messages raise the red point, and other positions, "2" included,
     * do nothing here.
     */
    private void showMsg(MessageEntity m) {
        if (m.getPosition_id().equals(FLOAT_MSG)) {
            SlidebarGlobleData.MESSAGE_MODEL = m;
        } else if (m.getPosition_id().equals(ANDROID_TOP_BANNER)) {
            markMessageRead(m);
        } else if (m.getPosition_id().equals(ANDROID_BOTTOM_TIP)) {
            markMessageRead(m);
        } else if (m.getPosition_id().equals(MSG_BOX_TW)) {
            showNewMsgForMsgBox();
        }
    }

    private MessageTWModel mModel = new MessageTWModel();
    /**
     * The server is told first. The entity and local database are set to read only on success, so
     * a failure leaves the message unread for the next fetch.
     */
    private void markMessageRead(final MessageEntity m) {
        mModel.markTWMsgRead(that.getApplicationContext(), m.getMsg_id(),
                m.getPosition_id(), new MessageModelListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        m.setMark_read("1");
                        DBController.getInstance(that.getApplicationContext()).setMessageIsRead(m.getMsg_id(), GameInfoModel.getInstance().getGameId(), m.getPosition_id());//标记已读
                    }

                    @Override
                    public void onFail(String exStr) {
                    }
                });
    }


    /**
     * Posted to the main-thread handler because it changes shared UI state and refreshes the grid
     * adapter.
     */
    private void showNewMsgForMsgBox() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SlidebarRedPointController.isHasNewMsg = true;
                SlidebarRedPointController.getInstance().noticeAllListener(0);
                NineGridFragment.getInstance().updateAdapter();
            }
        });
    }

    /**
     * open_type "1" opens click_url in a viewer, "2" opens the detail fragment, and any other
     * value does nothing. All of this runs on a new thread.
     */
    private void doByMessage(final Intent mintent) throws Exception {
        if (mintent != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String open_type = mintent.getStringExtra("open_type");

                    String game_id = mintent.getStringExtra("game_id");
                    String message_id = mintent.getStringExtra("message_id");
                    String click_url = mintent.getStringExtra("click_url");
                    String position_id = mintent.getStringExtra("position_id");

                    // 消息盒子
                    String title = mintent.getStringExtra("title"); //消息标题
                    String content = mintent.getStringExtra("content"); //消息内容

                    if ("1".equals(open_type)) {
                        // With no URL, only a toast is shown on the main thread, and the message
                        // is not marked read.
                        if (TextUtils.isEmpty(click_url)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SlidebarGlobleData.context, getString(R.string.slidebar_empty_url), Toast.LENGTH_LONG).show();
                                }
                            });

                            return;
                        }

                        try {
                            Intent Mintent = new Intent();
                            Mintent.putExtra("game_id",game_id);
                            Mintent.putExtra("message_id",message_id);
                            // Marked read before the URL is parsed and started, so it stays read
                            // even if starting the activity throws.
                            DBController.getInstance(that.getApplicationContext()).setMessageIsRead(message_id, game_id , position_id);    //标记已读
                            Mintent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(click_url);
                            // NEW_TASK is needed when the starting context is not an Activity.
                            Mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Mintent.setData(content_url);
                            SlidebarGlobleData.context.startActivity(Mintent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // A separate if rather than else, but open_type cannot equal both "1" and "2",
                    // so at most one branch runs.
                    if ("2".equals(open_type)) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isShowTile", true);
                        bundle.putString("title", "消息详情");
                        bundle.putString("messageTitle", title);
                        bundle.putString("messageContent", content);
                        // Portrait gets a 0.8-wide, 0.5-tall dialog, and landscape swaps the two
                        // ratios.
                        if(that.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            bundle.putFloat("width_ratio", 0.8f);
                            bundle.putFloat("height_ratio", 0.5f);
                        }else{
                            bundle.putFloat("width_ratio", 0.5f);
                            bundle.putFloat("height_ratio", 0.8f);
                        }
                        MimeLinPagerSkipController.startSubFragment(that, new SlidebarMessageDetailFragment(), bundle);
                    }
                }
            }).start();

        }
    }

    /**
     * On the "message" action it starts this service with MESSAGE, the same fetch path that
     * PollingHandler uses.
     */
    class MessageBroadcast extends BroadcastReceiver {
        public static final String ALARM_MESSAGE = "message";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(ALARM_MESSAGE, intent.getAction())) {// 获取传递过来的数据消息

                GameIntent intent1 = new GameIntent("com.mimelin.sdk", SDKService.class);
                intent1.putExtra(INTENT_TAG, MESSAGE);
                GamePluginManager.getInstance(context).startPluginService(context, intent1);

            }

        }
    }
}
