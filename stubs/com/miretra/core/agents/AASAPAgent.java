// Stand-in for the host platform's agent with a synonym table.
package com.miretra.core.agents;

import com.miretra.core.nlp.text.SynonymTable;

public class AASAPAgent extends StandardAgent {
	protected SynonymTable synonymTable;

	public SynonymTable getSynonymTable() {
		return synonymTable;
	}
}
