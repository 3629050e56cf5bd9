// Stand-in for the search Hub's document group: an in-process replacement, no network.
package com.omniq.repository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A named set of document stores that queries search together. */
public class DocumentGroup {
	private final int id;
	String name;
	Set<DocumentStoreAddress> storeAddresses;

	DocumentGroup(int id, String name, Set<DocumentStoreAddress> storeAddresses) {
		this.id = id;
		this.name = name;
		this.storeAddresses = new HashSet<>(storeAddresses);
	}

	public int getId() {
		return id;
	}

	/**
	 * The documents of each of the group's stores (doc_ref to doc_content); the query side
	 * calls it under the hub's lock.
	 */
	public List<Map<Integer, String>> getDocuments() {
		List<Map<Integer, String>> documents = new ArrayList<>();
		for (DocumentStoreAddress address : storeAddresses) {
			DocumentStoreInfo info = DocumentStoreManager.stores.get(address.getStoreId());
			if (info != null) documents.add(info.documents);
		}
		return documents;
	}
}
