// Stand-in for the Adib ad service: no ad network here. init does nothing; showInterstitial
// counts the interstitials asked for.
package com.meltanor.build.minicraft;

import android.app.Activity;
import android.app.Application;

public class AdibAd {

	static int interstitials;

	static void init(Application application) {
	}

	static void showInterstitial(Activity activity) {
		interstitials++;
	}
}
