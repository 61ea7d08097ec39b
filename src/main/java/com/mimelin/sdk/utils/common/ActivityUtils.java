/*
 * Tests whether the activity's window has the fullscreen flag set among its layout flags.
 */
package com.mimelin.sdk.utils.common;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityUtils {

	public static boolean isFullscreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
	}
}
