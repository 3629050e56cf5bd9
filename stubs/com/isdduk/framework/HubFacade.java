// Stand-in for the search Hub's connection facade: an in-process replacement, no network.
package com.isdduk.framework;

import com.isdduk.framework.config.HubConfig;

/**
 * A connection to the in-process hub. Every facade reaches the same hub, whose state is static,
 * so nothing is opened here.
 */
public class HubFacade {
	private final HubConfig config;
	private final int clientId;

	/**
	 * @param config the Hub's settings, kept only
	 * @param clientId the caller's number for this connection, kept only
	 */
	public HubFacade(HubConfig config, int clientId) {
		this.config = config;
		this.clientId = clientId;
	}
}
