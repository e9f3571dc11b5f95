/*
 * Opens share screens from the running activity. shareFacebook and shareTwitter first start one
 * installed app's share activity by explicit class name. When that start throws, they fall back to
 * a web page built from URL-encoded map values. doNotify instead offers a plain-text chooser, and
 * every method reads "title" and "message" from the map and starts activities through
 * CookieMasters.cocosActivity.
 */
package kr.zenvavo.cookies2;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Map;

public class Share {

	public static void shareFacebook(Map fMap) {
		String title = (String) fMap.get("title");
		String message = (String) fMap.get("message");
		String url = (String) fMap.get("url");
		String shareContent = "https://m.facebook.com/sharer.php?u="
				+ URLEncoder.encode(url) + "&t=" + URLEncoder.encode(title);
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);			
	        // If that app or activity is absent, startActivity throws ActivityNotFoundException;
	        // on this path only the message is passed.
	        sharingIntent.setClassName("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
	        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

	        CookieMasters.cocosActivity.startActivity(sharingIntent);
		} catch (Exception e) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(shareContent));
			CookieMasters.cocosActivity.startActivity(i);
		}
	}

	public static void shareTwitter(Map fMap) {
		String title = (String) fMap.get("title");
		String message = (String) fMap.get("message");
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);			
	        sharingIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
	        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

	        CookieMasters.cocosActivity.startActivity(sharingIntent);

		} catch (Exception e) {
			Log.e("In Exception", "Comes here");
			// Fallback opens the compose page in a browser, with the message in its text parameter.
			Intent i = new Intent();
			i.putExtra(Intent.EXTRA_TEXT, message);
			i.setAction(Intent.ACTION_VIEW);
			// URLEncoder writes spaces as plus signs, so "hi there" becomes text=hi+there.
			i.setData(Uri.parse("https://mobile.twitter.com/compose/tweet?text=" + URLEncoder.encode(message)));

			CookieMasters.cocosActivity.startActivity(i);
		}
	}

	public static void doNotify(Map fMap) {
		Intent intent = new Intent(Intent.ACTION_SEND);

		String title = (String) fMap.get("title");
		String message = (String) fMap.get("message");

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);

		// The chooser's header is the title, and the message goes as plain text to whichever app
		// the user picks.
		CookieMasters.cocosActivity.startActivity(Intent.createChooser(intent,
				title));
	}
}
