// Stand-in for the search Hub's connection settings: an in-process replacement, no network.
package com.isdduk.framework.config;

/**
 * The settings naming a Hub. The in-process hub keeps them only: no network is opened,
 * whatever host and port they name.
 */
public class HubConfig {
	private final boolean local;
	private final int id;
	private final String host;
	private final int port;
	private final String bindName;

	public HubConfig(boolean local, int id, String host, int port, String bindName) {
		this.local = local;
		this.id = id;
		this.host = host;
		this.port = port;
		this.bindName = bindName;
	}
}
