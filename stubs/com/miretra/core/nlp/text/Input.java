// Stand-in for the host platform's input: the text of a chain, its tokens and context.
package com.miretra.core.nlp.text;

import com.miretra.core.io.Context;
import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.coreBase.nlp.text.FocusBase;
import com.miretra.coreBase.nlp.text.FocusCache;
import com.miretra.coreBase.nlp.text.InputBase;

public abstract class Input extends InputBase {
	protected ChainIdentifier chain;
	protected String text;
	protected TextToken[] tokens = new TextToken[0];
	protected Context context;
	protected Input previousInput;
	protected Object userProfile;

	public ChainIdentifier getChainID() {
		return chain;
	}

	public Object getData() {
		return text;
	}

	public TextToken[] getTokens() {
		return tokens;
	}

	public Context getContext() {
		return context;
	}

	public Input getPreviousInput() {
		return previousInput;
	}

	public Object getUserProfile() {
		return userProfile;
	}

	/**
	 * The focus that covers both.
	 */
	public FocusBase getFocus(FocusBase a, FocusBase b) {
		return FocusCache.add(a, b);
	}

	public String toString() {
		return text;
	}
}
