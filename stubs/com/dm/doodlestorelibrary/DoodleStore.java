// Stand-in for the Doodle store (billing): there is no billing service here, so buy leaves the
// purchase unpaid and pending. Only approve, called by a test, pays a pending purchase and calls
// the item's onPurchaseSuccess.
package com.dm.doodlestorelibrary;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class DoodleStore {

	/** Items asked for with buy and not paid yet. */
	private final List<Goods> pending = new ArrayList<>();

	public void buy(Goods goods) {
		Log.i("DoodleStore", "no billing service here: " + goods.id + " left unpaid");
		pending.add(goods);
	}

	public void approve(Goods goods, Purchase purchase) {
		if (!pending.remove(goods))
			throw new IllegalStateException(goods.id + " was not asked for");
		goods.onPurchaseSuccess(purchase);
	}
}
