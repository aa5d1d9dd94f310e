/*
 * Adds a smart-size banner ad view to the activity's ad container and requests an ad, making the
 * container visible only once an ad has loaded.
 */
package tool.media.video.trimmer.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import video.editor.converter.trimmer.R;

public class AdUtil {

	/**
	 * 显示Ad
	 */
	public static void showAD(final Activity act) {
		AdView adView = new AdView(act);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);

		// The activity's layout must contain a LinearLayout with this id for the cast and addView
		// to succeed.
		final LinearLayout adContainer = (LinearLayout) act.findViewById(R.id.adlayout);
		adContainer.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adContainer.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(adRequest);
	}
}
