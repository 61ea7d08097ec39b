/*
 * Loads messages from the server or from the local MessageGiftStore, keeps those whose position id
 * is "2" in the static messageList, and binds them to the list view through a MessageAdapter.
 * loadMessages and loadCachedMessages both end in showMessages. showMessages picks the
 * loading-view state (reload, no data or content) and reports an "arrive" stat for messages not
 * yet stored. Only for server data does it also refresh the store and the red point.
 * onMessageClick indexes into the same static list the adapter was built from, marks unread
 * messages as read, and opens the detail fragment.
 */
package com.mimelin.sdk.presenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.iqiyi.gamesdk.callback.DataCallback;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.stats.StatReporter;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.MessageAdapter;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.controller.GameController;
import com.mimelin.sdk.controller.MessageController;
import com.mimelin.sdk.controller.SlidebarRedPointController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessagePresenter {

    private NewsView view;
    private MessageAdapter adapter;
    /**
     * Assigned by the background database read in loadCachedMessages; showMessages works from its
     * parameter and the static list, not from this field.
     */
    List<Message2> messages = new ArrayList<Message2>();
    private com.mimelin.sdk.data.MessageModel messageReporter = new com.mimelin.sdk.data.MessageModel();
    /**
     * Static, so every presenter instance shares it. It holds the filtered list the adapter
     * displays and that onMessageClick looks items up in.
     */
    public static List<Message2> messageList = new ArrayList<Message2>();

    public MessagePresenter(NewsView view){
        this.view = view;
    }

    /**
     * 加载消息
     */
    public void loadMessages(){
        view.getLoadingView().showLoading();
        // Server results go to showMessages with isCache false, which lets them replace the stored
        // messages; a failure shows the reload state.
        MessageController.getInstance().getMessageFromService(view.getNewsContext(), AccountManager.getInstance().getUserSession().getUid(),AccountManager.getInstance().getUserSession().getAuthCookie(), new DataCallback<List<Message2>>() {
            @Override
            public void onSuccess(List<Message2> retMessageList) {
                showMessages(retMessageList,false);
            }

            @Override
            public void onFailure(String errorMsg) {
                view.getLoadingView().showReload(R.string.slidebar_getdata_fail_reload);
            }
        });
    }

    /**
     * 加载缓存消息
     */
    public void loadCachedMessages(){
        new AsyncTask<Void, List<Message2>, List<Message2>>() {

            @Override
            protected List<Message2> doInBackground(Void... params) {
                // Runs off the UI thread and queries the store by the current app id.
                return loadFromDb(params);
            }

            @Override
            protected void onPostExecute(List<Message2> messages) {
                // Runs on the UI thread and shows the stored list with isCache true, so those
                // messages are not written back to the store.
                handleLoaded(messages);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                view.getLoadingView().showLoading();
            }

            private List<Message2> loadFromDb(Void[] param){
                messages = MessageGiftStore.getInstance(view.getNewsContext()).getMessages(AppConfig.getInstance().getAppId());
                return messages;
            }

            private void handleLoaded(List<Message2> messages) {
                super.onPostExecute(messages);
                showMessages(messages,true);
            }

        }.execute();
    }

    /**
     * 消息点击事件，加载消息详情
     * @param view
     * @param position
     */
    public void onMessageClick(View view, final int position){
        // position indexes the static messageList; the adapter was built from that same list in
        // showMessages.
        final Message2 message = messageList.get(position);
        StatReporter.getInstance(this.view.getNewsContext().getApplicationContext()).reportAdClick(
                "message_queue_stat", message.getMsgId(), "click", message.getPositionId(), message.getSource(), message.getQipuId());
        // The row's holder is kept so its icon can switch to the read image once the server
        // confirms.
        final MessageAdapter.ViewHodler holder = (MessageAdapter.ViewHodler) view.getTag();
        // Only messages whose read flag is "0" are reported. The local flag, the database row, the
        // row icon and the red point change only after the server call succeeds; a failure changes
        // nothing.
        if (message.getMarkRead().equalsIgnoreCase("0")) {
            messageReporter.markRead(this.view.getNewsContext(), message.getMsgId(),  message.getPositionId(), new DataCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    message.setMarkRead("1");
                    MessagePresenter.this.view.getDb().markAsRead(messageList.get(position).getMsgId(), AppConfig.getInstance().getAppId(),message.getPositionId());
                    holder.msgIcon.setImageResource(R.drawable.sliderbar_read);
                    SlidebarRedPointController.getInstance().noticeAllListener(0);
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
        // The detail screen opens at once, without waiting for the mark-read call.
        Bundle bundle = new Bundle();
        bundle.putString("messageTitle", message.getTitle());
        bundle.putString("messageContent", message.getContent());
        SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_MESSAGE_DETAIL, bundle);
    }

    /**
     * 显示消息
     * @param messageList
     * @param isCache
     */
    private void showMessages(final List<Message2> messageList, final boolean isCache){
        try {
            // A null list shows the reload state and an empty list shows the no-data state; both
            // also refresh the red point.
            if (messageList == null) {
                view.getLoadingView().showReload(R.string.slidebar_getdata_fail_reload);
                updateRedPoint();
            } else if (messageList.size() == 0) {
                view.getLoadingView().showNoData(R.string.mimelin_null_str);
                updateRedPoint();
            } else {
                // Here the parameter shadows the static field, so the field is reached as
                // MessagePresenter.this.messageList. It is cleared and refilled with only the
                // messages whose position id is "2".
                MessagePresenter.this.messageList.clear();
                if (messageList.size() > 0) {
                    for (Message2 message : messageList) {
                        if (message.getPositionId().equalsIgnoreCase("2")) {
                            MessagePresenter.this.messageList.add(message);
                            // This store lookup runs before the insert further down, so an
                            // "arrive" stat is sent only for a message not yet saved.
                            if (!MessageGiftStore.getInstance(view.getNewsContext().getApplicationContext()).hasMessage(message.getMsgId(), AppConfig.getInstance().getAppId(),  message.getPositionId())) {
                                StatReporter.getInstance(view.getNewsContext().getApplicationContext()).reportAdClick(
                                        "message_queue_stat", message.getMsgId(), "arrive", message.getPositionId(), message.getSource(), message.getQipuId());
                            }
                        }
                    }
                }
                if (MessagePresenter.this.messageList != null && MessagePresenter.this.messageList.size() > 0) {
                    view.getLoadingView().showContent();
                    adapter = new MessageAdapter(view.getNewsContext(), MessagePresenter.this.messageList);
                    view.getListView().setAdapter(adapter);
                }else {
                    // Messages arrived but none has position id "2", so the no-data state is shown
                    // with empty text.
                    view.getLoadingView().showNoData("");
                    updateRedPoint();
                }
                // For server data only, updateRedPoint first deletes the stored position "2"
                // messages, and then the newly filtered list is inserted in their place.
                view.getNewsContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCache && MessagePresenter.this.messageList != null && MessagePresenter.this.messageList.size() > 0) {
                            updateRedPoint();
                            MessageGiftStore.getInstance(view.getNewsContext()).insertMessages(MessagePresenter.this.messageList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception during filtering or binding falls back to the reload state.
            view.getLoadingView().showReload(R.string.slidebar_getdata_fail_reload);
            updateRedPoint();
            e.printStackTrace();
        }
    }

    /**
     * 更新消息红点提醒
     */
    public void updateRedPoint(){
        // Asks the store to delete messages with position "2" for the current game id, then tells
        // the red-point listeners the count is 0.
        MessageGiftStore.getInstance(view.getNewsContext()).deleteMessages(GameController.getInstance().getGameInfo().getGameId(), "2");
        SlidebarRedPointController.getInstance().noticeAllListener(0);
    }
}
