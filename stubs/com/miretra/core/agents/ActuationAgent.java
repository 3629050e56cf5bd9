// Stand-in for the host platform's actuation agent: turns an actuation into interactions and hands them on.
package com.miretra.core.agents;

import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.nlp.text.ActuationInterface;

import java.util.Vector;

public abstract class ActuationAgent extends StandardAgent {
	public ActuationAgent() {
	}

	public ActuationAgent(String name, String network, String password) {
		super(name, network, password);
	}

	public abstract void getExecutions(ActuationInterface actuation, Vector interactions);

	public abstract void handleInteractions(Vector interactions, ChainIdentifier chain);

	/**
	 * What the host calls with an actuation for this agent.
	 */
	public void handleActuation(ChainIdentifier chain, ActuationInterface actuation) {
		Vector interactions = new Vector();
		getExecutions(actuation, interactions);
		handleInteractions(interactions, chain);
	}
}
