// Stand-in for the host platform's actuation: the chosen interpretation, with the claim it was made from.
package com.miretra.core.nlp.text;

import com.miretra.coreBase.nlp.text.claim.ClaimBase;

public interface ActuationInterface {
	ClaimBase getClaim();
}
