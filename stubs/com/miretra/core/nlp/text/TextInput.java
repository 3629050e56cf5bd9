// Stand-in for the host platform's typed input: runs of letters and digits are words, every other non-space character a symbol.
package com.miretra.core.nlp.text;

import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.coreBase.nlp.text.FocusBase;

import java.util.ArrayList;
import java.util.List;

public class TextInput extends Input {
	protected String originalInput;
	protected List usedSynonyms = new ArrayList();

	public TextInput(String text) {
		this(null, text);
	}

	public TextInput(ChainIdentifier chain, String text) {
		this.chain = chain;
		this.text = text;
		this.originalInput = text;
		List list = new ArrayList();
		int i = 0;
		while (i < text.length()) {
			int start = i;
			if (Character.isLetterOrDigit(text.charAt(i))) {
				while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) {
					i++;
				}
				list.add(new TextToken(text.substring(start, i), (byte) 0, new FocusBase(start, i - 1)));
			} else {
				if (!Character.isWhitespace(text.charAt(i))) {
					list.add(new TextToken(text.substring(i, i + 1), (byte) 3, new FocusBase(i, i)));
				}
				i++;
			}
		}
		tokens = (TextToken[]) list.toArray(new TextToken[list.size()]);
	}

	public TextToken[] getTextTokens() {
		return tokens;
	}

	public String getOriginalInput() {
		return originalInput;
	}

	public List getUsedSynonyms() {
		return usedSynonyms;
	}
}
