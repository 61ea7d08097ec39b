/*
 * Parses the menu reply into MenuItem objects. fromJson reads the data array into a new list and
 * swaps it in only after every entry has parsed, so a parse failure leaves the old items in place.
 */
package com.mimelin.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Side bar menu as cached from the api_sidebar/menu2 reply: {"data":[{"name","type","url"},...]}.
 */
public class MenuConfig {

	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();

	public MenuConfig fromJson(String json) throws JSONException {
		// getJSONArray and getJSONObject throw JSONException for malformed json, a missing data
		// array or an entry that is not an object; fromJson lets the exception propagate.
		JSONArray data = new JSONObject(json).getJSONArray("data");
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.getJSONObject(i);
			MenuItem item = new MenuItem();
			// optString gives an empty string for a missing key, so name, type and url are never
			// null after parsing.
			item.setTitle(obj.optString("name"));
			item.setContent(obj.optString("type"));
			item.url = obj.optString("url");
			list.add(item);
		}
		// Assigning the new list only at the end keeps items unchanged if parsing throws partway
		// through.
		items = list;
		return this;
	}

	public ArrayList<MenuItem> getMenuItems() {
		return items;
	}

	public void setItems(ArrayList<MenuItem> items) {
		this.items = items;
	}

	/**
	 * Inner, non-static class, so each item holds a reference to its MenuConfig and can only be
	 * created through an instance; setTitle stores the name and setContent stores the type.
	 */
	public class MenuItem {
		private String name;
		private String type;
		private String url;

		public String getName() {
			return name;
		}

		public void setTitle(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setContent(String type) {
			this.type = type;
		}

		public String getUrl() {
			return url;
		}
	}
}
