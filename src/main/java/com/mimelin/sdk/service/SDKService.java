/*
 * Background service that fetches the current user's messages and routes each one to a display
 * channel; it also handles taps on message notifications and plugin update requests.
 * onStartCommand picks the job from the integer "action" extra. Fetched messages are stored
 * locally, then unread, unexpired ones are sent by position id to a floating toast, a system
 * notification, a red-dot indicator or a batch card dialog. The work runs on plain threads, and
 * anything that touches views is posted to the handler created with the service on the main
 * thread.
 */
package com.mimelin.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.iqiyi.gamesdk.callback.DataCallback;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.stats.StatPoster;
import com.iqiyi.gamesdk.stats.StatReporter;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.R;
import com.mimelin.sdk.broadcast.NotificationHelper;
import com.mimelin.sdk.data.MessageModel;
import com.mimelin.sdk.activity.fragment.NineGridFragment;
import com.mimelin.sdk.activity.fragment.SlidebarMessageDetailFragment;
import com.mimelin.sdk.activity.widget.FloatToastMsgBox;
import com.mimelin.sdk.controller.DialogController;
import com.mimelin.sdk.controller.GameController;
import com.mimelin.sdk.controller.MessageController;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.mimelin.sdk.utils.common.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * PPS后台服务，拉取并分发消息
 *
 */
public class SDKService extends Service {
    /**
     * Created in the field initializer while the service is being constructed on the main thread,
     * so it uses that thread's looper; UI work from the worker threads is posted here.
     */
    private Handler handler = new Handler();
    /**
     * Used only to tell the server that a message was read.
     */
    private MessageModel messageHelper = new MessageModel();
    /**
     * Collects the position-8 messages of one dispatch pass; it is cleared at the start of every
     * second pass.
     */
    private List<Message2> cardMessages = new ArrayList<Message2>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GameLog.log_i("service onStartCommand");
        if (intent != null) {
            // A missing "action" extra defaults to 1, a message fetch; values other than 1, 2 and
            // 19 are ignored.
            switch (intent.getIntExtra("action", 1)) {
                case 1:
                    loadMessages();
                    break;
                case 2:
                    try {
                        // The work itself runs on a thread that handleOpenIntent starts, so this
                        // catch only covers the synchronous part.
                        handleOpenIntent(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 19:
                    GameLog.log_i("SDKService plugin update");
                    GameController.getInstance().pluginUpdate(this);
                    break;
            }
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so an interrupted job runs again.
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

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    private void loadMessages() {
        GameLog.log_i("service loadMessage");
        // Requires a signed-in current user, whose id and auth cookie go with the request; a
        // failed fetch is dropped silently.
        MessageController.getInstance().getMessageFromService(this, AccountManager.getInstance().getCurrentUser().getUserId(), AccountManager.getInstance().getCurrentUser().getAuthCookie(), new DataCallback<List<Message2>>() {

            @Override
            public void onSuccess(List<Message2> reData) {
                try {
                    // dispatchMessages only starts a thread, so this catch covers starting it, not
                    // the per-message work.
                    dispatchMessages(reData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    private void dispatchMessages(final List<Message2> messages) {
        // Both passes run off the main thread because they read and write the local message store.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (messages != null && messages.size() > 0) {
                    int size = messages.size();
                    for (int i = 0; i < size; i++) {
                        final Message2 msg = messages.get(i);
                        // First pass: every unexpired message not yet in the local store is
                        // inserted, and a position-2 message also reports an "arrive" stat, once,
                        // when it is first inserted.
                        if (!DateUtils.isExpired(msg.getExpireTime())) {
                            String msgId = msg.getMsgId();
                            String gameId = AppConfig.getInstance().getGameId();
                            boolean hasMsg = MessageGiftStore.getInstance(
                                    getApplicationContext()).hasMessage(msgId, gameId,
                                    msg.getPositionId());
                            String positionId = msg.getPositionId();
                            String recType = msg.getSource();
                            String qipuId = msg.getQipuId();
                            if (!hasMsg) {
                                MessageGiftStore.getInstance(getApplicationContext()).insertMessage(msg);
                                if (positionId.equals("2")) {
                                    StatReporter.getInstance(getApplicationContext()).reportAdClick("message_queue_stat", msgId, "arrive", positionId, recType, qipuId);
                                }
                            }
                        }
                    }

                    if (cardMessages != null) {
                        cardMessages.clear();
                    }

                    // Second pass: only unexpired messages whose read mark is "0" are dispatched;
                    // mIsRead is true exactly for those.
                    for (int i = 0; i < size; i++) {
                        final Message2 msg = messages.get(i);
                        if (!DateUtils.isExpired(msg.getExpireTime())) {
                            boolean mIsRead = msg.getMarkRead().equalsIgnoreCase("0");
                            synchronized (this) {
                                if (mIsRead) {
                                    dispatchMessage(msg);
                                    if (msg.getPositionId().equals("8")) {
                                        cardMessages.add(msg);
                                    }
                                    // A position-7 message ends the pass once it has been
                                    // dispatched, so at most one floating toast appears and later
                                    // messages, card messages included, are skipped this round.
                                    if (msg.getPositionId().equalsIgnoreCase("7")) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Called from the worker thread with whatever position-8 messages were
                    // gathered; an empty list shows nothing.
                    showCardDialog(cardMessages);
                }
            }
        }).start();
    }

    private void dispatchMessage(final Message2 msg) {
        // Routing by position id: 7 is remembered in AppContext.currentMessage and shown as a
        // floating toast, 5 becomes a system notification and is marked read on the server, 8 is
        // left for the card dialog, 2 lights the new-message indicator, and any other id does
        // nothing.
        if (msg.getPositionId().equals("7")) {
            AppContext.currentMessage = msg;
            showFloatToast(msg);
        } else if (msg.getPositionId().equals("5")) {
            broadcastMessage(msg);
            loadMessageDetail(msg);
        } else {
            if (msg.getPositionId().equals("8")) {
                return;
            }
            if (msg.getPositionId().equals("2")) {
                showNewMessageIndicator();
            }
        }
    }

    private void showCardDialog(List<Message2> msg) {
        if (msg == null || msg.size()==0)
            return;
        // Shown over whichever activity AppContext.currentActivity holds at that moment.
        DialogController.getInstance().showAllCardDialog(AppContext.currentActivity, msg);
    }

    private void showFloatToast(final Message2 msg) {
        // Posted to the main thread because the toast box is built on the current activity.
        handler.post(new Runnable() {

            @Override
            public void run() {
                FloatToastMsgBox.getInstance(AppContext.currentActivity, msg)
                        .showToastMsg();
            }
        });
    }

    private void broadcastMessage(Message2 message) {
        // The message id doubles as the notification id, so it must parse as an integer or
        // Integer.valueOf throws.
        NotificationHelper.getInstance(this.getApplicationContext()).showNotification(message,
                Integer.valueOf(message.getMsgId()));
    }

    private void loadMessageDetail(final Message2 msg) {
        // The in-memory message and the local store are marked read only after the server
        // confirms; on failure both stay unread, so the message can be dispatched again on the
        // next fetch.
        messageHelper.markRead(getApplicationContext(), msg.getMsgId(), msg.getPositionId(), new DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reData) {
                msg.setMarkRead("1"); // 标记为已经读
                MessageGiftStore.getInstance(SDKService.this.getApplicationContext())
                        .markAsRead(msg.getMsgId(), AppConfig.getInstance().getGameId(), msg.getPositionId());
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    private void showNewMessageIndicator() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Sets the shared flag, notifies the red-point listeners with 0 and refreshes the
                // nine-grid list, all on the main thread.
                SlidebarRedPointController.isHasNewMsg = true;
                SlidebarRedPointController.getInstance().noticeAllListener(0);
                NineGridFragment.getInstance().updateAdapter();
            }
        });
    }

    /**
     * 处理打开通知事件
     */
    private void handleOpenIntent(Intent intent2) throws Exception {
        // Records the notification tap first, even when the intent turns out to be null.
        StatPoster.post(getApplicationContext(), "position", "15");
        if (intent2 != null) {
            final Intent intent = intent2;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // All extras are read up front on the worker thread; open_type "1" opens a
                    // URL, "2" opens an in-app detail page, and any other value does nothing.
                    String openType = intent.getStringExtra("open_type");// 打开通知跳转类型
                    String gameId = intent.getStringExtra("game_id");
                    String msgId = intent.getStringExtra("message_id");
                    String positionId = intent.getStringExtra("position_id");
                    String clickUrl = intent.getStringExtra("click_url");// 获取通知打开的url
                    String extraKeyTitleString = intent.getStringExtra("title");
                    String extraKeyContentString = intent.getStringExtra("content");
                    if ("1".equals(openType)) {
                        // An empty URL shows a toast on the main thread and ends the handling.
                        if (TextUtils.isEmpty(clickUrl)) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(AppContext.currentActivity, getString(R.string.slidebar_empty_url),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        try {
                            // 标记为已经读
                            Intent intent = new Intent();
                            // This new Intent shadows the captured one; it becomes a VIEW intent
                            // for the click URL carrying the game and message ids, and the message
                            // is marked read locally before launch.
                            intent.putExtra("game_id", gameId);
                            intent.putExtra("message_id", msgId);
                            MessageGiftStore.getInstance(SDKService.this.getApplicationContext()).markAsRead(msgId,
                                    gameId, positionId);
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(clickUrl);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(content_url);
                            // Any failure here, such as a null current activity or no app able to
                            // open the URI, is caught and only logged.
                            AppContext.currentActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if ("2".equals(openType)) {
                        Bundle data = new Bundle();
                        // The detail page gets a fixed page title plus the message title and
                        // content taken from the notification intent.
                        data.putBoolean("isShowTile", true);// 跳转界面标题显示
                        data.putString("title", "\u6d88\u606f\u8be6\u60c5");
                        data.putString("messageTitle", extraKeyTitleString);
                        data.putString("messageContent", extraKeyContentString);
                        // The size ratios follow orientation: portrait is 0.8 wide by 0.5 high,
                        // landscape is 0.5 wide by 0.8 high.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            data.putFloat("width_ratio", 0.8f);
                            data.putFloat("height_ratio", 0.5f);
                        } else {
                            data.putFloat("width_ratio", 0.5f);
                            data.putFloat("height_ratio", 0.8f);
                        }
                        // Started from this worker thread with the service as the context.
                        MimeLinPagerSkipController.startSubFragment(SDKService.this,
                                new SlidebarMessageDetailFragment(), data);
                    }
                }
            }).start();
        }
    }
}
