// Stand-in for the host platform's domain: a named group of agents.
package com.miretra.core.kernel;

public class Domain {
	protected String name;

	public Domain(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
