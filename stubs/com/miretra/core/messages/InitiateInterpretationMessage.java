// Stand-in for the host platform's message that hands an input down the chain.
package com.miretra.core.messages;

import com.miretra.core.nlp.text.Input;

public class InitiateInterpretationMessage {
	protected Input input;

	public InitiateInterpretationMessage(Input input) {
		this.input = input;
	}

	public Input getInput() {
		return input;
	}
}
