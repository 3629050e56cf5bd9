// Stand-in for the search Hub's document store information: an in-process replacement, no network.
package com.omniq.repository;

import com.omniq.repository.db.DBDocumentStoreOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One document store: its settings, the documents of its last good import (doc_ref to
 * doc_content) and the error of its last import, if that failed.
 */
public class DocumentStoreInfo {
	private final DocumentStoreAddress address;
	DBDocumentStoreOptions options;
	Map<Integer, String> documents = new LinkedHashMap<>();
	Exception importError;

	DocumentStoreInfo(int storeId, DBDocumentStoreOptions options) {
		this.address = new DocumentStoreAddress(storeId);
		this.options = options;
	}

	public DocumentStoreAddress getAddress() {
		return address;
	}

	public boolean hasImportError() {
		return importError != null;
	}

	public Exception getImportError() {
		return importError;
	}
}
