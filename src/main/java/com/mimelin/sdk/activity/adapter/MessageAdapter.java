/*
 * Binds a list of Message2 entries to rows showing title, content, the first ten characters of the
 * publish time, and a read or unread icon. getItem always returns null and getItemId always 0, so
 * callers must index the list themselves.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.entity.Message2;
import com.mimelin.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	List<Message2> allList = new ArrayList<Message2>();
	Context context;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<Message2> allList) {
		this.context = context;
		this.allList = allList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return allList == null ? 0 :  allList.size();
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
		ViewHodler hodler = null;
		try {
			// The message is fetched before inflation, so an exception here returns a null view
			// for a fresh row.
			Message2 message = allList.get(position);
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = inflater.inflate(R.layout.message_item, null);
				hodler.msgIcon = (ImageView) convertView.findViewById(R.id.message_icon);
				hodler.msgTitle = (TextView) convertView.findViewById(R.id.message_title);
				hodler.msgContent = (TextView) convertView.findViewById(R.id.message_content);
				hodler.msgTime = (TextView) convertView.findViewById(R.id.message_time);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			hodler.msgTitle.setText(message.getTitle());
			hodler.msgContent.setText(message.getContent());
			// Keeps the first ten characters, e.g. a 19-character time shows its first 10; a
			// shorter string throws and is caught below.
			hodler.msgTime.setText(message.getPublishTime().substring(0,10));
			// Mark "0" shows the unread icon; any other value shows the read icon.
			if(message.getMarkRead().equalsIgnoreCase("0")){
				hodler.msgIcon.setImageResource(R.drawable.sliderbar_no_read);
			}
			else{
				hodler.msgIcon.setImageResource(R.drawable.sliderbar_read);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHodler {
		private TextView msgTitle;
		private TextView msgContent;
		private TextView msgTime;
		public ImageView msgIcon;
	}
}
