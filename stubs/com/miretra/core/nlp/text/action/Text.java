// Stand-in for the host platform's text of an actuation: holds the claimed input as a string.
package com.miretra.core.nlp.text.action;

public class Text {
	private final String value;

	public Text(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
