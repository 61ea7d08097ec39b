/*
 * Stateless static helpers shared across SDK screens. They include builders for AlertDialog and
 * GameDailog prompts, a toast, and a random lowercase-and-digit string. There is also a reflective
 * status-bar height lookup and a forum link that falls back to signed parameters. The rest are
 * signing shortcuts, thin wrappers over CommonUtils2, and length checks for prepaid-card payment
 * channels. The card check reports failures through createMimeLinDialog itself, so callers only
 * act on the boolean result.
 */
package com.mimelin.sdk.activity.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.SlideBarController;
import com.mimelin.sdk.data.MenuConfig;
import com.mimelin.sdk.presenter.SdkRequestParams;
import com.mimelin.sdk.utils.common.CommonUtils2;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

public class GeneraryUsing {

	/**
	 * 创建带确定按钮的AlertDialog
	 * @param context
	 * @param msg
	 * @return
     */
    public static AlertDialog.Builder createAlertDialog(Context context, String msg) {
        // Returns the builder without showing it, so callers can add buttons or views before
        // calling show(). The positive button only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.mimelin_dialog_title_normal));
        builder.setPositiveButton(context.getString(R.string.mimelin_dialog_commit), new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
			}
		});
        builder.setMessage(msg);
        return builder;
    }

	/**
	 * 显示自定义的GameDailog
     * @param context
     * @param msg
     * @param isShowCancelBtn
     * @param listener
     */
    public static void createMimeLinDialog(Context context, String msg , boolean isShowCancelBtn, GameDailog.MimeLinDialogListener listener){
    	GameDailog dialog = new GameDailog(context);
    	dialog.setMessage(msg);
    	dialog.setDialogListener(listener);
    	dialog.setCancelButtonShow(isShowCancelBtn);
    	dialog.show();
    }

	/**
	 * The GameDailog of the payment exit question: listener on confirm, cancelListener on cancel.
	 */
	public static void createPaymentDialog(Context context, String msg, boolean isShowCancelBtn,
			GameDailog.MimeLinDialogListener listener, GameDailog.CancelListener cancelListener){
		GameDailog dialog = new GameDailog(context);
		dialog.setMessage(msg);
		dialog.setDialogListener(listener);
		dialog.setCancelListener(cancelListener);
		dialog.setCancelButtonShow(isShowCancelBtn);
		dialog.show();
	}

	/**
	 * The GameDailog with the button texts left and right; dismissListener runs on every close.
	 */
	public static void createDeleteAddressDialog(Context context, String msg, boolean isShowCancelBtn, String left,
			String right, GameDailog.MimeLinDialogListener listener, DialogInterface.OnDismissListener dismissListener){
		GameDailog dialog = new GameDailog(context);
		dialog.setMessage(msg);
		dialog.setDialogListener(listener);
		dialog.setButtonMsg(left, right);
		dialog.setCancelButtonShow(isShowCancelBtn);
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}

	/**
	 * Same as createDeleteAddressDialog, without a dismiss listener.
	 */
	public static void createPaymentExitDialog(Context context, String msg , boolean isShowCancelBtn,String left,String right, GameDailog.MimeLinDialogListener listener){
		GameDailog dialog = new GameDailog(context);
		dialog.setMessage(msg);
		dialog.setDialogListener(listener);
		dialog.setButtonMsg(left,right);
		dialog.setCancelButtonShow(isShowCancelBtn);
		dialog.show();
	}

    public static void showToast(Context context, String msg){
    	// A null context is skipped silently, and no toast appears.
    	if(context != null){
            Toast toast = Toast.makeText(context, msg,Toast.LENGTH_SHORT);
            toast.show();
    	}
    }
    
    @SuppressLint("InflateParams")
	public static String getRandomString(int length){
		// 36 symbols, each picked uniformly by a new Random on every call. A length of 0 or less
		// returns "".
		String string = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		
		for(int i=0; i<length; i++){
			int number = random.nextInt(string.length());
			sb.append(string.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * 获取手机StatusBar的高度
	 * @param context
	 * @return
     */
	public static int getStatusbarHeight(Context context) {
        int result = 0;
        try {
            // Reads the platform's internal dimen id by reflection. Any failure, such as a missing
            // class or field or denied access, is caught and the method returns 0.
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(obj);
            // Converts the dimension to pixels for the current screen density.
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	/**
	 * The forum link of the side-bar menu the server sent (type "2", cached by SlideBarController);
	 * without one, the customer page with the signed parameters.
	 */
	public static String get_forumUrl(Context context) {
		// Reads the side-bar menu stored locally. The first item of type "2" with a non-empty url
		// wins, and the menu's order decides ties.
		MenuConfig menu = SlideBarController.getInstance().getSlidebarUpgradeInfoFromLocal(context);
		if (menu != null) {
			for (MenuConfig.MenuItem item : menu.getMenuItems()) {
				if ("2".equals(item.getType()) && !TextUtils.isEmpty(item.getUrl())) {
					return item.getUrl();
				}
			}
		}
		return SdkRequestParams.buildSignedParams(context);
	}

	/**
	 * The same sign as VoucherModel.generateVoucherSign: md5 of the pairs in key order.
	 */
	public static String generateVoucherSign(Map<String, String> params) {
		return SignUtil.sign(params);
	}

	/**
	 * md5 of the pairs in key order; the map carries sign_key.
	 */
	public static String gameApiSign(Map<String, String> params) {
		return SignUtil.sign(params);
	}

	public static void turnOffHardwareAccelerated(WebView webView) {
		CommonUtils2.enableSoftwareLayer(webView);
	}

	public static boolean isFastClick() {
		return CommonUtils2.isFastClick();
	}

	public static boolean isNetworkAvailable(Context context) {
		return CommonUtils2.isNetworkAvailable(context);
	}

	public static int dip2px(Context context, float dipValue) {
		return CommonUtils2.dpToPx(context, dipValue);
	}

	public static void autoPromptKeyboard(EditText editText) {
		CommonUtils2.showSoftKeyboard(editText);
	}

	public static void hideSoftInputMethod(Activity activity) {
		CommonUtils2.hideSoftKeyboard(activity);
	}

	/**
	 * cardId and cardPwd must be non-null. Each channel has its own length rule, and a failure
	 * shows the wrong-account dialog and returns false. For example, on YDCZKHT a 9-character id
	 * fails because ids must be 10 to 17 characters long.
	 */
	public static boolean checkCardIdAndCardPwd(Context context, String channelType, String cardId, String cardPwd){
		boolean state = true;
		if ("YDCZKHT".equals(channelType)) {
			// The bounds are inclusive: id 10 to 17 characters, password 8 to 21.
			if (cardId.length() < 10 || cardId.length() > 17 || cardPwd.length() < 8 || cardPwd.length() > 21) {
				GeneraryUsing.createMimeLinDialog(context, context.getString(R.string.mimelin_payment_wrong_account),
						false, null);
				state = false;
			}
		} else if ("LTCZKHT".equals(channelType)) {
			// Exact lengths are required here and in the next two channels, with no range allowed.
			if (cardId.length() != 15 || cardPwd.length() != 19) {
				GeneraryUsing.createMimeLinDialog(context, context.getString(R.string.mimelin_payment_wrong_account),
						false, null);
				state = false;
			}
		} else if ("JKCARDWAP".equals(channelType)) {
			if (cardId.length() != 16 || cardPwd.length() != 16) {
				GeneraryUsing.createMimeLinDialog(context, context.getString(R.string.mimelin_payment_wrong_account),
						false, null);
				state = false;
			}
		} else if ("SDOCARD".equals(channelType)) {
			if (cardId.length() != 16 || cardPwd.length() != 8) {
				GeneraryUsing.createMimeLinDialog(context, context.getString(R.string.mimelin_payment_wrong_account),
						false, null);
				state = false;
			}
		} else {
			// An unrecognized channel returns false without showing any dialog.
			state = false;
		}
		return state;
	}
}
