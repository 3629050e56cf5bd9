// Stand-in for the search Hub's result document: an in-process replacement, no network.
package com.omniq.query;

/** A document a query found. */
public class ResultDocument {
	private final DocumentAddress address;
	private final ResultParagraph[] paragraphs;

	ResultDocument(DocumentAddress address, ResultParagraph[] paragraphs) {
		this.address = address;
		this.paragraphs = paragraphs;
	}

	public DocumentAddress getAddress() {
		return address;
	}

	public ResultParagraph[] getParagraphs() {
		return paragraphs;
	}
}
