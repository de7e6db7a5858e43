// Stand-in for the Doodle game center's Resources: only its server time callback.
package com.doodlemobile.gamecenter.fullscreen;

public class Resources {

	public interface GetServerTimeListener {
		void onServerTimeRecived(long serverTime);
	}
}
