// Stand-in for the host platform's token: its text, type and focus; equal when text and focus are.
package com.miretra.core.nlp.text;

import com.miretra.coreBase.nlp.text.FocusBase;
import com.miretra.coreBase.nlp.text.FocusCache;

public class TextToken {
	protected String text;
	protected byte type;
	protected FocusBase focus;

	public TextToken(String text) {
		this(text, (byte) 0, FocusCache.getFocus());
	}

	public TextToken(String text, TokenType type, FocusBase focus) {
		this(text, type.type, focus);
	}

	public TextToken(String text, byte type, FocusBase focus) {
		this.text = text;
		this.type = type;
		this.focus = focus;
	}

	public String getText() {
		return text;
	}

	public String getLowerCase() {
		return text.toLowerCase();
	}

	public byte getTokenTypeByte() {
		return type;
	}

	public boolean isCommon() {
		return false;
	}

	public FocusBase getFocusLite() {
		return focus;
	}

	public void setFocusLite(FocusBase focus) {
		this.focus = focus;
	}

	public boolean equals(Object o) {
		return o instanceof TextToken && text.equals(((TextToken) o).text) && focus.equals(((TextToken) o).focus);
	}

	public int hashCode() {
		return text.hashCode() + focus.hashCode();
	}

	public String toString() {
		return text;
	}
}
