// Stand-in for the host platform's explanation engine: looks up the translation of a column key.
package com.miretra.explanation;

import java.util.Map;

public class ExplanationEngine {
	/**
	 * The key is an interpretation path and a column name; without a translation the column
	 * name is shown.
	 */
	public static TranslationInfo getTranslationInfo(String key, Map translations, Map map) {
		String fullKey = key.trim();
		String translation = (String) translations.get(fullKey);
		if (translation == null) {
			translation = fullKey.substring(fullKey.lastIndexOf(' ') + 1);
		}
		return new TranslationInfo(fullKey, translation);
	}
}
