/*
 * An abstract list adapter that recycles row views through a tagged BaseRecycleViewHolder. getView
 * reuses convertView only when its tag is such a holder with the same view type, and otherwise
 * asks the subclass to create one. Subclasses supply getCount, onCreateViewHolder and
 * onBindViewHolder, and may override getItemViewType, which BaseAdapter sets to 0.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mimelin.sdk.activity.adapter.viewholder.BaseRecycleViewHolder;

public abstract class BaseRecycleAdapter extends BaseAdapter {

	private Context mContext;

	public BaseRecycleAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public Object getItem(int position) {
		// Defaults that subclasses may override; every item reports null and id 0 unless they do.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		if (convertView == null || !(convertView.getTag() instanceof BaseRecycleViewHolder)
				|| (((BaseRecycleViewHolder) convertView.getTag()).getViewType() != type)) {
			// 不存在可复用的ViewHolder,新建
			BaseRecycleViewHolder holder = createViewHolder(parent, type);
			bindViewHolder(holder, position);
			// The holder is tagged on its own view so the next recycle of this view finds it and
			// compares its view type.
			holder.getView().setTag(holder);
			convertView = holder.getView();
		} else {
			// 已经存在,直接赋值
			bindViewHolder((BaseRecycleViewHolder) convertView.getTag(), position);
		}
		return convertView;
	}

	private BaseRecycleViewHolder createViewHolder(ViewGroup parent, int type) {
		return onCreateViewHolder(mContext, parent, type);
	}

	private void bindViewHolder(BaseRecycleViewHolder holder, int position) {
		onBindViewHolder(holder, position);
	}

	/**
	 * 创建view对象
	 */
	protected abstract BaseRecycleViewHolder onCreateViewHolder(
			Context context, ViewGroup parent, int viewType);

	/**
	 * 赋值对象
	 */
	protected abstract void onBindViewHolder(BaseRecycleViewHolder holder,
			int position);

}
