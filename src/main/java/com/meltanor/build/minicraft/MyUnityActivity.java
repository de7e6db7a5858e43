/*
 * Hosts the Unity player as the app's only view, forwarding lifecycle, focus, configuration and
 * key events to it. onCreate initialises the ad and SDK libraries, builds the player from its own
 * settings, installs TestPlatform as the target of Util's static calls, and ends the process if no
 * signing certificate hashes to the expected value. TestPlatform answers platform calls with a log
 * line, a constant, the wall clock or nothing, except ShowMessage and SetNotification, which act.
 */
package com.meltanor.build.minicraft;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.seldanix.sdk.SeldaNix;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyUnityActivity extends Activity
{	
	static {
		// The native libraries are loaded only on armeabi-v7a devices; other ABIs start without
		// them.
		if (Build.CPU_ABI.equals("armeabi-v7a"))
		{
			System.loadLibrary("c");
			System.loadLibrary("c++_shared");
			System.loadLibrary("tbb");
			System.loadLibrary("mc");
		}
	}
	
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AdibAd.init(getApplication());
		SeldaNix.initialize(this);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		// Window features must be requested before setContentView, which follows below; a later
		// request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mUnityPlayer = new UnityPlayer(this);
		Bundle data = mUnityPlayer.getSettings();
		
		// The status bar is hidden unless the player settings set hide_status_bar to false.
		if (data.getBoolean("hide_status_bar", true) == true)
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		int glesMode = mUnityPlayer.getSettings().getInt(
				"gles_mode", 1);
		
        mUnityPlayer.init(glesMode, true);
		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		AdibAd.showInterstitial(this);
		playerView.requestFocus();
		// From here Util's static methods reach TestPlatform, so Buy only logs and IsOnline always
		// returns true.
		Util.platform = new TestPlatform(this);
		// The check runs after the view is shown; a mismatch exits the whole process rather than
		// just finishing the activity.
		if (!isPNGame()) {
			System.exit(0);
		}
	}

	// True if the app is signed with the expected certificate.
	private boolean isPNGame() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// One matching signature is enough; no match or a missing package returns false.
			for (Signature signature : info.signatures) {
				String hash = getSignatureHash(signature.toByteArray());
				if ("RtYkka0v5BBgFdJzNS8rEl6Gwns=".equals(hash)) {
					return true;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private String getSignatureHash(byte[] signature) {
		try {
			// The digest is Base64-encoded and then trimmed, since Base64.DEFAULT appends a line
			// break that would stop an exact string match.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature);
			return Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// A null hash never equals the expected string, so this path fails the check.
			return null;
		}
	}

	// Quit Unity
	@Override protected void onDestroy ()
	{
		super.onDestroy();
		mUnityPlayer.quit();
	}
	
	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		// Quitting here releases the player as soon as the activity is finishing; onDestroy also
		// calls quit.
		if (isFinishing())
			mUnityPlayer.quit();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{ return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyDown(keyCode, event);}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
		{ return mUnityPlayer.onKeyUp(keyCode, event); }

	private UnityPlayer mUnityPlayer;
	
	public class TestPlatform implements Util.IPlatform{

		public TestPlatform(Activity activity)
		{
			this.activity = activity;
		}
		Activity activity;
		@Override
		public void ShowMoreGame() {
			Log.d("Platform","ShowMoreGame");
		}

		@Override
		public void SetAdVisible(boolean visible, int x, int y, int width, int height) {
			Log.d("Platform","AdVisible=" + visible);
				
		}

		@Override
		public void SetFullAdVisible(boolean visible) {
			Log.d("Platform","FullAdVisible=" + visible);
		}

		@Override
		public void Rate() {
			Log.d("Platform","Rate");
		
		}

		@Override
		public boolean IsOnline() {
			Log.d("Platform","IsOnline");
			// Reports online regardless of the actual network state.
			return true;
		}

		@Override
		public long GetTime() {
			// Plain wall-clock time, without the server correction DoodlePlatform applies.
			return System.currentTimeMillis();
		}

		@Override
		public void ShowSmallFullAd() {
			Log.d("Platform","ShowSmallFullAd");
		}

		@Override
		public void Buy(int id) {
			Log.d("Platform","Buy " + id);

		}

		@Override
		public void SetNotification(boolean open) {
			AlarmReceiver.setNotification(activity,open);
		}

		@Override
		public void ShowMessage(final String msg) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void GetLastBuy() {
			
		}

		@Override
		public boolean IsFullScreenSmallShowing() {
			return false;
		}

		@Override
		public void ReleaseBuy() {
			
		}

		@Override
		public void ShowVideoAd() {
			
		}

		@Override
		public boolean IsVideoReady() {
			return false;
		}

	}
}
