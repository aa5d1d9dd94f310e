// Stand-in for an app-wall ad service (not rebuilt): opening the wall does nothing.
package com.ijoysoft.appwall;

import android.app.Activity;

public class AppWallConfig {

	public static void IntentActivity(Activity activity) {
	}
}
