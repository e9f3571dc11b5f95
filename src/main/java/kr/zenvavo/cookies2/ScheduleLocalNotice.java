/*
 * Schedules the delayed alarms that AlarmReceiver turns into notifications, and cancels them
 * again. doNotify uses the interval in seconds both as the delay and as the PendingIntent request
 * code, and records that code in a private preferences file. cancelAll rebuilds a matching
 * PendingIntent for each recorded code, cancels it and empties the file. Both take their context
 * from CookieMasters.cocosActivity.
 */
package kr.zenvavo.cookies2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;

public class ScheduleLocalNotice {
	private static final String TAG = "CookieMasters";
	private static final String NOTICES = "notices";

	public static void doNotify(Map fMap) {
        String sInterval = (String) fMap.get("interval");
        String message = (String) fMap.get("message");
        Log.d(TAG, "ScheduleLocalNotice: " + sInterval + " withMessage:" + message);

        // A missing or non-numeric "interval" makes parseInt throw NumberFormatException before
        // anything is scheduled.
        int interval = Integer.parseInt(sInterval);

        Calendar cal = Calendar.getInstance();
        // For example, interval "3600" sets the alarm one hour after now.
        cal.add(Calendar.SECOND, interval);

        CookieMasters m = CookieMasters.cocosActivity;
        Intent intent = new Intent(m, AlarmReceiver.class);
        intent.putExtra("message", message);
        // Notices with equal intervals share a request code, so the newer message and alarm
        // replace the earlier one; intervals 60 and 120 stay separate.
        PendingIntent sender = PendingIntent.getBroadcast(m, interval, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager am = (AlarmManager) m.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), sender);
        // Each request code is kept, so cancelAll finds its alarm even after the process has gone.
        m.getSharedPreferences(NOTICES, Context.MODE_PRIVATE).edit().putBoolean("" + interval, true).commit();
	}
	
	public static void cancelAll() {
		CookieMasters m = CookieMasters.cocosActivity;
		SharedPreferences notices = m.getSharedPreferences(NOTICES, Context.MODE_PRIVATE);
		AlarmManager am = (AlarmManager) m.getSystemService(Context.ALARM_SERVICE);
		for (String code : notices.getAll().keySet()) {
			// Extras are not part of PendingIntent matching, so a bare intent with the same
			// receiver and code finds the scheduled alarm.
			am.cancel(PendingIntent.getBroadcast(m, Integer.parseInt(code), new Intent(m, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		notices.edit().clear().commit();
	}
}
