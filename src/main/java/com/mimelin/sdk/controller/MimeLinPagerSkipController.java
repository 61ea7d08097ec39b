/*
 * Opens a fragment in a separate activity by putting that fragment's class name, and an optional
 * Bundle under "params", into an Intent. Only the class name travels, never the passed instance. A
 * null context or null fragment makes either method return without starting anything.
 */
package com.mimelin.sdk.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mimelin.sdk.activity.MainFragmentActivity;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;

public class MimeLinPagerSkipController {

	/**
	 * @function: 页面跳转到副页
	 * @param: breakFragment
	 *             : 要显示的fragment arg: 传递参数
	 * @return: void
	 */
	public static void startSubFragment(Context context, Fragment breakFragment,
			Bundle arg) {
		if (context == null || breakFragment == null)
			return;
		Intent intent = new Intent(context, MimeLinSlidebarActivity.class);

		// Only the class name is sent, so any fields set on the breakFragment instance do not
		// reach the new screen.
		intent.putExtra("className", breakFragment.getClass().getName());

		// NEW_TASK lets a non-Activity context, such as an application context, start the
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (null != arg) {
			intent.putExtra("params", arg);
		}
		context.startActivity(intent);

	}

	/**
	 * @function: 在主页面中打开指定fragment
	 * @param: breakFragment
	 *             : 要显示的fragment arg: 传递参数
	 * @return: void
	 */
	public static void startMainFragment(Context context, Fragment breakFragment,
			Bundle arg) {
		if (context == null || breakFragment == null)
			return;
		Intent intent = new Intent(context, MainFragmentActivity.class);
		intent.putExtra("className", breakFragment.getClass().getName());
		intent.putExtra("index", 2);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (null != arg) {
			intent.putExtra("params", arg);
		}
		context.startActivity(intent);
	}

}
