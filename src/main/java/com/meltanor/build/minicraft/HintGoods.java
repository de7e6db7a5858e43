/*
 * A store item that, on a successful purchase, saves its reward name under "Buy" in the
 * "BlockWorldCraft" preferences and notifies Unity at once; DoodlePlatform.GetLastBuy can resend
 * the saved name later.
 */
package com.meltanor.build.minicraft;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.Goods;
import com.unity3d.player.UnityPlayer;

public class HintGoods extends Goods {

	static String[] all = new String[] { "Buy1", "Buy2",
			"Buy3", "Buy4",
			"Buy5", "Buy6",
			"Buy7"
	};
	public String buy;
	Activity activity;
	public HintGoods(Activity activity, int pos,
			String googleID, int price,
			boolean consume) {
		super(googleID);
		this.activity = activity;
		// pos selects the reward name, so it must be 0 to 6; for example pos 2 gives Buy3.
		buy = all[pos];
	}

	@Override
	public void onPurchaseSuccess(Purchase purchaseSP) {
		SharedPreferences preferences = activity.getSharedPreferences("BlockWorldCraft", Context.MODE_PRIVATE);
		preferences.getString("LastBuy", "");
		preferences.edit().putString("Buy", buy).apply();
		UnityPlayer.UnitySendMessage("Android", buy, "");
	}

}
