/*
 * An expandable list of messages, where each message is a group with a title header and exactly
 * one child panel. All data comes from the static MessagePresenter.messageList, so counts and rows
 * follow whatever that list holds at draw time. Group header views are cached in a map keyed by
 * position and reused for that position. Child views use the usual convertView and holder pattern.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.entity.Message2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.presenter.MessagePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SliderbarNewsAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Caches one header view per group position, keyed by the position as a string; entries are
	 * never removed, so the map grows with the number of groups shown.
	 */
	Map<String, View> map = new HashMap<String, View>();
	private LayoutInflater inflater;

	public SliderbarNewsAdapter(Context context, List<Message2> gamelist) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// The group count is read from the shared static list on each call.
		return MessagePresenter.messageList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each message has one detail child.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return MessagePresenter.messageList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child is the same message object as its group.
		return MessagePresenter.messageList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Reports stable ids, while the ids are plain positions.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		View v = null;
		GroupHolder holder = null;
		// Ignores convertView and looks up the cached view for this group position, inflating and
		// caching it on first use. A given position therefore always returns the same view.
		if (map.get(groupPosition + "") == null) {
			v = inflater.inflate(R.layout.slidebar_item_news_header, null);
			holder = new GroupHolder();
			holder.txt = (TextView) v.findViewById(R.id.news_item_title);
			holder.img = (ImageView) v.findViewById(R.id.news_item_image);
			holder.readIcon = (ImageView) v.findViewById(R.id.slidebar_item_news_read_icon);
			map.put(groupPosition + "", v);
			v.setTag(holder);
		} else {
			v = map.get(groupPosition + "");
			holder = (GroupHolder) v.getTag();
		}
		Message2 message = MessagePresenter.messageList.get(groupPosition);
		// Only the title is set; the image and read icon are left as the layout provides them.
		holder.txt.setText(message.getTitle());

		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// Inflates once per recycled view and keeps the three child widgets in an ItemHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.slidebar_item_news_child, null);
			holder = new ItemHolder();
			holder.txt = (TextView) convertView.findViewById(R.id.news_item_data);
			holder.time = (TextView) convertView.findViewById(R.id.news_item_time);
			holder.launchGame = (Button) convertView.findViewById(R.id.news_item_launch_game);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		Message2 message = MessagePresenter.messageList.get(groupPosition);

		return convertView;
	}

	/**
	 * Holds the title, image and read-icon views of one group header.
	 */
	public class GroupHolder {
		public TextView txt;
		public ImageView img;
		public ImageView readIcon;
	}

	/**
	 * Holds the text, time and button views of one child panel.
	 */
	public class ItemHolder {
		public TextView txt;
		public TextView time;
		public Button launchGame;
	}
}
