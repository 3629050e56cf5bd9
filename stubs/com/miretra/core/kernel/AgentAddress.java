// Stand-in for the host platform's agent address: "name:class:domain".
package com.miretra.core.kernel;

public class AgentAddress {
	public static final String UNKNOWN = "_UNKNOWN_";

	protected String name;
	protected String className;
	protected String domain;

	public AgentAddress(String name, String className, String domain) {
		this.name = name;
		this.className = className;
		this.domain = domain;
	}

	public static String parseAddressForName(String address) {
		return part(address, 0);
	}

	public static String parseAddressForClass(String address) {
		return part(address, 1);
	}

	public static String parseAddressForDomainName(String address) {
		return part(address, 2);
	}

	private static String part(String address, int index) {
		String[] parts = address.split(":");
		return index < parts.length && parts[index].length() > 0 ? parts[index] : UNKNOWN;
	}

	public boolean equals(Object o) {
		return o instanceof AgentAddress && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return name + ':' + className + ':' + domain;
	}
}
