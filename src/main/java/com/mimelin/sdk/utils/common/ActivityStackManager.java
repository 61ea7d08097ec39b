/*
 * A lazily created singleton that only pushes, peeks and clears. No entry is ever removed on its
 * own, so getTopActivity returns the newest activity pushed, or null when the stack is empty.
 */
package com.mimelin.sdk.utils.common;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the SDK's open activities, newest on top.
 */
public class ActivityStackManager {

	private static ActivityStackManager instance;
	private final Stack<Activity> activities = new Stack<Activity>();

	public static ActivityStackManager getInstance() {
		if (instance == null)
			instance = new ActivityStackManager();
		return instance;
	}

	public Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.peek();
	}

	public void clear() {
		activities.clear();
	}

	public void addActivity(Activity activity) {
		activities.push(activity);
	}
}
