package com.meltanor.build.minicraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void callsReachThePlatformTheGameInstalled() {
		// start installs the test platform in Util.platform, so the calls below reach it and are
		// logged under "Platform".
		MyUnityActivityTest.start(new ArrayList<>());
		Util.ShowMoreGame();
		Util.SetAdVisible(true, 0, 0, 480, 80);
		Util.SetFullAdVisible(false);
		Util.Rate();
		Util.ShowSmallFullAd();
		Util.Buy(3);
		List<String> logged = ShadowLog.getLogsForTag("Platform").stream().map(l -> l.msg).collect(Collectors.toList());
		assertEquals(List.of("ShowMoreGame", "AdVisible=true", "FullAdVisible=false", "Rate", "ShowSmallFullAd", "Buy 3"), logged);

		Util.ShowMessage("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		long before = System.currentTimeMillis();
		long time = Util.GetTime();
		assertTrue(time >= before && time <= System.currentTimeMillis());
		// The test platform reports online, with no video ready and no small full-screen ad
		// showing.
		assertTrue(Util.IsOnline());
		assertFalse(Util.IsVideoReady());
		assertFalse(Util.IsFullScreenSmallShowing());
		// Turning reminders on through Util schedules exactly one alarm.
		Util.SetNotification(true);
		AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void flurryEventsGoOutWithAndWithoutAParameter() {
		// events is static and outlives a test, so it is emptied first.
		FlurryAgent.events.clear();
		Util.FlurryEvent("LevelStart");
		Util.FlurryEvent("Buy", "item", "Buy3");
		// An event with a parameter is recorded as its name followed by the parameter map.
		assertEquals(List.of("LevelStart", "Buy {item=Buy3}"), FlurryAgent.events);
	}
}
