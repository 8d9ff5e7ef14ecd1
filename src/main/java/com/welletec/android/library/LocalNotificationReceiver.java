/*
 * Builds and posts a notification when its broadcast arrives. The title comes from the app_name
 * string and the body from the bodyText extra, shown in a custom layout. Tapping it opens the
 * app's launch activity with the Tag extra copied into LNTag. Any failure is caught and printed.
 */
package com.welletec.android.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.widget.RemoteViews;

public class LocalNotificationReceiver extends BroadcastReceiver {
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			NotificationManager manager = 
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			CharSequence title;
			
			Resources res = context.getResources();
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			// Returns 0 if there is no drawable named icon.
			int iconID = res.getIdentifier("icon", "drawable", packageName);
			
			// If app_name is missing, getText(0) throws and the outer catch drops the
			// notification.
			title = res.getText(res.getIdentifier("app_name", "string", packageName));
			
			String tickerText = intent.getStringExtra("Tag");
			CharSequence contentText = intent.getCharSequenceExtra("bodyText");
			
			long when = System.currentTimeMillis();
			
			Intent appIntent = packageManager.getLaunchIntentForPackage(packageName);
			// "nil" is stored when the broadcast carried no Tag.
			appIntent.putExtra("LNTag", tickerText == null ? "nil" : tickerText);
			
			// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one
			// PendingIntent and replaces its extras, so a tap carries the latest tag.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 0, 
					appIntent , PendingIntent.FLAG_UPDATE_CURRENT);
			
			RemoteViews contentView = new RemoteViews(packageName, R.layout.custom_local_notfn);
			contentView.setImageViewResource(R.id.local_notfn_icon, iconID);
			contentView.setTextViewText(R.id.local_notfn_title, title);
			contentView.setTextViewText(R.id.local_notfn_text, contentText);
			
			Notification notification = null;
			// Before Honeycomb the old constructor is used. From Honeycomb on, Builder is used,
			// with getNotification() before Jelly Bean, where build() was added.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				notification = new Notification(iconID, title, when );
				notification.contentView = contentView;
				notification.contentIntent = pendingIntent ;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			else
			{
				Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle(title)
					.setContentText(contentText)
					.setSmallIcon(iconID)
					.setContent(contentView)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true);
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					notification = builder.getNotification();
				else
					notification = builder.build();
			}

			// The fixed id 0 makes each notification replace the previous one.
			manager.notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
