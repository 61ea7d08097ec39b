/*
 * Supplies a presenter with the message store, a loading view, the list to fill and the host
 * activity.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.ListView;

import com.mimelin.sdk.activity.widget.LoadingView;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;

public interface NewsView {
	MessageGiftStore getDb();

	LoadingView getLoadingView();

	ListView getListView();

	Activity getNewsContext();
}
