/*
 * Binds a list of MessageEntity items to message rows that show a title, content, a ten-character
 * date and a read or unread icon. The list is held by reference, so changes to it appear after
 * notifyDataSetChanged. getItem and getItemId return null and 0 rather than data.
 */
package com.branefen.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.entity.MessageEntity;
import com.mimelin.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	Context context;
	/**
	 * The constructor replaces this empty list with its argument, which may be null; getCount then
	 * reports 0.
	 */
	List<MessageEntity> allList = new ArrayList<MessageEntity>();
	private LayoutInflater inflater;

	public MessageAdapter(Context ctx, List<MessageEntity> list) {
		context = ctx;
		allList = list;
		 inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return allList == null ? 0 : allList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			MessageEntity mEntity = allList.get(position);
			ViewHodler viewHodler = null;
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = inflater.inflate(R.layout.message_item, null);
				viewHodler.msgIcon = (ImageView) convertView .findViewById(R.id.message_icon);
				viewHodler.msgTitle = (TextView) convertView.findViewById(R.id.message_title);
				viewHodler.msgContent = (TextView) convertView.findViewById(R.id.message_content);
				viewHodler.msgTime = (TextView) convertView.findViewById(R.id.message_time);
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHodler) convertView.getTag();
			}
			viewHodler.msgTitle.setText(mEntity.getTitle());
			viewHodler.msgContent.setText(mEntity.getContent());
			// Keeps the first ten characters of the publish time; a shorter or null value throws,
			// and the catch below prints it, with title and content already set.
			viewHodler.msgTime.setText(mEntity.getPublish_time().substring(0, 10));
			// Only "0", in any case, shows the unread icon; every other value shows the read icon.
			if(mEntity.getMark_read().equalsIgnoreCase("0")){
				viewHodler.msgIcon.setImageResource(R.drawable.sliderbar_no_read);
			}else{
				viewHodler.msgIcon.setImageResource(R.drawable.sliderbar_read);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHodler {
		public ImageView msgIcon;
		private TextView msgTitle;
		private TextView msgContent;
		private TextView msgTime;
	}
}
