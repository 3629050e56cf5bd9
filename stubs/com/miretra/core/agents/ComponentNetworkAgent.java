// Stand-in for the host platform's component network: the agents down chain of an agent.
package com.miretra.core.agents;

import com.miretra.core.kernel.Agent;

import java.util.Vector;

public class ComponentNetworkAgent {
	public static Vector getDownChainInterpMessageListeners(Agent agent) {
		return agent.getNetworkTable().getDownChain(agent);
	}
}
