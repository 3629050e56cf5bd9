// Stand-in for the host platform's network table: the agents, their down chain links and the messages they broadcast.
package com.miretra.core.kernel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class NetworkTable {
	protected List agents = new ArrayList();
	protected Map downChain = new HashMap();
	protected List messages = new ArrayList();

	/**
	 * Joins the agent to this network.
	 */
	public void add(Agent agent) {
		agent.networkTable = this;
		agents.add(agent);
	}

	/**
	 * Makes down a listener of the interpretations of up.
	 */
	public void link(Agent up, Agent down) {
		getDownChain(up).add(down);
	}

	public Vector getDownChain(Agent agent) {
		Vector listeners = (Vector) downChain.get(agent);
		if (listeners == null) {
			listeners = new Vector();
			downChain.put(agent, listeners);
		}
		return listeners;
	}

	public Agent getAgent(AgentAddress address) {
		for (int i = 0; i < agents.size(); i++) {
			Agent agent = (Agent) agents.get(i);
			if (address.equals(agent.getAddress())) {
				return agent;
			}
		}
		return null;
	}

	public Domain[] getDomains() {
		Set names = new LinkedHashSet();
		for (int i = 0; i < agents.size(); i++) {
			names.add(((Agent) agents.get(i)).getAddress().domain);
		}
		Domain[] domains = new Domain[names.size()];
		int i = 0;
		for (Object name : names) {
			domains[i++] = new Domain((String) name);
		}
		return domains;
	}

	public List getAllAgents() {
		return agents;
	}

	/**
	 * Keeps a broadcast message for the host to read and hand on.
	 */
	public void broadcast(ChainIdentifier chain, Object message) {
		messages.add(message);
	}

	public List getMessages() {
		return messages;
	}
}
