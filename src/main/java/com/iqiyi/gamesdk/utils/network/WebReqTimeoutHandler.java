/*
 * Runs a single 15-second timer on the main looper. start arms or restarts it, stop disarms it,
 * and the listener is read only when the timer fires.
 */
package com.iqiyi.gamesdk.utils.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Tells the listener when a web page has not finished loading in time; stop() cancels.
 */
public class WebReqTimeoutHandler {

	public interface Listener {
		void onTimeout();
	}

	private static final long TIMEOUT_MS = 15 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Listener listener;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onTimeout();
			}
		}
	};

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void start() {
		// Removing the pending timeout first means a second start restarts the 15 s window instead
		// of adding a second timeout.
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, TIMEOUT_MS);
	}

	public void stop() {
		handler.removeCallbacks(timeout);
	}
}
