// Stand-in for the search Hub's result paragraph: an in-process replacement, no network.
package com.omniq.query;

/** A paragraph of a found document: a database document has one, its doc_content. */
public class ResultParagraph {
	private final String text;

	ResultParagraph(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
