/*
 * Drives local notice scheduling, cancelling and the locale answer through doNotify, reading the
 * results from Robolectric's alarm and notification shadows. Each test launches afresh under the
 * Korean locale with an unpaid billing account.
 */
package kr.zenvavo.cookies2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.cocos2dx.util.Billing;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

/** Jobs 5, 6 and 15: local notices and the locale. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private ShadowAlarmManager alarms;

	@Before
	public void launch() throws Exception {
		Billing.reset(false);
		// Qualifiers must be set before the launch so the activity starts in ko-KR; the locale
		// test relies on that for KR and KRW.
		RuntimeEnvironment.setQualifiers("ko-rKR");
		Host.launch();
		alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void scheduledNoticeFiresNotificationEvenWithoutTheActivity() {
		long now = System.currentTimeMillis();
		CookieMasters.doNotify("scheduleLocalNotice", "{\"interval\":\"60\",\"message\":\"Golds are ready\"}");
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.RTC, scheduled.get(0).type);
		// The interval "60" is read as seconds: the alarm must fall 60000 ms after now, give or
		// take 2000 ms for the time the call takes.
		assertTrue(Math.abs(scheduled.get(0).triggerAtTime - now - 60000) < 2000);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());

		// Clearing the static handle checks that the alarm's receiver can post the notice from the
		// application alone, with no activity alive.
		CookieMasters.cocosActivity = null;
		alarms.fireAlarm(scheduled.get(0));
		// Idling the main looper runs anything the delivered broadcast queued before the
		// notification with id 0 is read.
		Host.idle();
		Notification notice = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Your Income Statement", notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Golds are ready", notice.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Cookie Masters", notice.tickerText);
		assertEquals(R.drawable.icon, notice.icon);
		ShadowPendingIntent tap = shadowOf(notice.contentIntent);
		assertTrue(tap.isActivityIntent());
		assertEquals(CookieMasters.class.getName(), tap.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void nonNumericIntervalThrowsAndSetsNothing() {
		try {
			// "soon" is not a number, so NumberFormatException must come out and no alarm may be
			// set.
			CookieMasters.doNotify("scheduleLocalNotice", "{\"interval\":\"soon\",\"message\":\"Golds are ready\"}");
			fail();
		} catch (NumberFormatException expected) {
		}
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void cancelAllLeavesNoNoticePending() {
		CookieMasters.doNotify("scheduleLocalNotice", "{\"interval\":\"60\",\"message\":\"one\"}");
		CookieMasters.doNotify("scheduleLocalNotice", "{\"interval\":\"3600\",\"message\":\"two\"}");
		assertEquals(2, alarms.getScheduledAlarms().size());
		// One cancel call must clear both alarms, whatever their intervals and messages.
		CookieMasters.doNotify("cancelAllLocalNotices", "{\"from\":\"menu\"}");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void localeAnswersCountryAndCurrency() {
		CookieMasters.doNotify("getLocale", "{\"from\":\"menu\"}");
		// Index 1, because the call first hands evalJS its testCallback announcement at index 0,
		// and the launch handed it nothing.
		assertEquals("CookieLayer2.getInstance().jsSetLocale('KR', 'KRW')", Host.answers().get(1));
	}
}
