// Stand-in for the host platform's token type: 0 a word, 3 a symbol.
package com.miretra.core.nlp.text;

public class TokenType {
	protected byte type;

	public TokenType(byte type) {
		this.type = type;
	}
}
