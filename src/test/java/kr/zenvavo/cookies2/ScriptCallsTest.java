/*
 * Exercises the script's calls through CookieMasters.doNotify on a freshly launched activity,
 * checking what each logs, hands to evalJS, starts, toasts or shows. Robolectric records started
 * intents, toasts and dialogs, and the helpers at the end read them. Every call announces itself
 * to evalJS as testCallback with its key before anything else, so expected answer lists begin with
 * that line. Each test starts from an unpaid billing account.
 */
package kr.zenvavo.cookies2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.util.Billing;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 7 to 14: the script's other calls, on a launched CookieMasters. */
@RunWith(RobolectricTestRunner.class)
public class ScriptCallsTest {
	/**
	 * The url holds a space and ':' and '/', so the browser fallback's form encoding shows: "a b"
	 * becomes "a+b" and the slashes become %2F.
	 */
	private static final String SHARE = "{\"title\":\"Cookie Masters\",\"message\":\"Bake with me\",\"url\":\"http://example.com/a b\"}";
	/**
	 * shownDialog expects this title and message on every dialog.
	 */
	private static final String LINK = "{\"title\":\"Enjoying it?\",\"message\":\"Tell us\",\"link\":\"https://example.com/cookies\"}";

	private CookieMasters activity;

	@Before
	public void launch() throws Exception {
		Billing.reset(false);
		// Cast to CookieMasters because tests set its store and call its activity callbacks
		// directly.
		activity = (CookieMasters) Host.launch().get();
	}

	@Test
	public void unpaidPurchaseFailsAndCreditsNothing() {
		CookieMasters.doNotify("buyProduct", "{\"code\":\"kr.zenvavo.cookies.golds.pack1\"}");
		// The unpaid account fails the purchase at once: the last log line is the error and only
		// the announcement reaches evalJS.
		assertTrue(Host.logs("CookieMasters").get(Host.logs("CookieMasters").size() - 1).startsWith("Error purchasing: "));
		assertEquals(Arrays.asList("testCallback('buyProduct');"), Host.answers());
	}

	@Test
	public void paidPurchaseIsCreditedOnceAndConsumed() {
		// Switching to paid after launch is enough, because the flag is read when the purchase
		// runs.
		Billing.reset(true);
		CookieMasters.doNotify("buyProduct", "{\"code\":\"kr.zenvavo.cookies.golds.pack10\"}");
		// Consuming posts its answer to the main looper, so idling lets it run before the answers
		// and the ownership are checked.
		Host.idle();
		assertEquals(Arrays.asList("testCallback('buyProduct');", "CookieLayer2.getInstance().jsPurchaseGolds({\"code\":\"kr.zenvavo.cookies.golds.pack10\"})"), Host.answers());
		assertFalse(Billing.owns("kr.zenvavo.cookies.golds.pack10"));
	}

	@Test
	public void purchaseBeforeSetupAsksToRetryAndSetsUpAgain() {
		// A new Store replaces the launched one, and the purchase must then ask for a retry by
		// toast.
		activity.store = new Store();
		CookieMasters.doNotify("buyProduct", "{\"code\":\"kr.zenvavo.cookies.golds.pack1\"}");
		assertEquals("Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());
		Host.idle();
		CookieMasters.doNotify("buyProduct", "{\"code\":\"kr.zenvavo.cookies.golds.pack1\"}");
		// After idling, the second purchase reaches billing and fails as unpaid; a single toast in
		// all shows it did not ask again.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(Host.logs("CookieMasters").get(Host.logs("CookieMasters").size() - 1).startsWith("Error purchasing: "));
	}

	@Test
	public void activityResultsTheHelperDoesNotClaimGoToTheDefaultHandling() {
		// The billing helper claims no activity result, so this one must not be logged as handled
		// by it.
		activity.onActivityResult(10001, Activity.RESULT_OK, new Intent());
		assertFalse(Host.logs("CookieMasters").contains("onActivityResult handled by IABUtil."));
	}

	@Test
	public void facebookShareGoesToTheAppOrElseTheBrowser() {
		CookieMasters.doNotify("shareFacebook", SHARE);
		// Robolectric checks no activities until checkActivities(true), so the explicit share
		// intent is recorded as started.
		assertSent("com.facebook.katana", "com.facebook.katana.ShareLinkActivity", started());
		// With the share app gone and only a browser present, the call must fall back to a web
		// page.
		withoutApps();
		CookieMasters.doNotify("shareFacebook", SHARE);
		// Url and title are form-encoded: "Cookie Masters" becomes "Cookie+Masters".
		assertBrowsed("https://m.facebook.com/sharer.php?u=http%3A%2F%2Fexample.com%2Fa+b&t=Cookie+Masters", started());
	}

	@Test
	public void twitterShareGoesToTheAppOrElseTheComposePage() {
		CookieMasters.doNotify("shareTwitter", SHARE);
		assertSent("com.twitter.android", "com.twitter.android.PostActivity", started());
		withoutApps();
		CookieMasters.doNotify("shareTwitter", SHARE);
		// This fallback carries the message, not the url: "Bake with me" becomes "Bake+with+me".
		assertBrowsed("https://mobile.twitter.com/compose/tweet?text=Bake+with+me", started());
	}

	@Test
	public void inviteSharesOnFacebookThenReportsItSent() {
		CookieMasters.doNotify("sendRequests", SHARE);
		assertSent("com.facebook.katana", "com.facebook.katana.ShareLinkActivity", started());
		// After the share, the invite reports one sent request.
		assertEquals(Arrays.asList("testCallback('sendRequests');", "CookieLayer2.getInstance().jsInviteSent({\"sent\":1})"), Host.answers());
	}

	@Test
	public void chooserSharesTheMessageUnderTheTitle() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", "Share with");
		map.put("message", "Bake with me");
		// Share takes a map rather than json and is called directly here.
		Share.doNotify(map);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", shared.getType());
		assertEquals("Bake with me", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void secondBackExitsOnlyWhileTheToastShows() {
		CookieMasters.doNotify("exit", "{\"from\":\"menu\"}");
		assertEquals("Press back to exit", ShadowToast.getTextOfLatestToast());
		// A view not attached to the window counts as a toast no longer showing, so the next back
		// press toasts again instead of finishing.
		ShadowToast.getLatestToast().setView(new View(activity));
		activity.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		// The decor view is attached, so the toast counts as showing and this back press must
		// finish the activity.
		ShadowToast.getLatestToast().setView(activity.getWindow().getDecorView());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratingOpensTheMarketOrElseSaysItCouldNot() throws Exception {
		CookieMasters.doNotify("shareRatings", "{\"from\":\"menu\"}");
		assertEquals("market://details?id=kr.zenvavo.cookies2", started().getDataString());
		// With checks on and no market installed, starting the market fails; a toast must say so
		// and nothing may be recorded as started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		CookieMasters.doNotify("shareRatings", "{\"from\":\"menu\"}");
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
		assertNull(started());
		// The engine calls from its own thread, which has no Looper.
		final RuntimeException[] thrown = new RuntimeException[1];
		Thread engine = new Thread(new Runnable() {
			public void run() {
				try {
					CookieMasters.doNotify("shareRatings", "{\"from\":\"menu\"}");
				} catch (RuntimeException e) {
					thrown[0] = e;
				}
			}
		});
		engine.start();
		engine.join();
		// The call must not throw on the looperless thread; its toast is posted to the main looper
		// and shows only after this idle, making two toasts in all.
		Host.idle();
		assertNull(thrown[0]);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void reviewDialogOpensTheLinkAndReportsTheRating() {
		CookieMasters.doNotify("alertReview", LINK);
		AlertDialog dialog = shownDialog();
		// Clicking the positive button must open the link and hand evalJS the rating at index 1,
		// after the announcement.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertBrowsed("https://example.com/cookies", started());
		assertEquals("CookieLayer2.getInstance().jsRated()", Host.answers().get(1));
	}

	@Test
	public void updateDialogResistsBackAndOpensTheLink() {
		CookieMasters.doNotify("alertUpdate", LINK);
		AlertDialog dialog = shownDialog();
		// Back must leave the update dialog showing, so the link is the only way on.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertBrowsed("https://example.com/cookies", started());
	}

	@Test
	public void everyCallIsAnnouncedUnknownKeysAreIgnoredAndJsonMustBeAnObject() {
		// An unknown key is still announced but starts nothing.
		CookieMasters.doNotify("noSuchKey", "{\"a\":\"b\"}");
		assertEquals(Arrays.asList("testCallback('noSuchKey');"), Host.answers());
		assertNull(started());
		try {
			// An empty object must throw before the announcement, so the answer count stays at
			// one.
			CookieMasters.doNotify("getLocale", "{}");
			fail();
		} catch (RuntimeException expected) {
		}
		assertEquals(1, Host.answers().size());
	}

	/**
	 * Removes and returns the next recorded started intent, or null when none is left, so each
	 * check reads only what the latest call started.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** No share or market app is installed; only a browser is. */
	private static void withoutApps() {
		// With checks on, an intent that no installed activity resolves fails; only the browser
		// added below answers https views.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
	}

	/**
	 * A share must be an explicit ACTION_SEND to the given component, carrying the message of
	 * SHARE.
	 */
	private static void assertSent(String pkg, String cls, Intent intent) {
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(new ComponentName(pkg, cls), intent.getComponent());
		assertEquals("Bake with me", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void assertBrowsed(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static AlertDialog shownDialog() {
		// Every dialog here comes from LINK, so its title and message are checked once here.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enjoying it?", shadowOf(dialog).getTitle());
		assertEquals("Tell us", shadowOf(dialog).getMessage());
		return dialog;
	}
}
