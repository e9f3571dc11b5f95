/*
 * Handles in-app billing for gold packs. Constructing it builds the billing helper and starts
 * setup, and a successful setup queries owned items. A purchase request arrives as a map holding a
 * "code" SKU and launches the payment flow. On success the game's script layer is told through an
 * evaluated JS call, and the inventory is queried again so the pack gets consumed. Owned packs
 * found at setup are credited to the script layer before being consumed. mHelper is shared by all
 * callbacks and may be replaced or set to null.
 */
package kr.zenvavo.cookies2;

import android.util.Log;
import android.widget.Toast;

import java.util.Map;

import org.cocos2dx.util.IabHelper;
import org.cocos2dx.util.IabResult;
import org.cocos2dx.util.Inventory;
import org.cocos2dx.util.Purchase;

public class Store {
	private static final String TAG = "CookieMasters";
	
	private static final String SKU_GOLD_PACK1 = "kr.zenvavo.cookies.golds.pack1";
	
	public IabHelper mHelper;
	Inventory mInventory;
	
	public Store() {
		initIab();
	}

	public void initIab() {
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuTV5B2ukwBkw7w1pTIiFgR6uoopVa+TQSBYoSi7GE5+hHr3Os7lobcCHGJW5nCgHBffSjRwWkRq/upVFn2MRFI9yZ2YETtpm+qiwnBiTOF+zqFFB/Cunk02MogvWzopfVOwbqgy6wB2vVtK69sWFhkziElDjMxwD22XeZu7vHIBA3YwMnfdJAX0bHP2xydYxfL91o8RZ9c1iRWoCP2Y2ef3hLsiPYcRkR6ito4bdwfcFMl9QZAkmi7QGHAEcnBganMCMX1pKSk+cfWkdMEmOlLrnYLkOcUHXk6EiNfD534UySSR6iJHaSv5O1ohgF/s/DPbiVnMS08iFIlJ5/+TxCwIDAQAB";

		// The helper gets the activity and the public key. It is rebuilt whenever launching a
		// purchase throws IllegalStateException.
		mHelper = new IabHelper(CookieMasters.cocosActivity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				} else {
					// Hooray, IAB is fully set up!
					Log.d(TAG, "Hooray, IAB is fully set up! " + result);
					
					if (mHelper != null) {
						Log.d(TAG, "Setup successful. Querying inventory.");
						// False because nothing was credited on this path, so any owned pack found
						// must be reported to the script layer before it is consumed.
						consumeAnyItems(false);
					}
				}
			}
		});
	}

	public void doNotify(Map args) {
		// The "code" entry must be a String SKU; any other type makes this cast throw
		// ClassCastException.
		String code = (String) args.get("code");
		Log.d(TAG, "purchaseItem:" + code);
		purchaseItem(code, false);
	}
	
	// purchaseItem - start purchase flow for the given SKU
	public void purchaseItem(final String code, boolean just) {
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (result.isFailure()) {
					Log.d(TAG, "Error purchasing: " + result);
					return;
				}
				
				Log.d(TAG, "Purchase succeeded: " + result);
				// The SKU is inserted raw into a JSON literal, so a code ending in "pack3" yields
				// {"code":"...pack3"}.
				String args = "{\"code\":\"" + code + "\"}";
				String js = "CookieLayer2.getInstance().jsPurchaseGolds(" + args + ")";
				Log.d(TAG, js + "internal consumption");
				CookieMasters.evalJS(js);
				
				// True because the credit was just sent above, so the inventory pass only consumes
				// and does not credit the same pack twice.
				consumeAnyItems(true);
			}
		};

		// Show Google payment screen
		try {
			// 10001 is the request code this purchase flow uses. The final argument is the
			// developer payload string.
			mHelper.launchPurchaseFlow(CookieMasters.cocosActivity, code, 10001, mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		} catch (IllegalStateException ex){
			Toast.makeText(CookieMasters.cocosActivity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
			// Recreate the billing helper
			if (mHelper != null) { 
				// flagEndAsync clears the helper's in-progress state before it is disposed and
				// rebuilt by initIab. The purchase is not relaunched; the toast asks the user to
				// retry.
				mHelper.flagEndAsync(); 
				mHelper.dispose(); 
				mHelper = null; 
				
				initIab();
			}	
		}
	}
	
	public void consumeAnyItems(final boolean justPurchased) {
		Log.d(TAG, "consumeAnyItems");
		
        // Called when consumption is complete
        final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                // Callbacks can arrive after the recreate path has set the helper to null.
                if (mHelper == null) return;

                if (result.isSuccess()) {
                }
                Log.d(TAG, "End consumption flow.");
            }
        };

        // Listener that's called when we finish querying the items and
        // subscriptions we own
        final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");
                
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    Log.d(TAG, "Failed to query inventroy: " + result);
                    return;
                }

                Log.d(TAG, "Query inventory was successful.");
                
                // Check for gold packs we own; consume the first one found.
                int[] packs = {1,3,6,10,30};
                for (int pack : packs) {
                	String sku = "kr.zenvavo.cookies.golds.pack" + pack;
                	Log.d(TAG, "sku:" + sku);
                	Purchase purchase = inventory.getPurchase(sku);
                	if (purchase != null) {
                	    if (!justPurchased) {
                	    	String args = "{\"code\":\"" + sku + "\"}";
        					String js = "CookieLayer2.getInstance().jsPurchaseGolds(" + args + ")";
        					Log.d(TAG, js + "internal consumption");
        					CookieMasters.evalJS(js);
                	    }
                	    
                	    // Consumption runs asynchronously. Returning here leaves any other owned
                	    // packs for a later query.
                	    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                	    return;
                    }
                }
            }
        };
        
        // Results arrive in mGotInventoryListener, so the helper must already be set up.
        mHelper.queryInventoryAsync(mGotInventoryListener);
	}
}
