// Stand-in for the Doodle ads helper: no ad network here. It counts the interstitials asked for,
// shows no video, and never has a video ready.
package com.doodlemobile.helper;

import android.util.Log;

public class DoodleAds {

	public static int interstitials;

	public static void showInterstitial() {
		interstitials++;
	}

	public static void showVideoAds() {
		Log.i("DoodleAds", "no video ad here");
	}

	public static boolean isVideoAdsReady() {
		return false;
	}
}
