/*
 * Shows one pushed message as a system notification; tapping it starts SDKService with the message
 * fields as extras. getInstance must run first, because it fills the static Context and
 * NotificationManager that showNotification and cancelAll use, and later calls ignore their
 * argument. showNotification first cancels the two fixed ids. It then marks the message read and
 * loads the app icon on a background thread. Back on the main thread it builds and posts the
 * notification and sends a stat.
 */
package com.mimelin.sdk.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.iqiyi.gamesdk.stats.StatPoster;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.service.SDKService;
import com.mimelin.sdk.utils.common.ImageLoader;

/**
 * 通知辅助类
 */
public class NotificationHelper{

	static NotificationHelper instance;
	static Context context;
	static NotificationManager notificationManager;
	
	/**
	 * Fixed ids that showNotification cancels before posting, so a caller using either id replaces
	 * any earlier notification under both.
	 */
	public static int notifyIdFirst = 1000001;
	public static int notifyIdSecond = 2000001;
	
	public static NotificationHelper getInstance(Context ctx){
		if(instance == null){
			instance = new NotificationHelper();
			
			context = ctx;
			notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			
		}
		
		return instance;
	}
	

	
	public void showNotification(final Message2 message,final int notifyId){
		if(message == null){
			return;
		}
		if(notificationManager != null){
			notificationManager.cancel(notifyIdFirst);
			notificationManager.cancel(notifyIdSecond);
		}

		new AsyncTask<Void,Void,Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				try{
					MessageGiftStore.getInstance(context).markAsRead(message.getMsgId(),
							AppConfig.getInstance().getGameId(),
							message.getPositionId());
					ImageLoader.loadApkIcon(context, context.getFilesDir().getAbsolutePath());
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Always returns null, so setLargeIcon below receives null and the icon loader's
				// result is not used.
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
			
					
				//显示通知
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setTicker(message.getTitle());
				
				builder.setContentTitle(message.getTitle());
				builder.setLargeIcon(result);
				builder.setContentText(Html.fromHtml(message.getContent()));
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				builder.setOngoing(false);
		    
				//点击通知后添加所需数据
				Intent in = new Intent(context,SDKService.class);
				in.putExtra("action", 2);
				in.putExtra("game_id", AppConfig.getInstance().getGameId());
				in.putExtra("message_id", message.getMsgId());
				in.putExtra("open_type", message.getOpenType());
				in.putExtra("click_url", message.getOpenUrl());
				in.putExtra("position_id", message.getPositionId());
				in.putExtra("title", message.getTitle());
				in.putExtra("content", message.getContent());
				// Using the current time as the request code keeps each click PendingIntent
				// distinct, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
				// notification's intent.
				PendingIntent pi = PendingIntent.getService(context,(int)System.currentTimeMillis(), in, PendingIntent.FLAG_UPDATE_CURRENT);
		    
				Notification notification = builder.build();
				// The small icon is the host app's own icon, set directly on the built
				// Notification.
				notification.icon = context.getApplicationInfo().icon;
				notification.contentIntent = pi;
		    
				notificationManager.notify(notifyId, notification);
				
				StatPoster.post(context, "position", "30");
			}
			
		}.execute();
		
	}
	
	public void cancelAll(){
		try{
			notificationManager.cancelAll();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

}
