package com.dornetor.sdk.pgbase.google.util;

import java.util.List;

/**
 * Stand-in for the Google Play inventory: the purchases owned and not consumed.
 */
public class Inventory {
	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
