// Stand-in for the old ad SDK's AdView (an ad service is not rebuilt here): a grey banner-sized
// box that loads no ad and opens no connection.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	public AdView(final Activity activity, final AdSize adSize, final String adUnitId) {
		super(activity);
		final float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
		setBackgroundColor(Color.LTGRAY);
	}

	/** Fetches nothing: there is no ad network here. */
	public void loadAd(final AdRequest request) {
	}
}
