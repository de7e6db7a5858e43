package com.meltanor.build.minicraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;

import com.seldanix.sdk.SeldaNix;
import com.unity3d.player.UnityPlayer;

import app.SdkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyUnityActivityTest {

	/**
	 * Creates the game as the launcher does, on an ABI without the game's native libraries and
	 * signed with a certificate that is not the expected one; the exit statuses asked for go to exits.
	 */
	static ActivityController<MyUnityActivity> start(List<Integer> exits) {
		SdkState.reset();
		// Set before create, which reads the ABI during start-up.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
		Application app = RuntimeEnvironment.getApplication();
		// Signature bytes that match no expected certificate, so the check asks to exit.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0102") };
		ActivityController<MyUnityActivity> controller = Robolectric.buildActivity(MyUnityActivity.class);
		// Kept to be put back in the finally, so later tests run without this manager.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				// Throwing stops the exit so the test JVM lives on; the exception ends create
				// early.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			controller.create();
		} catch (RuntimeException e) {
			// Only an exception that came with an exit request is swallowed; anything else fails
			// the test.
			if (exits.isEmpty())
				throw e;
		} finally {
			System.setSecurityManager(before);
		}
		return controller;
	}

	@Test
	public void startShowsThePlayerAndAnAdThenEndsAnAppNotSignedAsExpected() {
		int shown = AdibAd.interstitials;
		List<Integer> exits = new ArrayList<>();
		MyUnityActivity activity = start(exits).get();
		UnityPlayer player = (UnityPlayer) shadowOf(activity).getContentView();
		assertEquals(List.of("init 1"), player.calls);
		assertEquals(shown + 1, AdibAd.interstitials);
		assertTrue(Util.platform instanceof MyUnityActivity.TestPlatform);
		// The signature check asked once, for status 0.
		assertEquals(List.of(0), exits);
		assertTrue(SeldaNix.instance != null);
		System.out.println("Started " + activity.getClass().getSimpleName() + ": content view " + player.getClass().getName()
				+ " " + player.calls + ", interstitials shown " + (AdibAd.interstitials - shown) + ", Util.platform "
				+ Util.platform.getClass().getSimpleName() + ", SDK started " + (SeldaNix.instance != null)
				+ ", signature check asked to exit with " + exits);
	}

	@Test
	public void lifecycleFocusConfigurationAndKeysReachThePlayer() {
		ActivityController<MyUnityActivity> controller = start(new ArrayList<>());
		MyUnityActivity activity = controller.get();
		UnityPlayer player = (UnityPlayer) shadowOf(activity).getContentView();
		// Drives the activity through start, resume and focus so each step reaches the player.
		controller.start().resume().visible().windowFocusChanged(true);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2));
		activity.finish();
		controller.pause().stop().destroy();
		// Key events arrive with code 29, KEYCODE_A, one call per action in the order dispatched.
		assertEquals(List.of("init 1", "resume", "windowFocusChanged true", "configurationChanged",
				"onKeyDown 29", "onKeyUp 29", "onKeyMultiple 29", "pause", "quit", "quit"), player.calls);
	}

	@Test
	public void messageFromTheGameThreadIsShown() throws Exception {
		start(new ArrayList<>());
		Thread game = new Thread(() -> Util.platform.ShowMessage("saved")); // no looper, as Unity's
		game.start();
		game.join();
		// The toast is posted to the main looper from the game thread, so it shows only after the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
	}
}
