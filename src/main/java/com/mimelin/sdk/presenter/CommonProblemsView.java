/*
 * Gives a presenter the loading tip, the list view, the per-row state maps and the host activity
 * of a problems list screen.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.ListView;

import com.mimelin.sdk.activity.widget.LoadingView;

import java.util.List;
import java.util.Map;

public interface CommonProblemsView {
	LoadingView getTips();

	ListView getLv();

	List<Map<String, String>> getListItemState();

	Activity getCommonProblemsContext();
}
