/*
 * Launches DialogControllerActivity in the named package to show card-list, voucher, virtual-card
 * and reward dialogs. The "card" extra picks the dialog: 1 voucher, 2 virtual card, 3 reward, and
 * none for the card list. The static flags keep the voucher and virtual-card dialogs mutually
 * exclusive. This class never resets them, so each stays true after its first successful call.
 */
package com.mimelin.sdk.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.gamesdk.entity.Message2;
import com.mimelin.sdk.activity.DialogControllerActivity;

import java.util.ArrayList;
import java.util.List;

public class DialogController {
	private DialogController() {
	}

	public static boolean isShowVirtualCardDialog = false;
	public static boolean isShowVoucherDialog = false;
	/**
	 * Holds the last list passed to showAllCardDialog; the Intent carries no card data, so the
	 * list is shared only through this static field.
	 */
	public static List<Message2> cardList;
	private static DialogController instance = null;

	public static DialogController getInstance() {
		if (instance == null) {
			instance = new DialogController();
		}
		return instance;
	}

	public void showAllCardDialog(final Activity context, List<Message2> list) {
		
		if (context == null || context.isFinishing()
				|| list == null || list.size() == 0) {
			return;
		}
		cardList = new ArrayList<Message2>();
		cardList.clear();
		cardList = list;
		Intent card=new Intent();
          card.setComponent(new ComponentName("com.mimelin.sdk",DialogControllerActivity.class.getName()));
          context.startActivity(card);
	}
	
	public void showVirtualCardDialog(final Activity context,String content){
		// Refused while the voucher flag is set; this method sets its own flag before starting the
		// activity.
		if(context==null||context.isFinishing()||TextUtils.isEmpty(content)||isShowVoucherDialog){
			return;
		}
		isShowVirtualCardDialog = true;
		Intent card=new Intent();
        card.setComponent(new ComponentName("com.mimelin.sdk",DialogControllerActivity.class.getName()));
        card.putExtra("card", 2);
        card.putExtra("content", content);
        context.startActivity(card);
	}
	
	public void showVoucherDialog(final Activity context,String content){
		if(context==null||context.isFinishing()||TextUtils.isEmpty(content)||isShowVirtualCardDialog){
			return;
		}
		isShowVoucherDialog = true;
		Intent card=new Intent();
		card.setComponent(new ComponentName("com.mimelin.sdk",DialogControllerActivity.class.getName()));
		card.putExtra("card", 1);
		card.putExtra("content", content);
		context.startActivity(card);
	}
	
	public void showRewardDialog(final Activity context,String title,String tips,String url){
		// Only tips must be non-empty; title and url may be null or empty.
		if(context==null||context.isFinishing()||TextUtils.isEmpty(tips)){
			return;
		}
		Intent card=new Intent();
		card.setComponent(new ComponentName("com.mimelin.sdk",DialogControllerActivity.class.getName()));
		card.putExtra("card", 3);
		card.putExtra("title", title);
		card.putExtra("content", tips);
		card.putExtra("url", url);
		context.startActivity(card);
	}
}
