// Stand-in for the host platform's parser settings.
package com.miretra.core.nlp.text;

public class ParserParameters {
	public static String getFileEncoding() {
		return "UTF-8";
	}
}
