// Stand-in for the Doodle store library's item: an id, and the callback the store calls when a
// purchase of it is paid.
package com.dm.doodlestorelibrary;

import com.android.billingclient.api.Purchase;

public abstract class Goods {

	public final String id;

	public Goods(String id) {
		this.id = id;
	}

	public abstract void onPurchaseSuccess(Purchase purchase);
}
