/*
 * A static facade that forwards each platform operation to whichever IPlatform is stored in
 * platform, plus two Flurry helpers that call the analytics library directly. platform must be
 * assigned before any forwarding method runs; MyUnityActivity.onCreate assigns TestPlatform.
 */
package com.meltanor.build.minicraft;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Util {

	/**
	 * Null until assigned; every forwarding method dereferences it, so a call before assignment
	 * throws NullPointerException.
	 */
	static public IPlatform platform;

	static public void ShowMoreGame() {	
		platform.ShowMoreGame();
	}

	static public void SetAdVisible(boolean visible, int x, int y, int width, int height) {
		platform.SetAdVisible( visible,  x,  y,  width,  height);

	}
	static public void SetFullAdVisible(boolean visible) {
		platform.SetFullAdVisible( visible );

	}

	static public void Rate() {
		platform.Rate();

	}

	static public boolean IsOnline() {
		return platform.IsOnline();
	}

	static public long GetTime() {
		return platform.GetTime();
	}

	static public void ShowSmallFullAd() {
		platform.ShowSmallFullAd();
	}

	static public void Buy(int id) {
		platform.Buy(id);
	}

	static public boolean IsFullScreenSmallShowing() {
		return platform.IsFullScreenSmallShowing();
	}
	static public void SetNotification(boolean open) {
		platform.SetNotification(open);
	}

	static public void ShowMessage(String msg) {
		platform.ShowMessage(msg);
	}

	public static void FlurryEvent(String s) {
		FlurryAgent.logEvent(s);
	}
	
	/**
	 * Wraps one key/value pair in a map so the event is logged with a single parameter.
	 */
	public static void FlurryEvent(String s, String k, String v) {
		Map<String, String> hash = new HashMap<String, String>();
		hash.put(k, v);
		FlurryAgent.logEvent(s, hash);
	}
	
	public static void GetLastBuy() {
		platform.GetLastBuy();
	}

	public static void ReleaseBuy() {
		platform.ReleaseBuy();
	}
	
	public static void ShowVideoAd() {
		platform.ShowVideoAd();
	}
	public static boolean IsVideoReady() {
		return platform.IsVideoReady();
	}

	/**
	 * Implemented by DoodlePlatform and TestPlatform; GetLastBuy and ReleaseBuy act as a pair
	 * around the stored pending purchase, replaying it and then clearing it.
	 */
	public interface IPlatform {
		void ShowMoreGame();
		void SetAdVisible(boolean visible, int x, int y, int width, int height);
		void SetFullAdVisible(boolean visible);	
		void Rate();
		boolean IsOnline();
		long GetTime();
		void ShowSmallFullAd();
		void Buy(int id);
		void SetNotification(boolean open);
		void ShowMessage(String s);
		void GetLastBuy();
		boolean IsFullScreenSmallShowing();
		void ReleaseBuy();
		void ShowVideoAd();
		boolean IsVideoReady();
	}
}
