// Stand-in for the search Hub's query results: an in-process replacement, no network.
package com.omniq.query;

/** The documents a query found, best first. */
public class ResultSet {
	private final ResultDocument[] resultDocuments;

	ResultSet(ResultDocument[] resultDocuments) {
		this.resultDocuments = resultDocuments;
	}

	public ResultDocument[] getResultDocuments() {
		return resultDocuments;
	}
}
