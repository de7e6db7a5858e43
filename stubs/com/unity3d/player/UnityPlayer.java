// Stand-in for the Unity engine's player: a plain, empty view with a settings bundle. It runs no
// game; it records the lifecycle, focus, configuration and key calls it gets in calls, and logs
// every UnitySendMessage and keeps it in sent, so tests can read them.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	/** Every UnitySendMessage, as "object.method(argument)". */
	public static final List<String> sent = new ArrayList<>();
	/** The calls this player got, e.g. "pause", "windowFocusChanged true", "onKeyDown 29". */
	public final List<String> calls = new ArrayList<>();
	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String object, String method, String argument) {
		Log.i("Unity", "UnitySendMessage " + object + "." + method + "(" + argument + ")");
		sent.add(object + "." + method + "(" + argument + ")");
	}

	public Bundle getSettings() {
		return settings;
	}

	public View getView() {
		return this;
	}

	public void init(int glesMode, boolean trueColor8888) {
		calls.add("init " + glesMode);
	}

	public void quit() {
		calls.add("quit");
	}

	public void pause() {
		calls.add("pause");
	}

	public void resume() {
		calls.add("resume");
	}

	public void configurationChanged(Configuration newConfig) {
		calls.add("configurationChanged");
	}

	public void windowFocusChanged(boolean hasFocus) {
		calls.add("windowFocusChanged " + hasFocus);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		calls.add("onKeyMultiple " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		calls.add("onKeyDown " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		calls.add("onKeyUp " + keyCode);
		return true;
	}
}
