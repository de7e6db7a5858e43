/*
 * Connects the game's platform calls to the Doodle ad, store and game-center libraries, and keeps
 * a clock that server time can correct. The constructor pairs an elapsed-realtime reading with the
 * wall clock, registers a listener that rebases that pair when a server time arrives, then
 * requests one; GetTime adds the time elapsed since the pair was taken. HintGoods records
 * purchases under the "Buy" key of the "BlockWorldCraft" preferences, which GetLastBuy replays to
 * Unity and ReleaseBuy clears. IsOnline stays false until a valid server time has been received.
 */
package com.meltanor.build.minicraft;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.dm.doodlestorelibrary.DoodleStore;
import com.dm.doodlestorelibrary.Goods;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.helper.DoodleAds;
import com.unity3d.player.UnityPlayer;

class DoodlePlatform implements Util.IPlatform {

	Activity activity;
	SharedPreferences preferences;
	DoodleStore store;
	/**
	 * Indexed by the id passed to Buy; an id outside its bounds throws
	 * ArrayIndexOutOfBoundsException.
	 */
	Goods[] goods;
	public DoodlePlatform(Activity activity, DoodleStore store ,Goods[]goods)
	{
		this.activity = activity;
		preferences = activity.getSharedPreferences("BlockWorldCraft",
		        Context.MODE_PRIVATE);
		// current and serverTime form a pair: GetTime returns serverTime plus the milliseconds
		// elapsed since current was read, so until the server answers the clock follows the device
		// wall clock.
		current = SystemClock.elapsedRealtime();
		serverTime = System.currentTimeMillis();
				this.store = store;
		this.goods = goods;
		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
			
			@Override
			public void onServerTimeRecived(long serverTime) {
	    		Log.e("ServerTime", "ServerTime: " + serverTime);
	    		// Negative values, including -1, mean the request failed; the local clock pair is
	    		// left as it was and isServerTime is not set.
	    		if (serverTime == -1 || serverTime < 0)
	    		{
	    			Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
	    		}else 
				{
					isServerTime = true;
	        		DGlobalPrefences.serverTime = serverTime;
	        		DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
	        		DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
	        		
					// Both halves of the pair are reset together; the server value is multiplied
					// by 1000 so it adds on the same millisecond scale as elapsedRealtime.
					current = SystemClock.elapsedRealtime();
					DoodlePlatform.this.serverTime = DGlobalPrefences.serverTime * 1000L;
				}
			}
		});
		// Requested only after the listener is registered, so any reply has a receiver.
		getTime();
	}
	
	long current;
	long serverTime;
	/**
	 * Set only when a non-negative server time arrives and never reset here; IsOnline depends on
	 * it.
	 */
	boolean isServerTime = false;
	void getTime()
	{
		// get server time
		Platform.getServerTime();
	}
	
	public void ShowMoreGame() {
		Platform.getHandler(activity).sendEmptyMessage(2);

	}

	public void SetAdVisible(boolean visible, int x, int y, int width, int height) {
		if (visible) {
			Message m = Message.obtain(Platform.getHandler(activity), 5, 14, 12, new Rect(0, 0, 480,80));
			m.sendToTarget();
		} else {
			Platform.getHandler(activity).sendEmptyMessage(6);
		}
		
	}
	public void SetFullAdVisible(boolean visible) {
		Log.e("FullScreen", "SetFullAdVisible");
		if (visible)
		{
			DoodleAds.showInterstitial();
		}
	}
	
	private void launchMarket() {
        Uri uri = Uri.parse("myket://comment?id=" + activity.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Only ActivityNotFoundException is caught here; any other exception reaches Rate, which
        // reports it through ShowMessage.
        try {
            activity.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
	@Override
	public void Rate() {
		try {
			launchMarket();
		} catch (Exception e) {
			ShowMessage("unable to find market app");
		}
	
	}

	@Override
	public boolean IsOnline() {
		try{
		    ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    // A connected network is not enough: a server time must also have been received, so a
		    // device that never reached the server reports offline.
		    return netInfo != null && netInfo.isConnectedOrConnecting() && isServerTime;
		}catch (Exception e) {
			// Any failure, such as a missing connectivity service, counts as offline.
			return false;
		}
		
	}

	@Override
	public long GetTime() {
		// Each call sends a new server-time request; any reply rebases the clock through the
		// listener.
		getTime();
		// For example, with current 10,000 and serverTime 50,000, a call when elapsedRealtime
		// reads 15,000 returns 55,000.
		return SystemClock.elapsedRealtime() - current + serverTime;
	}

	@Override
	public void ShowSmallFullAd() {
		Log.e("FullScreen", "SetFullAdVisible2222");
		DoodleAds.showInterstitial();
	}

	@Override
	public void Buy(int id) {
		store.buy(goods[id]);
	}

	@Override
	public void SetNotification(boolean open) {
		AlarmReceiver.setNotification(activity,open);
	}

	@Override
	public void ShowMessage(final String msg) {
		// Toasts must be shown on the UI thread, so the call is posted there and this method can
		// be called from any thread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void GetLastBuy() {
		String s = preferences.getString("Buy", "");
		Log.e("Buy", " last id " + s);
		// An empty string means no pending purchase; otherwise the stored value, such as Buy3, is
		// the method name invoked on the Unity object Android.
		if (s.length() > 0)		
		{
			UnityPlayer.UnitySendMessage("Android", s, "");
		}
	}

	@Override
	public boolean IsFullScreenSmallShowing() {
		return false;
	}

	@Override
	public void ReleaseBuy() {
		Log.e("Buy", " release last buy");
		// apply writes to disk asynchronously, but the in-memory value read back on the next line
		// is already empty.
		preferences.edit().putString("Buy", "").apply();
		Log.e("Buy", " last id " + preferences.getString("Buy", ""));
	}

	@Override
	public void ShowVideoAd() {
		DoodleAds.showVideoAds();
	}

	@Override
	public boolean IsVideoReady() {
		return DoodleAds.isVideoAdsReady();
	}

}
