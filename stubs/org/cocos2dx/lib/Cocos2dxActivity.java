// Stand-in for the cocos2d-x engine's activity: a plain Activity. The engine itself (its GL view
// and script runtime) is not rebuilt; the script's calls come in through CookieMasters.doNotify.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
