// Stand-in for the Doodle game center: there is no game server here, so getServerTime reports
// failure (-1) to the listener; serverTimeReceived hands a reply to it, as the server's answer
// would. getHandler's handler logs the messages 2 (more games), 5 (show banner) and 6 (hide banner)
// and keeps them in handled.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

import java.util.ArrayList;
import java.util.List;

public class Platform {

	public static final List<Integer> handled = new ArrayList<>();
	private static Resources.GetServerTimeListener listener;

	public static void setGetServerTimeListener(Resources.GetServerTimeListener l) {
		listener = l;
	}

	public static void getServerTime() {
		serverTimeReceived(-1);
	}

	public static void serverTimeReceived(long serverTime) {
		if (listener != null)
			listener.onServerTimeRecived(serverTime);
	}

	public static Handler getHandler(Activity activity) {
		return new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2 || msg.what == 5 || msg.what == 6) {
					Log.i("Platform", "message " + msg.what);
					handled.add(msg.what);
				}
			}
		};
	}
}
