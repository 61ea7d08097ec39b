/*
 * Loads the slide-bar news list from the server or from the local database, keeps only messages
 * whose position id is "12", and shows them in the view's list. Both getNewsList and getData end
 * in handleMsgData. handleMsgData refills the static globleMsgList, builds the adapter rows from
 * it, and after a server load replaces the stored messages with the filtered list. readNews
 * depends on that list: it indexes globleMsgList and msgRows by the tapped position, marks an
 * unread message read, then opens the detail fragment. Red point listeners get 0 whenever stored
 * messages are cleared or a message is marked read.
 */
package com.branefen.tw.presenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.mimelin.sdk.activity.adapter.MessageAdapter;
import com.mimelin.sdk.controller.MessageController;
import com.mimelin.sdk.activity.fragment.SlidebarMessageDetailFragment;
import com.branefen.tw.model.MessageTWModel;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.entity.MessageEntity;
import com.iqiyi.gamesdk.listener.MessageControllerListener;
import com.iqiyi.gamesdk.listener.MessageModelListener;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MimeLinSliderNewsPresenter {

    /**
     * Shared by every instance. handleMsgData clears and refills it, and readNews looks up the
     * tapped message in it by position, so its order must match the adapter's rows.
     */
    public static List<MessageEntity> globleMsgList = new ArrayList<>();

    private MessageAdapter messageAdapter;
    // The adapter's rows: globleMsgList as the program's message type.
    private List<Message2> msgRows;
    /**
     * Set on the AsyncTask's background thread in getData to the database result for the current
     * game id, before that result goes to handleMsgData.
     */
    List<MessageEntity> singleMList = new ArrayList<>();

    private MessageTWModel mModel = new MessageTWModel();

    /**
     * Supplies the context, loading view, list view and database helper that every method here
     * works through.
     */
    private IPPSGameUserInfoView.INewsView iNewsView;

    public MimeLinSliderNewsPresenter(IPPSGameUserInfoView.INewsView iNewsView) {
        this.iNewsView = iNewsView;
    }

    /**
     * Loading shows at once. A server reply goes to handleMsgData with isFromLocal false, so the
     * filtered result is also saved to the database. A failure only offers a reload and leaves
     * stored messages alone.
     */
    public void getNewsList() {
        iNewsView.getLoadingView().showLoading();

        MessageController.getInstance().getTWMessageFromService(iNewsView.getNewsContext(), new MessageControllerListener<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> messageModels) {
                handleMsgData(messageModels, false);
            }

            @Override
            public void onFail(String msg) {
                iNewsView.getLoadingView().showReload(R.string.slidebar_getdata_fail_reload);
            }
        });
    }

    /**
     * Reads stored messages off the main thread and passes them to handleMsgData with isFromLocal
     * true, so a local load is shown but never written back.
     */
    public void getData() {
        AsyncTask<Void, Void, List<MessageEntity>> task = new AsyncTask<Void, Void, List<MessageEntity>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                iNewsView.getLoadingView().showLoading();
            }

            @Override
            protected List<MessageEntity> doInBackground(Void... params) {
                singleMList = DBController.getInstance(iNewsView.getNewsContext()).getMessageList(AppConfig.getInstance().getGameId());
                return singleMList;
            }

            @Override
            protected void onPostExecute(List<MessageEntity> result) {
                super.onPostExecute(result);
                handleMsgData(result, true);
            }
        };

        task.execute();
    }

    /**
     * groupPosition must be a valid index into both globleMsgList and msgRows, and the view's tag
     * must be a MessageAdapter.ViewHodler.
     */
    public void readNews(View view, int groupPosition) {
        final MessageEntity m = globleMsgList.get(groupPosition);
        final MessageAdapter.ViewHodler viewHodler = (MessageAdapter.ViewHodler) view.getTag();

        // A mark_read of "0" means unread, and only then is the server asked to mark it read.
        // Local state changes only in the success callback, so a failed request leaves the message
        // unread and its icon unchanged.
        if (m.getMark_read().equalsIgnoreCase("0")) { //没读过,标记读过
            mModel.markTWMsgRead(iNewsView.getNewsContext(), m.getMsg_id(), m.getPosition_id(), new MessageModelListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Once the server accepts, the entity, its adapter row, the database record
                    // and the row icon are all set to read, and red point listeners are told 0.
                    m.setMark_read("1");
                    msgRows.get(groupPosition).setMarkRead("1");
                    iNewsView.getDb().setMessageIsRead(globleMsgList.get(groupPosition).getMsg_id(), AppConfig.getInstance().getGameId(), m.getPosition_id());
                    viewHodler.msgIcon.setImageResource(R.drawable.sliderbar_read);
                    SlidebarRedPointController.getInstance().noticeAllListener(0);
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }

        //跳转到新闻内容
        Bundle args = new Bundle();
        // The detail fragment opens right away without waiting for the mark-read reply, and gets
        // the title and content as arguments.
        args.putString("messageTitle", m.getTitle());
        args.putString("messageContent", m.getContent());

        SlidebarMessageDetailFragment messageDetailFragment = new SlidebarMessageDetailFragment();
        messageDetailFragment.setArguments(args);
        // The view's context must be a FragmentActivity; the detail replaces whatever
        // R.id.pps_fragment_bady holds.
        FragmentManager fm = ((FragmentActivity) iNewsView.getNewsContext()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.pps_fragment_bady, messageDetailFragment);
        ft.commit();
    }

    /**
     * A null result shows a reload prompt and an empty list shows the no-data text; both clear
     * stored messages. Otherwise only messages with position id "12" are kept, e.g. ids "12", "3",
     * "12" leave two rows, and keeping none is handled like an empty list.
     */
    private void handleMsgData(final List<MessageEntity> result, final boolean isFromLocal) {
        try {
            if (result == null) {
                iNewsView.getLoadingView().showReload(R.string.slidebar_getdata_fail_reload);
                //没有任何新闻，红点光
                clearMsgAndUpdateRedPoint();
            } else if (result.size() == 0) {
                iNewsView.getLoadingView().showNoData(R.string.mimelin_null_str);
                clearMsgAndUpdateRedPoint();
            } else {
                // Cleared first so entries from an earlier load never mix with this result.
                globleMsgList.clear();
                if (result.size() > 0) {
                    for (MessageEntity m : result) {
                        if (m.getPosition_id().equalsIgnoreCase("12")) {
                            globleMsgList.add(m);
                        }
                    }
                }

                if (globleMsgList != null && globleMsgList.size() > 0) {
                    iNewsView.getLoadingView().showContent();
                    msgRows = Message2.fromEntities(globleMsgList);
                    messageAdapter = new MessageAdapter(iNewsView.getNewsContext(), msgRows);
                    iNewsView.getListView().setAdapter(messageAdapter);
                } else {
                    iNewsView.getLoadingView().showNoData("");
                    clearMsgAndUpdateRedPoint();
                }

                // Only after a server load with at least one kept message are stored "12" messages
                // cleared and the new list inserted, in that order, so the database holds just the
                // latest set.
                iNewsView.getNewsContext().runOnUiThread(new Runnable() {
                    public void run() { //冲数据库删除上次请求的数据
                        if (!isFromLocal && globleMsgList != null && globleMsgList.size() > 0) {
                            clearMsgAndUpdateRedPoint();
                            DBController.getInstance(iNewsView.getNewsContext()).insertMessageList(globleMsgList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while handling the result falls back to the reload prompt and clears
            // stored messages, the same as a null result.
            iNewsView.getLoadingView().showReload(R.string.slidebar_getdata_fail_reload);
            clearMsgAndUpdateRedPoint();
            e.printStackTrace();
        }
    }


    /**
     * Deletes stored messages for the current game id with position id "12" and tells red point
     * listeners 0.
     */
    public void clearMsgAndUpdateRedPoint() {
        DBController.getInstance(iNewsView.getNewsContext()).clearMsg(AppConfig.getInstance().getGameId(), "12");
        SlidebarRedPointController.getInstance().noticeAllListener(0);
    }
}
