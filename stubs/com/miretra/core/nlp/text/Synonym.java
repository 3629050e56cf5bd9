// Stand-in for the host platform's synonym.
package com.miretra.core.nlp.text;

public class Synonym {
	protected String value;

	public Synonym(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
