// Stand-in for the host platform's agent base: an address and the network table it belongs to.
package com.miretra.core.kernel;

public abstract class Agent {
	protected AgentAddress address;
	protected NetworkTable networkTable = new NetworkTable();

	public AgentAddress getAddress() {
		return address;
	}

	public NetworkTable getNetworkTable() {
		return networkTable;
	}
}
