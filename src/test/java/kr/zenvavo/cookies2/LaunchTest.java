/*
 * Checks what launching the app's launcher activity does under Robolectric: the static activity
 * handle is set, an inventory query is logged, a session start and end are logged, and owned gold
 * packs are handed to the script and consumed.
 */
package kr.zenvavo.cookies2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.cocos2dx.util.Billing;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 2: the launch, and the gold packs it credits. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void unpaid() {
		// Billing state is static and outlives each test, so it is cleared first; otherwise a pack
		// owned in one test would be credited in the next.
		Billing.reset(false);
	}

	@Test
	public void launchSetsHandleStartsSessionAndQueriesInventory() throws Exception {
		ActivityController<?> launched = Host.launch();
		assertSame(launched.get(), CookieMasters.cocosActivity);
		assertTrue(Host.logs("CookieMasters").contains("Query inventory was successful."));
		// Stopping the activity ends the session; the log must then hold exactly one start and one
		// end.
		launched.stop();
		assertEquals(Arrays.asList("onStartSession:YOUR_FLURRY_API_KEY", "onEndSession"), Host.logs("FlurryAgent"));
		// With nothing owned, a plain launch hands evalJS nothing.
		assertTrue(Host.answers().isEmpty());
	}

	@Test
	public void ownedGoldPackIsCreditedOnceAtLaunchAndConsumed() throws Exception {
		Billing.reset(true);
		Billing.own("kr.zenvavo.cookies.golds.pack6");
		Host.launch();
		assertEquals(Arrays.asList("CookieLayer2.getInstance().jsPurchaseGolds({\"code\":\"kr.zenvavo.cookies.golds.pack6\"})"), Host.answers());
		assertFalse(Billing.owns("kr.zenvavo.cookies.golds.pack6"));
		// The second launch finds the pack consumed, so the answer count stays at one rather than
		// reaching two.
		Host.launch();
		assertEquals(1, Host.answers().size());
	}
}
