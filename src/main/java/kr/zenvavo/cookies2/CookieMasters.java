/*
 * Hosts the cocos2d-x game and bridges its script code to Android services. doNotify takes an
 * action key and a JSON string, parses the string into a map and dispatches on the key. The
 * actions cover local notices, sharing, purchases, dialogs, the store listing and a locale lookup,
 * and results go back to the game as script through the native evalJS. The static cocosActivity
 * set in onCreate is the context the helper classes reach for, and the Store built in each onStart
 * serves purchases and activity results.
 */
package kr.zenvavo.cookies2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.codesnippets4all.json.parsers.JSONParser;
import com.codesnippets4all.json.parsers.JsonParserFactory;

import java.util.Currency;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CookieMasters extends Cocos2dxActivity{
	private static final String TAG = "CookieMasters";
	
	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";

	/**
	 * Holds the most recently created instance; each onCreate overwrites it.
	 */
	public static CookieMasters cocosActivity;
	
	/**
	 * Null until the first onStart; each later onStart replaces it with a fresh Store.
	 */
	public Store store = null;
	
	/**
	 * Last exit hint shown; onBackPressed checks whether its view is still attached to a window.
	 */
	private Toast backtoast = null;
	
	/**
	 * Runs script in the engine; every call in this class ignores the int it returns.
	 */
	public static native int evalJS( String jsCode );
	public native int callJni(int m);
	public native int callEnd(int m);
	
	static {
	     // Loaded in the static initializer so the native methods are bound before any instance
	     // can call them.
	     System.loadLibrary("testjavascript");
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// Static handle used by doNotify, ScheduleLocalNotice and Share, so none of
		// them works before onCreate has run.
		CookieMasters.cocosActivity = this;
	}
	
	@Override
	    public void onResume() {
		Log.d(TAG, "onResume");
	    super.onResume();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        // The store's helper gets first refusal on every result; only results it does not claim
        // reach the superclass.
        if (!store.mHelper.handleActivityResult(requestCode, resultCode, data)){
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
        	super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
	
	@Override
	public void onDestroy() {
	    Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * r is parsed once before the key is checked, and the final map is shared by every branch and
	 * captured by the posted Runnables. Branches that show UI or start sharing are posted with
	 * runOnUiThread, while the notice, store-listing and locale branches run on the calling
	 * thread.
	 */
	public static void doNotify(final String key, final String r) {
		Log.d(TAG, "doNotify:" + key + ":" + r);

		JsonParserFactory factory = JsonParserFactory.getInstance();
	    JSONParser parser = factory.newJsonParser();
	    final Map fMap = parser.parseJson(r);
	    
	    // Runs for every key before dispatch, so an unrecognised key only produces this call.
	    cocosActivity.evalJS("testCallback('"+key+"');");
	    
		if (key.equals("cancelAllLocalNotices")) {
			ScheduleLocalNotice.cancelAll();
		} else if (key.equals("scheduleLocalNotice")) {
			ScheduleLocalNotice.doNotify(fMap);
		} else if (key.equals("sendRequests")) {
			cocosActivity.runOnUiThread(new Runnable() {

	            public void run() {
	            	// The game is told {"sent":1} as soon as the share activity has been started,
	            	// not when the user finishes sharing.
	            	Share.shareFacebook(fMap);
	        		String js="CookieLayer2.getInstance().jsInviteSent({\"sent\":1})";
	        		CookieMasters.evalJS(js);
	            }
	        });
			
		} else if (key.equals("buyProduct")) {
			cocosActivity.runOnUiThread(new Runnable() {

	            public void run() {
	            	cocosActivity.store.doNotify(fMap);
	            }
			});
		} else if (key.equals("shareFacebook")) {
			cocosActivity.runOnUiThread(new Runnable() {

	            public void run() {
	            	Share.shareFacebook(fMap);
	            }
			});
		} else if (key.equals("shareTwitter")) {
			cocosActivity.runOnUiThread(new Runnable() {

	            public void run() {
	            	Share.shareTwitter(fMap);
	            }
			});			
		} else if (key.equals("exit")) {
			// Routed through onBackPressed, so one exit request only shows the hint toast; a
			// second while it is visible finishes the activity.
			Log.d(TAG, "exit:" + key + ":" + r);
			cocosActivity.runOnUiThread(new Runnable() {

	            public void run() {
	                cocosActivity.onBackPressed();
	            }
	        });
			
		} else if (key.equals("shareRatings")) {
			
			// Opens this package's store listing; if no app handles the scheme, startActivity
			// throws and the catch shows a toast instead.
			Uri uri = Uri.parse("market://details?id=" + cocosActivity.getPackageName());
	        Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri);	        
	        try {
	            cocosActivity.startActivity(goToMarket);
	        } catch (Exception e) {
	            // The toast needs a Looper, which the engine's thread lacks.
	            cocosActivity.runOnUiThread(new Runnable() {

	                public void run() {
	                    Toast.makeText(cocosActivity, "Couldn't launch the market", Toast.LENGTH_LONG).show();
	                }
	            });
	        }
			
		} else if (key.equals("alertReview")) {
			
			// Fields are read on the calling thread into finals the Runnable can capture; a
			// missing key yields null.
			final String title = (String) fMap.get("title");
			final String message = (String) fMap.get("message");
			final String link = (String) fMap.get("link");
			Log.d(TAG, "alertReview:" + title + ":" + message);

			cocosActivity.runOnUiThread(new Runnable() {

	            public void run() {
	            	AlertDialog.Builder builder = new AlertDialog.Builder(cocosActivity);
					builder.setTitle(title)
					.setMessage(message)
			         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int id) {
			            	// OK opens the link, closes the dialog and then reports jsRated; the
			            	// dialog stays cancelable, and leaving it with back skips jsRated.
			            	cocosActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			                dialog.cancel();
			                String js="CookieLayer2.getInstance().jsRated()";
			                CookieMasters.evalJS(js);
			             }
			         })
					.show();
	            }
			});
		} else if (key.equals("alertUpdate")) {		
			final String title = (String) fMap.get("title");
			final String message = (String) fMap.get("message");
			final String link = (String) fMap.get("link");
			Log.d(TAG, "alertUpdate:" + title + ":" + message);
			cocosActivity.runOnUiThread(new Runnable() {

	            public void run() {
	            	AlertDialog.Builder builder = new AlertDialog.Builder(cocosActivity);
					 // Unlike alertReview, this dialog cannot be cancelled with back or an outside
					 // tap, so OK, which opens the link, is the only way to close it.
					 builder.setTitle(title)
					 .setMessage(message)
					 .setCancelable(false)
			         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int id) {
			            	cocosActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			             }
			         })
					.show();
	            }
			});
		} else if (key.equals("getLocale")) {
			// The locale's country code, then its currency's ISO 4217 code; a device set to en_US
			// sends ('US', 'USD').
			String country = cocosActivity.getResources().getConfiguration().locale.getCountry();
			// Currency.getInstance throws IllegalArgumentException for a locale without a
			// supported country, and then jsSetLocale is never sent.
			String sMoneyIso4217Code = Currency.getInstance(cocosActivity.getResources().getConfiguration().locale).getCurrencyCode();
			String js="CookieLayer2.getInstance().jsSetLocale('"+country+"', '"+sMoneyIso4217Code+"')";
			evalJS(js);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		Log.d(TAG, "onBackPressed");
		// A non-null window token means the previous toast is still displayed. For example, a
		// press shows the toast, a second press within its short duration finishes, and a press
		// after it has gone shows a new toast.
		if(backtoast != null && backtoast.getView().getWindowToken() != null)
		{
			super.finish();
		}
		else
		{
			backtoast = Toast.makeText(cocosActivity, "Press back to exit", Toast.LENGTH_SHORT);
			backtoast.show();
		}
	}
	
	@Override
	public void onStart()
	{
	   super.onStart();
	   // The analytics session opened here is closed in onStop.
	   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	   // Each start builds a new Store, so buyProduct and onActivityResult use the one from the
	   // latest onStart.
	   store = new Store();
	}

	@Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
}
