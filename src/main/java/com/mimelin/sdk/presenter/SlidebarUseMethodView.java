/*
 * Exposes a web view for usage instructions and its host activity.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.webkit.WebView;

public interface SlidebarUseMethodView {
	WebView getWebView();

	Activity getSlidebarUseMethodContext();
}
