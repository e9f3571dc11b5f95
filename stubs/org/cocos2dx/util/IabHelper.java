// Stand-in for the Google Play in-app billing helper. Billing is not rebuilt: the account is
// unpaid, so every purchase fails, unless test code sets paid. What the account owns is kept
// beside the helpers, so it outlives each one. Answers are posted to the main thread, as the
// billing service's would be.
package org.cocos2dx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
	static boolean paid = false;
	static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;
	private boolean disposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				setupDone = true;
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (!setupDone || disposed) throw new IllegalStateException("IAB helper is not set up.");
		if (!paid) {
			listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
			return;
		}
		Purchase purchase = new Purchase(sku);
		owned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(new LinkedHashMap<String, Purchase>(owned));
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		owned.remove(purchase.sku);
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.sku));
			}
		});
	}

	public void flagEndAsync() {
	}

	public void dispose() {
		disposed = true;
	}

	// A disposed helper answers nothing more.
	private void post(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (!disposed) answer.run();
			}
		});
	}
}
