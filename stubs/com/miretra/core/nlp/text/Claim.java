// Stand-in for the host platform's claim on an input.
package com.miretra.core.nlp.text;

import com.miretra.coreBase.nlp.text.InputBase;
import com.miretra.coreBase.nlp.text.claim.ClaimBase;

public class Claim extends ClaimBase {
	public Claim(InputBase input) {
		super(input);
	}
}
