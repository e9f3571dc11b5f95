package org.cocos2dx.util;

/** Test code alone: sets the billing stand-in's account paid or unpaid, and what it owns. */
public final class Billing {
	public static void reset(boolean paid) {
		IabHelper.paid = paid;
		IabHelper.owned.clear();
	}

	public static void own(String sku) {
		IabHelper.owned.put(sku, new Purchase(sku));
	}

	public static boolean owns(String sku) {
		return IabHelper.owned.containsKey(sku);
	}
}
