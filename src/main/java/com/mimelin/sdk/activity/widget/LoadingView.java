/*
 * A compound layout that inflates three panels (loading, reload and no-data) and shows one of them
 * at a time. showContent hides the whole view instead. Tapping the reload panel calls the
 * registered LoadingPagerListener, if there is one. The String setters ignore null or empty text
 * and keep what was shown before. The int overloads always set the resource.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class LoadingView extends LinearLayout {

	private LinearLayout loading;
	private RelativeLayout reload;
	private RelativeLayout no_data;
	
	private TextView reload_text;
	private TextView nodata_text;

	private TextView loading_text;

	public TextView getReload_text() {
		return reload_text;
	}

	public TextView getNodata_text() {
		return nodata_text;
	}

	public TextView getLoading_text() {
		return loading_text;
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflating with this as the root attaches the panels directly under this LinearLayout.
		View view = View.inflate(getContext(), R.layout.pps_loading_view, this);

		loading = (LinearLayout) view.findViewById(R.id.loading);
		reload = (RelativeLayout) view.findViewById(R.id.reload);
		no_data = (RelativeLayout) view.findViewById(R.id.no_data);
		
		reload_text = (TextView) view.findViewById(R.id.reload_text);
		nodata_text = (TextView) view.findViewById(R.id.nodata_text);

		loading_text = (TextView) view.findViewById(R.id.loading_text);
		
		// The listener field is read at click time, so it can be registered any time after
		// construction. When it is null, a tap does nothing.
		findViewById(R.id.reload).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mLoadingPagerListener != null) {
					mLoadingPagerListener.reload();
				}
			}
		});
	}
	
	/**
	 * Each show method sets all three panels explicitly, so calling them in any order leaves
	 * exactly one panel visible.
	 */
	public void showLoading() {
		setVisibility(VISIBLE);
		loading.setVisibility(VISIBLE);
		reload.setVisibility(GONE);
		no_data.setVisibility(GONE);
	}
	
	/**
	 * no_data is hidden here, so going from showNoData to showReload shows only the reload
	 * panel.
	 */
	public void showReload(String text) {
		setVisibility(VISIBLE);
		loading.setVisibility(GONE);
		no_data.setVisibility(GONE);
		reload.setVisibility(VISIBLE);
		if (!TextUtils.isEmpty(text)) {
			reload_text.setText(text);
		}
	}

	/**
	 * Unlike the String overload, this always overwrites the reload text.
	 */
	public void showReload(int resid) {
		setVisibility(VISIBLE);
		loading.setVisibility(GONE);
		no_data.setVisibility(GONE);
		reload.setVisibility(VISIBLE);
		reload_text.setText(resid);
	}
	
	public void showNoData(String tips) {
		setVisibility(VISIBLE);
		loading.setVisibility(GONE);
		reload.setVisibility(GONE);
		no_data.setVisibility(VISIBLE);
		if (!TextUtils.isEmpty(tips)) {
			nodata_text.setText(tips);
		}

	}
	
	public void showNoData(int resid) {
		setVisibility(VISIBLE);
		loading.setVisibility(GONE);
		reload.setVisibility(GONE);
		no_data.setVisibility(VISIBLE);
		nodata_text.setText(resid);
	}

	/**
	 * Empty or null text is ignored, so the previous or layout-default loading text stays.
	 */
	public void setLoadingText(String text) {
		if (!TextUtils.isEmpty(text)) {
			loading_text.setText(text);
		}
	}
	
	/**
	 * Only the outer view is hidden. The next show call makes it visible again and resets the
	 * panels.
	 */
	public void showContent() {
		setVisibility(GONE);
	}
	
	/**
	 * 重新加载接口
	 */
	public interface LoadingPagerListener {
		public void reload();
	}

	public void setLoadingPagerListener(LoadingPagerListener mLoadingPagerListener) {
		this.mLoadingPagerListener = mLoadingPagerListener;
	}
	
	LoadingPagerListener mLoadingPagerListener;
	
}
