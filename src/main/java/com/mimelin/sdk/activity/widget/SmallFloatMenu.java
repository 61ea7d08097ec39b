/*
 * Puts a draggable 48dp floating button, a PopupWindow wrapping an ImageButton, over the current
 * activity and snaps it to the left or right edge after each drag. getInstance keeps one instance
 * per activity, while the popup, button, position and flags are static and outlive it.
 * showpopwindow builds the popup on first use and re-shows it later, and hidePopWindow tears it
 * down. A tap opens the nine-grid fragment, and a drop on the BottomFloatButton target hides the
 * button until a new instance is built. Idle time and red-point callbacks change the icon through
 * hideHandler and updateMenuIcon.
 */
package com.mimelin.sdk.activity.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.iqiyi.gamesdk.log.LogStub;
import com.iqiyi.gamesdk.utils.file.ApkImageManager;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.activity.fragment.NineGridFragment;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.mimelin.sdk.polling.PollingHandler;
import com.mimelin.sdk.utils.common.ActivityUtils;
import com.mimelin.sdk.utils.common.SliderBarPrefs;

public class SmallFloatMenu implements SlidebarRedPointController.RedPointListener {

	String TAG = SmallFloatMenu.class.getSimpleName();

	/**
	 * Replaced by getInstance each time the current activity changes.
	 */
	static SmallFloatMenu mSmallFloatMenu;
	/**
	 * Static, so a later instance finds the previous popup and button, which its constructor
	 * dismisses and clears.
	 */
	static PopupWindow remindwindow;
	static ImageButton floatmenu;
	/**
	 * Last raw touch point. xInScreen decides the snapping side in isLeft, and both values are
	 * loaded from prefs in the constructor.
	 */
	private static float xInScreen;
	private static float yInScreen;
	/**
	 * Finger offset inside the button, subtracted from raw coordinates so the button does not jump
	 * under the finger while dragging.
	 */
	private float xInView;
	private float yInView;
	/**
	 * Top edge of the popup, used by showpopwindow and updateLocation and clamped to
	 * yMoveMix..yMoveMax when applied.
	 */
	private float yLocation;
	/**
	 * Raw ACTION_DOWN point; the distance from it separates a tap from a drag.
	 */
	private float xDownInScreen;
	private float yDownInScreen;
	static Dialog dlg;
	/**
	 * displayHeight holds half the screen height (set in createPopu), while displayWight is the
	 * full width, refreshed by isLeft.
	 */
	float displayWight;
	float displayHeight;
	/**
	 * Cache for getStatusBarHeight; 0 means it has not been looked up yet.
	 */
	int statusBarHeight = 0;
	static Activity context;
	public static final int hideRabbitTime = 3000;// 3秒自動隱藏悬浮按鈕
	/**
	 * Set when the hide timer fires and cleared on touch down; updateMenuIcon then picks the edge
	 * icon instead of the normal one.
	 */
	private static boolean isFloatMenuHide = false;
	public boolean isTouching = false;
	/**
	 * Set once the button is dropped on the close target; showpopwindow and onListener then do
	 * nothing until a constructor resets it.
	 */
	static boolean isNoShow = false;
	/**
	 * Keys are prefixed with the user id, so each user keeps a separate saved position; they are
	 * built once, from the id at class load.
	 */
	static String x_key = AppConfig.getInstance().getUserId() + "smallFloatLocation_x";
	static String y_key = AppConfig.getInstance().getUserId() + "smallFloatLocation_y";
	static SliderBarPrefs prefUtil;
	/**
	 * Close target shown while dragging; its x_1..x_2 and y_1..y_2 bounds form the drop zone.
	 */
	static BottomFloatButton mBottomFloatButton;

	/**
	 * Vertical drag limits: 0 and the screen height minus the button height.
	 */
	private float yMoveMix;
	private float yMoveMax;
	/**
	 * Receives the what=1 message posted by hidefloatMenu. If no finger is down, it marks the
	 * button hidden, dismisses dlg and the close target, and swaps in the edge icon for the
	 * current side.
	 */
	Handler hideHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isTouching) {
				try {
					isFloatMenuHide = true;
					if (dlg != null && dlg.isShowing() && !context.isFinishing()) {
						try {
							dlg.dismiss();
						} catch (Exception e) {
							LogStub.logMessage(TAG, "hidefloatMenu=" + e.getMessage());
						}
					}
					if (floatmenu != null && isLeft() && !context.isFinishing()) {
						floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_hide.png"));
					}
					if (floatmenu != null && !isLeft() && !context.isFinishing()) {
						floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_hide_1.png"));
					}
					mBottomFloatButton.dissmis();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	};

	@SuppressLint("NewApi")
	public SmallFloatMenu(Activity mContext) {

		mBottomFloatButton = new BottomFloatButton(mContext);

		// Both statics still refer to the previous activity here, because getInstance sets context
		// only after this constructor returns, so the old popup is dismissed and createPopu will
		// build a new one.
		if (floatmenu != null && context != null) {
			try {
				remindwindow.dismiss();
				floatmenu = null;
				remindwindow = null;
			} catch (Exception e) {
			}
		}

		isNoShow = false;
		// Only on devices below API 14 whose activity is not fullscreen, the polling handler gets
		// message 0 after hideRabbitTime.
		if (!ActivityUtils.isFullscreen(mContext) && Build.VERSION.SDK_INT < 14) {
			PollingHandler.getInstance(mContext).sendEmptyMessageDelayed(0, hideRabbitTime);
		}

		prefUtil = new SliderBarPrefs(mContext);

		// Defaults are passed as one-element arrays: x 0 (left edge), y 100.
		xInScreen = prefUtil.getInt(x_key, new int[] { 0 });
		yInScreen = prefUtil.getInt(y_key, new int[] { 100 });

	}

	/**
	 * The argument is not used; AppContext.currentActivity decides. For example, calls from A, A,
	 * B build an instance, reuse it, then build another whose constructor dismisses A's popup.
	 */
	@SuppressLint("NewApi")
	public static SmallFloatMenu getInstance(Activity mContext) {
		if (context != AppContext.currentActivity) {
			mSmallFloatMenu = new SmallFloatMenu(AppContext.currentActivity);
		}
		context = AppContext.currentActivity;
		return mSmallFloatMenu;
	}

	/**
	 * Registers for red-point updates, then waits 100 ms on the calling thread's looper. If the
	 * popup or the button is not visible, it adds the close target, creates or re-shows the popup
	 * at its edge and yLocation, and restarts the hide timer.
	 */
	@SuppressLint("NewApi")
	public void showpopwindow() {

		SlidebarRedPointController.getInstance().addListener(this);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (isNoShow) {
					return;
				}
				if ((remindwindow == null || remindwindow.isShowing() == false) || (floatmenu == null || floatmenu.isShown() == false)) {
					if (mBottomFloatButton != null) {
						if (!context.isFinishing()) {
							mBottomFloatButton.addToWindow();
						} else {
							LogStub.logValue("SmallFloatMenu", "context.isFinishing = " + context.isFinishing());
						}

					}
					if (floatmenu == null) {
						if (!context.isFinishing()) {
							createPopu();
						}
					} else {
						try {
							if (!context.isFinishing()) {
								remindwindow.showAtLocation(context.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, getSmallFloatMenuX(), (int) yLocation);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					hidefloatMenu();
				}
			}
		}, 100);

	}

	/**
	 * Unregisters the singleton and dismisses the popup, close target and dialog, each in its own
	 * try so one failure does not skip the rest. The popup and button references are kept, so
	 * showpopwindow can re-show them.
	 */
	public static void hidePopWindow() {

		SlidebarRedPointController.getInstance().removeListener(mSmallFloatMenu);

		try {
			if (remindwindow != null && remindwindow.isShowing()) {
				remindwindow.dismiss();
			}
		} catch (Exception e) {
		}

		try {
			if (mBottomFloatButton != null) {
				mBottomFloatButton.removeFromWindow();
			}
		} catch (Exception e) {
		}

		try {
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns at once if a popup exists. Example: a 1920 px tall screen at density 3 gives
	 * displayHeight 960 and a 144 px button, so it starts at y 888 with yMoveMax 1776.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void createPopu() {
		if (remindwindow != null) {
			return;
		}
		try {

			WindowManager Manage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			displayHeight = Manage.getDefaultDisplay().getHeight() / 2.0f;
			displayWight = Manage.getDefaultDisplay().getWidth();
			floatmenu = new ImageButton(context);
			floatmenu.setScaleType(ImageView.ScaleType.FIT_XY);
			floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon.png"));
			if (Build.VERSION.SDK_INT >= 16) {
				floatmenu.setBackground(null);
			} else {
				floatmenu.setBackgroundDrawable(null);
			}
			floatmenu.setPadding(0, 0, 0, 0);
			remindwindow = new PopupWindow(floatmenu, dip2px(context, 48f), dip2px(context, 48f));
			remindwindow.setAnimationStyle(android.R.anim.slide_in_left);// 打开、关闭窗口时的动画
			remindwindow.setTouchable(true); // 设置窗口可触摸
			remindwindow.setFocusable(false);// 设置窗口不可聚焦

			remindwindow.update();
			remindwindow.showAtLocation(context.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, getSmallFloatMenuX(), (int) displayHeight - dip2px(context, 48f) / 2);

			// The start is vertically centred; yInScreen and yLocation both take this value.
			yInScreen = displayHeight - dip2px(context, 48f) / 2;
			yMoveMax = displayHeight * 2 - dip2px(context, 48f);
			yMoveMix = 0;
			yLocation = yInScreen;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			floatmenu.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					// Set on every event and cleared only on ACTION_UP, so the hide timer cannot
					// hide the button mid-gesture.
					isTouching = true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						// Cancels any pending hide and restores the normal icon before recording
						// the finger offset and down point.
						hideHandler.removeMessages(1);

						isFloatMenuHide = false;
						floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon.png"));
						xInView = event.getX();
						yInView = event.getY();
						xDownInScreen = event.getRawX();
						yDownInScreen = event.getRawY();
						xInScreen = event.getRawX();
						yInScreen = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						if (true) {
							float x = event.getRawX();
							float y = event.getRawY();
							float xDistence = Math.abs(xDownInScreen - x);
							float yDistence = Math.abs(yDownInScreen - y);
							double distence = Math.sqrt((xDistence * xDistence) + (yDistence * yDistence));
							// Movement starts only beyond 20 px from the down point. The button
							// follows the finger horizontally while y is clamped; for example,
							// yInView 30 and raw y 10 give yLocation -20, so the button is placed
							// at 0.
							if (distence > 20) {
								xInScreen = event.getRawX();
								yInScreen = event.getRawY();
								yLocation = yInScreen - yInView;
								if (yLocation > yMoveMix && yLocation < yMoveMax) {
									remindwindow.update((int) (xInScreen - xInView), (int) yLocation, -1, -1);
								} else if (yLocation <= yMoveMix) {
									remindwindow.update((int) (xInScreen - xInView), (int) yMoveMix, -1, -1);
								} else {
									remindwindow.update((int) (xInScreen - xInView), (int) yMoveMax, -1, -1);
								}
								mBottomFloatButton.show();
							}

							// Raw y is shifted up by the status bar height before being tested
							// against the close target's bounds; inside them the target plays its
							// animation.
							if ((x > mBottomFloatButton.x_1 && x < mBottomFloatButton.x_2) && (y - getStatusBarHeight() > mBottomFloatButton.y_1 && y - getStatusBarHeight() < mBottomFloatButton.y_2)) {
								mBottomFloatButton.setAnimation();
							} else {
								mBottomFloatButton.closeAnimation();
							}
						}
						break;
					// Saves the position, then treats a release under 30 px from the down point as
					// a tap. A 25 px drag therefore moves the button and still opens the menu
					// without snapping. Otherwise it removes the button if dropped on the target,
					// or else snaps it to an edge.
					case MotionEvent.ACTION_UP:
						isTouching = false;
						prefUtil.putInt(x_key, (int) xInScreen);
						prefUtil.putInt(y_key, (int) yInScreen);
						float x1 = event.getRawX();
						float y1 = event.getRawY();
						float xDistence1 = Math.abs(xDownInScreen - x1);
						float yDistence1 = Math.abs(yDownInScreen - y1);
						double distence = Math.sqrt((xDistence1 * xDistence1) + (yDistence1 * yDistence1));
						if (distence < 30) {
							showOrHideBigMenu();
						} else {

							if ((x1 > mBottomFloatButton.x_1 && x1 < mBottomFloatButton.x_2) && (y1 - getStatusBarHeight() > mBottomFloatButton.y_1 && y1 - getStatusBarHeight() < mBottomFloatButton.y_2)) {
								removeSmallFloatMenu(floatmenu);
							} else {
								updateLocation();
							}
						}
						updateMenuIcon();
						mBottomFloatButton.dissmis();
						break;
					default:
						break;
					}
					return true;
				}
			});
		} catch (Exception e) {
			LogStub.logMessage(TAG, e.getMessage());
		}
	}

	/**
	 * Puts the popup at x 0 or at the display width, depending on the side, with y clamped like a
	 * drag.
	 */
	public void updateLocation() {
		if (remindwindow == null) {
			return;
		}
		if (context.isFinishing()) {
			return;
		}
		if (yLocation > yMoveMix && yLocation < yMoveMax) {
			remindwindow.update(getSmallFloatMenuX(), (int) yLocation, -1, -1);
		} else if (yLocation <= yMoveMix) {
			remindwindow.update(getSmallFloatMenuX(), (int) yMoveMix, -1, -1);
		} else {
			remindwindow.update(getSmallFloatMenuX(), (int) yMoveMax, -1, -1);
		}
	}

	/**
	 * With width 1080, xInScreen 500 gives 1000 < 1080 (left), while 600 gives right.
	 */
	private boolean isLeft() {
		if (!context.isFinishing()) {
			WindowManager Manage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			displayWight = Manage.getDefaultDisplay().getWidth();
		}
		return xInScreen * 2 < displayWight;
	}

	private int getSmallFloatMenuX() {
		return isLeft() ? 0 : (int) displayWight;
	}

	/**
	 * Opens NineGridFragment over the current activity, with the tile turned off.
	 */
	public void showOrHideBigMenu() {

		Bundle mBundle = new Bundle();
		mBundle.putBoolean("isShowTile", false);
		MimeLinPagerSkipController.startSubFragment(context, new NineGridFragment(), mBundle);

	}

	/**
	 * @category 修改小悬浮按鈕图标：有礼包、消息或活动时显示提示图标，否则显示普通或隐藏状态的图标
	 */
	public void updateMenuIcon() {

		try {
			if (floatmenu != null && context != null) {
				if (!context.isFinishing()) {
					// Restarts the hide timer, refreshes the grid and recomputes isHasNewMsg from
					// this game's unread count. The icon then follows a priority order: while dlg
					// shows, the normal icon; any red-point flag, the news icon; otherwise normal,
					// or the edge icon once hidden.
					hidefloatMenu();
					NineGridFragment.getInstance().updateAdapter();
					if (MessageGiftStore.getInstance(context).getUnreadCount(AppConfig.getInstance().getGameId()) > 0) {
						SlidebarRedPointController.isHasNewMsg = true;
					} else {
						SlidebarRedPointController.isHasNewMsg = false;
					}
					if (dlg != null && dlg.isShowing()) {
						floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon.png"));
					} else if (SlidebarRedPointController.isHasNewGift || SlidebarRedPointController.isHasNewMsg || SlidebarRedPointController.isHasActivity) {
						if (floatmenu != null) {
							floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon_news.png"));
						}
					} else {
						if ((floatmenu != null && isFloatMenuHide == false)) {
							floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon.png"));
						} else {
							if (floatmenu != null && isLeft() && !context.isFinishing()) {
								floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_hide.png"));
							}
							if (floatmenu != null && !isLeft() && !context.isFinishing()) {
								floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_hide_1.png"));
							}
						}
					}
				}
			}
			hidefloatMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing before sending leaves at most one pending hide, so each call restarts the 3 s
	 * countdown.
	 */
	public void hidefloatMenu() {
		hideHandler.removeMessages(1);
		hideHandler.sendEmptyMessageDelayed(1, hideRabbitTime);

	}

	/**
	 * @category 获取状态栏高度
	 */
	private int getStatusBarHeight() {
		// Reads the internal status_bar_height dimen by reflection. A failure leaves 0, so the
		// next call tries again.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 根據手机的分辨率从 dip 的單位 轉成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void removeSmallFloatMenu(final View view) {
		// 拖到关闭按钮后，本次游戏中将不再显示悬浮窗口
		Toast.makeText(context, "亲~我将在下次游戏时回归", Toast.LENGTH_LONG).show();

		// On API 11+, the update listener applies the animated value as scale, shrinking the view
		// to nothing over 500 ms. On end or cancel it clears the saved position, sets isNoShow and
		// tears everything down; older devices do this at once.
		if (Build.VERSION.SDK_INT >= 11) {

			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "zhy", 1.0f, 0.0f).setDuration(500);
			animator.start();
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float cVal = (Float) animation.getAnimatedValue();
					view.setScaleX(cVal);
					view.setScaleY(cVal);
				}
			});

			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					prefUtil.remove(x_key);
					prefUtil.remove(y_key);
					isNoShow = true;
					hidePopWindow();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					prefUtil.remove(x_key);
					prefUtil.remove(y_key);
					isNoShow = true;
					hidePopWindow();
				}

			});

		} else {
			prefUtil.remove(x_key);
			prefUtil.remove(y_key);
			isNoShow = true;
			hidePopWindow();
		}

	}

	/**
	 * Callbacks may arrive off the UI thread, so the work is posted to it. Any red-point flag
	 * re-shows the button, and the icon is refreshed in every case.
	 */
	@Override
	public void onListener(int newmsg) {
		if (context != null && !context.isFinishing() && !isNoShow) {
			try {
				context.runOnUiThread(new Runnable() {
					public void run() {
						if (SlidebarRedPointController.isHasNewGift || SlidebarRedPointController.isHasNewMsg || SlidebarRedPointController.isHasActivity) {
							isNoShow = false;
							showpopwindow();
						}
						updateMenuIcon();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
