// Stand-in for the Doodle game center's global values: the last server time (seconds) and the
// day a daily bonus was last given, counted in days since the epoch.
package com.doodlemobile.gamecenter.cache;

public class DGlobalPrefences {

	public static long serverTime;
	static long bonusDay = -1;

	/** Days since the last bonus day (0 when none was set). */
	public static int GetBonusDayCount(long time) {
		return bonusDay < 0 ? 0 : (int) (time / 86400 - bonusDay);
	}

	public static void SetBonusDay(long time) {
		bonusDay = time / 86400;
	}
}
