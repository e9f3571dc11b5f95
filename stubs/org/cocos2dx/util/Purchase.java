// Stand-in for the billing helper's purchase: the sku that was bought.
package org.cocos2dx.util;

public class Purchase {
	final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String toString() {
		return "Purchase(" + sku + ")";
	}
}
