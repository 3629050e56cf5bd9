// Stand-in for the host platform's hint actuation agent: answers an actuation with one interaction showing it.
package com.miretra.hint;

import com.miretra.core.agents.StandardAgent;
import com.miretra.core.io.DisplayInteraction;
import com.miretra.core.nlp.text.action.XmlActuation;
import com.miretra.utils.log.LogManager;

import java.util.Vector;

public class HintActuationAgent extends StandardAgent {
	protected static LogManager log = new LogManager(HintActuationAgent.class);

	protected Integer maxResults = Integer.valueOf(50);

	public void setMaxResults(Integer maxResults) {
		this.maxResults = maxResults;
	}

	/**
	 * Returns the interactions for the actuation.
	 */
	public Vector handleActuation(XmlActuation actuation) {
		Vector interactions = new Vector();
		interactions.add(new DisplayInteraction(actuation.toString()));
		return interactions;
	}
}
