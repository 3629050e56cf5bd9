// Stand-in for the host platform's synonym target.
package com.miretra.core.nlp.text;

public class SynonymTarget {
	protected String id;

	public SynonymTarget(String id) {
		this.id = id;
	}

	public String getTargetID() {
		return id;
	}

	public String getTargetValue() {
		return id;
	}
}
