// Stand-in for the ad manager of an ad service (not rebuilt): it shows no banner and no
// interstitial, and on exit runs the given action at once.
package com.ijoysoft.adv;

import android.app.Activity;

public class AdvManager {
	private static final AdvManager INSTANCE = new AdvManager();

	public static AdvManager getInstance() {
		return INSTANCE;
	}

	public void onCreate(Activity activity, int adLayoutId, boolean showBanner) {
	}

	public void loadInterstitialAdv(Activity activity) {
	}

	public void onExit(Activity activity, Runnable exit) {
		exit.run();
	}
}
