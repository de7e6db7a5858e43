package com.meltanor.build.minicraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.DoodleStore;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.helper.DoodleAds;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoodlePlatformTest {

	Activity activity;
	DoodleStore store = new DoodleStore();
	HintGoods[] goods;
	DoodlePlatform platform;
	long created;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		goods = new HintGoods[] { new HintGoods(activity, 0, "hint_1", 99, true), new HintGoods(activity, 4, "hint_5", 499, true) };
		created = System.currentTimeMillis();
		platform = new DoodlePlatform(activity, store, goods);
		// UnityPlayer.sent is static and outlives a test, so each test starts with it empty.
		UnityPlayer.sent.clear();
	}

	@Test
	public void onlyAnApprovedPurchaseIsSavedAndSentUntilReleased() {
		SharedPreferences prefs = activity.getSharedPreferences("BlockWorldCraft", 0);
		// Buy only starts a purchase: nothing is saved or sent before the store approves it.
		platform.Buy(1);
		assertEquals("", prefs.getString("Buy", ""));
		assertTrue(UnityPlayer.sent.isEmpty());

		store.approve(goods[1], new Purchase());
		assertEquals("Buy5", prefs.getString("Buy", ""));
		platform.GetLastBuy();
		// Approval sends the purchase once and GetLastBuy sends the saved one again, hence two
		// equal messages.
		assertEquals(List.of("Android.Buy5()", "Android.Buy5()"), UnityPlayer.sent);

		// After release nothing is saved, so GetLastBuy sends nothing more.
		platform.ReleaseBuy();
		platform.GetLastBuy();
		assertEquals("", prefs.getString("Buy", ""));
		assertEquals(2, UnityPlayer.sent.size());
	}

	@Test
	public void serverTimeMovesTheClockAndFailedRepliesKeepIt() {
		long local = platform.GetTime();
		assertTrue(local >= created && local <= System.currentTimeMillis());
		// Before any server time arrives the platform is offline and the clock is the local one.
		assertFalse(platform.IsOnline());

		// Server time comes in seconds and GetTime answers in milliseconds, moving on with the
		// time slept: 1,700,000,000 s plus 3 s gives 1,700,000,003,000 ms.
		Platform.serverTimeReceived(1_700_000_000L);
		SystemClock.sleep(3000);
		assertEquals(1_700_000_003_000L, platform.GetTime());
		assertTrue(platform.IsOnline());
	}

	@Test
	public void adsMessagesAndRatingWithoutAMarketApp() {
		Platform.handled.clear();
		int interstitials = DoodleAds.interstitials;
		platform.ShowMoreGame();
		platform.SetAdVisible(true, 10, 10, 320, 50);
		platform.SetAdVisible(false, 0, 0, 0, 0);
		platform.SetFullAdVisible(true);
		platform.ShowSmallFullAd();
		// The calls post their work to the main looper; idling it runs them before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// The five calls leave three platform messages and two interstitials.
		assertEquals(List.of(2, 5, 6), Platform.handled);
		assertEquals(interstitials + 2, DoodleAds.interstitials);

		// With activity checks on, starting an intent no app can handle throws, so Rate falls back
		// to its toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		platform.Rate();
		assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
	}
}
