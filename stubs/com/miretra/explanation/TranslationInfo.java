// Stand-in for the host platform's translation of a result column.
package com.miretra.explanation;

public class TranslationInfo {
	protected String fullFilterKey;
	protected String translation;

	public TranslationInfo(String fullFilterKey, String translation) {
		this.fullFilterKey = fullFilterKey;
		this.translation = translation;
	}

	public String getFullFilterKey() {
		return fullFilterKey;
	}

	public String getTranslation() {
		return translation;
	}
}
