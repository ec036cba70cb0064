package com.fenvorix.iab.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the store says the user owns.
 */
public class Inventory {

	List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
