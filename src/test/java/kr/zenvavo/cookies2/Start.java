package kr.zenvavo.cookies2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android launches CookieMasters from the manifest's launcher intent, then the script's
 * part, each line "key json" of the file that -Dcalls names handed to doNotify; it prints the log
 * (evalJS answers under the tag evalJS) and what each call started or showed. At the end the alarms
 * set are listed and fired, and the notifications they post are printed.
 * Run: mvn -q test -Dtest=Start -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Host.launch().get();
		AlertDialog dialog = null;
		int toasts = 0;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.trim().isEmpty()) continue;
			String[] call = line.trim().split("\\s+", 2);
			String json = call.length > 1 ? call[1] : "";
			System.out.println("> doNotify(" + call[0] + ", " + json + ")");
			try {
				CookieMasters.doNotify(call[0], json);
				Host.idle();
			} catch (Exception e) {
				System.out.println("  threw " + e);
			}
			for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
				System.out.println("  activity started: " + started.toUri(0));
			}
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				// Android gives a text toast a view that stays attached to the window while it shows.
				ShadowToast.getLatestToast().setView(activity.getWindow().getDecorView());
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
				dialog = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			}
		}
		System.out.println("activity finishing: " + activity.isFinishing());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			System.out.println("alarm: type " + alarm.type + " in " + Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s, " + shadowOf(alarm.operation).getSavedIntent());
			alarms.fireAlarm(alarm);
		}
		Host.idle();
		for (Notification notice : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification: " + notice.extras.get(Notification.EXTRA_TITLE) + " / " + notice.extras.get(Notification.EXTRA_TEXT) + ", ticker " + notice.tickerText + ", icon " + Integer.toHexString(notice.icon) + ", tap " + shadowOf(notice.contentIntent).getSavedIntent());
		}
	}
}
