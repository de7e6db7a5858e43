// Stand-in for Google Play Billing's purchase record: a plain object, as the game reads nothing
// from it.
package com.android.billingclient.api;

public class Purchase {
}
