// Stand-in for the host platform's synonyms of one target.
package com.miretra.core.nlp.text;

public class SynonymList {
	protected Synonym[] synonyms;

	public SynonymList(Synonym[] synonyms) {
		this.synonyms = synonyms;
	}

	public Synonym[] getSynonyms() {
		return synonyms;
	}
}
