package com.mimelin.sdk.activity.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one inflated row view and the view type it was built for; subclasses look up their child
 * views from mHolderView right after calling super.
 */
public abstract class BaseRecycleViewHolder {
    protected Context mContext;
    protected View mHolderView;
    private int mViewType;

    /**
     * 新建BaseRecycleViewHolder
     *
     * @param context Context 上下文
     * @param parent ViewGroup 父布局
     * @param layoutResId int 布局文件id
     * @param viewType int 自定义视图类型
     */
    public BaseRecycleViewHolder(Context context, ViewGroup parent, int layoutResId, int viewType) {
        mContext = context;
        // attachToRoot is false so the row is measured against parent's layout params but the list
        // adds it itself; passing true would attach it twice.
        mHolderView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        mViewType = viewType;
    }

    /**
     * 新建BaseRecycleViewHolder
     *
     * @param view View holder视图
     * @param viewType int 自定义视图类型
     */
    public BaseRecycleViewHolder(View view, int viewType) {
        // This path leaves mContext null, so subclasses that read resources need the other
        // constructor.
        mHolderView = view;
        mViewType = viewType;
    }


    /**
     * 获取holderView
     *
     * @return View
     */
    public View getView() {
        return mHolderView;
    }

    /**
     * 获取holderView类型
     *
     * @return int
     */
    public int getViewType() {
        return mViewType;
    }

}
