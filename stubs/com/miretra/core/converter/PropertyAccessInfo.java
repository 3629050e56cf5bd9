// Stand-in for the host platform's description of how a property is reached.
package com.miretra.core.converter;

public class PropertyAccessInfo {
	protected String name;
	protected Class type;

	public PropertyAccessInfo(String name, Class type) {
		this.name = name;
		this.type = type;
	}
}
