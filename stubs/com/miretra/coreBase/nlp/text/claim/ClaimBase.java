// Stand-in for the host platform's claim on an input.
package com.miretra.coreBase.nlp.text.claim;

import com.miretra.coreBase.nlp.text.InputBase;

public class ClaimBase {
	protected InputBase input;

	public ClaimBase(InputBase input) {
		this.input = input;
	}

	public InputBase getInputBase() {
		return input;
	}
}
