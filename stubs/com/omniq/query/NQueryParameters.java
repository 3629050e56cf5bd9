// Stand-in for the search Hub's query parameters: an in-process replacement, no network.
package com.omniq.query;

/** What QueryManager.executeQuery searches for, where, and how many results it answers. */
public class NQueryParameters {
	String terms = "";
	int resultsOffset;
	int resultsLength;
	int numberOfParagraphs;
	/** In percent of the known terms. */
	int minDocumentRelevance;
	boolean scoreUnknownTerms;
	int[] documentGroupIds = new int[0];

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public void setResultsOffset(int resultsOffset) {
		this.resultsOffset = resultsOffset;
	}

	public void setResultsLength(int resultsLength) {
		this.resultsLength = resultsLength;
	}

	public void setNumberOfParagraphs(int numberOfParagraphs) {
		this.numberOfParagraphs = numberOfParagraphs;
	}

	public void setMinDocumentRelevance(int minDocumentRelevance) {
		this.minDocumentRelevance = minDocumentRelevance;
	}

	public void setScoreUnknownTerms(boolean scoreUnknownTerms) {
		this.scoreUnknownTerms = scoreUnknownTerms;
	}

	public void setDocumentGroupIds(int[] documentGroupIds) {
		this.documentGroupIds = documentGroupIds;
	}
}
