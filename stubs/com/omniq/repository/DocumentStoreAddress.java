// Stand-in for the search Hub's document store address: an in-process replacement, no network.
package com.omniq.repository;

/** Names one document store of the hub by its id. */
public class DocumentStoreAddress {
	private final int storeId;

	DocumentStoreAddress(int storeId) {
		this.storeId = storeId;
	}

	public int getStoreId() {
		return storeId;
	}
}
