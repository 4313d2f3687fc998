/*
 * Shows the update notice when the alarm set by OnUpdate fires. It reads the title and text that
 * OnUpdate saved through UpdateDao and posts a notification that opens the app's launcher activity
 * when tapped.
 */
package com.ixdalio.meteocommon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.ixdalio.meteocommon.dao.UpdateDao;

public class OnUpdateNotification extends BroadcastReceiver {
            
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	UpdateDao updateDao = new UpdateDao(context);
    	String title = updateDao.getUpdateTitle();
    	String text = updateDao.getUpdateText();
        
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        PackageManager pm = context.getPackageManager();

        // This app's launch intent, so tapping the notice opens the app.
        Intent notificationIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        Notification notification = new NotificationCompat.Builder(context)
		        .setContentTitle(title)
		        .setContentText(text)
		        .setTicker(text)
		        .setWhen(System.currentTimeMillis())
		        .setAutoCancel(true)
		        .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent,
		                PendingIntent.FLAG_CANCEL_CURRENT))
		        .getNotification();
        // This assignment replaces any flags the builder set; FLAG_INSISTENT makes the sound
        // repeat until the notification is cancelled or opened.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        // A fixed id of 1 means a newer notice replaces the one already shown.
        notificationManager.notify(1, notification);
    }
}
