/*
 * Turns an alarm broadcast into a status-bar notification. The text comes from the intent's
 * "message" extra, and tapping the notification opens CookieMasters.
 */
package kr.zenvavo.cookies2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        // If the intent has no extras, getExtras() returns null and the resulting exception is
        // caught at the end, so nothing is shown.
        try{
        	// The notification is built from the receiver's own context, so it shows also when no
        	// activity has been created in this process.
            String message=intent.getExtras().getString("message");

            Intent newIntent = new Intent(context, CookieMasters.class);
            // Request code 0 and no flags, so every notification shares one PendingIntent for the
            // activity.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, newIntent, 0);
            
            // setAutoCancel removes the notification once the user taps it.
            Notification noti = new NotificationCompat.Builder(context.getApplicationContext())
            	.setTicker("Cookie Masters")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon)
                .setContentText(message)
                .setContentTitle("Your Income Statement")
                .setContentIntent(pIntent)
                .build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 0 means a later alarm replaces a notification still showing instead of
            // adding a second one.
            notificationManager.notify(0, noti);
         }
         catch(Exception e){}
	}
}
