// Stand-in for the host platform's database match: a token and the value it matched; equal when both are.
package com.miretra.core.nlp.text;

public class DBToken {
	protected TextToken token;
	protected String value;
	protected boolean exactMatch;
	protected boolean inexactMatch;
	protected boolean wordBoundaryMatch;

	public DBToken(TextToken token, String value) {
		this.token = token;
		this.value = value;
	}

	public TextToken getToken() {
		return token;
	}

	public String getValue() {
		return value;
	}

	public boolean isExactMatch() {
		return exactMatch;
	}

	public void setExactMatch(boolean exactMatch) {
		this.exactMatch = exactMatch;
	}

	public void setInexactMatch(boolean inexactMatch) {
		this.inexactMatch = inexactMatch;
	}

	public void setWordBoundaryMatch(boolean wordBoundaryMatch) {
		this.wordBoundaryMatch = wordBoundaryMatch;
	}

	public boolean equals(Object o) {
		return o instanceof DBToken && token.equals(((DBToken) o).token) && value.equals(((DBToken) o).value);
	}

	public int hashCode() {
		return token.hashCode() + value.hashCode();
	}

	public String toString() {
		return value + (exactMatch ? " (exact)" : "");
	}
}
