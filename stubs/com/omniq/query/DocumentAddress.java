// Stand-in for the search Hub's document address: an in-process replacement, no network.
package com.omniq.query;

/** Names a found document by its id, the doc_ref of its row. */
public class DocumentAddress {
	private final int id;

	DocumentAddress(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
