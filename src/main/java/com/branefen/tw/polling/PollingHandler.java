/*
 * Drives two repeating background jobs on one shared Handler. POLLINGGETMSG starts SDKService with
 * the MESSAGE action to fetch messages, and POLLINGHEARTBEAT posts the user's online heartbeat.
 * Each handled message schedules itself again after FIVEMINUTES, so a loop runs from the first
 * message a caller sends until removeAllPolling. The activity and PrefUtil are held in static
 * fields shared by all callers.
 */
package com.branefen.tw.polling;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.iqiyi.gamesdk.user.UserController;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.sdk.utils.common.PrefUtil;
import com.mimelin.sdk.utils.config.Config;

public class PollingHandler extends Handler{
    static PollingHandler mPollingHandler;
    public static Activity mContext;

    public static final int POLLINGGETMSG = 4;
    public static final int POLLINGHEARTBEAT = 5;
    public static int FIVEMINUTES = 1000* 60 * 5;
    public static PrefUtil prefUtil;

    /**
     * PrefUtil is built only with the first caller's context. Later calls only replace mContext,
     * and only when given a non-null activity.
     */
    public static PollingHandler getInstance(Activity ctx){
        if(mPollingHandler==null){
            mPollingHandler = new PollingHandler();
            prefUtil = new PrefUtil(ctx);
        }
        if (ctx != null) {
            mContext = ctx;
        }
        return mPollingHandler;

    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the first
     * getInstance call must come from a thread that has one.
     */
    private PollingHandler(){
        super();

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;

        // In debug mode the interval drops to 60000 ms. The static field stays at that value for
        // all later scheduling.
        if(Config.DEBUG_MODE){
            FIVEMINUTES = 1000*60 ;
        }

        switch (what) {
            case POLLINGGETMSG:

                GameLog.log_i("POLLINGGETMSG");
                GameIntent intent = new GameIntent("com.mimelin.sdk", SDKService.class);
                intent.putExtra(SDKService.INTENT_TAG, SDKService.MESSAGE);
                GamePluginManager.getInstance(mContext).startPluginService(mContext, intent);

                // Rescheduling here keeps the loop going; the loop ends once removeAllPolling
                // clears the queue.
                mPollingHandler.sendEmptyMessageDelayed(POLLINGGETMSG,FIVEMINUTES);
                break;
            case POLLINGHEARTBEAT:
                UserController.getInstance().postUserOnlineHeartbeat(mContext);
                mPollingHandler.sendEmptyMessageDelayed(POLLINGHEARTBEAT, FIVEMINUTES);
                break;

        }
    }

    /**
     * Drops pending messages of both kinds; with nothing queued, handleMessage never runs to
     * reschedule.
     */
    public void removeAllPolling() {
        if (mPollingHandler != null) {
            mPollingHandler.removeMessages(POLLINGHEARTBEAT);
            mPollingHandler.removeMessages(POLLINGGETMSG);
        }

    }

}
